/*
 * Turns voucher entries into budget entries through the account mapping of one account table. The
 * table is fixed when the service is built, either read from a book object or looked up from
 * gl_accountbook by book id. generateBudgetEntries loads every mapping row of that table into a
 * map from financial account to budget account, then copies each mapped entry with the budget
 * account put in its place.
 */
package kd.fi.bd.service.budgetaccounting.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.accountmap.exception.AccountMappingNotFoundException;
import kd.fi.bd.service.budgetaccounting.vo.VoucherEntryVO;

/**
 * Makes budget entries from voucher entries through the account mapping (financial account to
 * budget account) of the book's account table.
 */
public class BudgetEntryGeneratorService {
    private final long accountTableId;

    public BudgetEntryGeneratorService(DynamicObject book) {
        accountTableId = book.getLong("accounttable_id");
    }

    public BudgetEntryGeneratorService(long bookId) {
        accountTableId = QueryServiceHelper.queryOne("gl_accountbook", "accounttable",
                new QFilter[]{new QFilter("id", "=", bookId)}).getLong("accounttable");
    }

    /**
     * Each entry whose account is mapped gives a clone carrying the budget account; others give none.
     */
    @SuppressWarnings("unchecked")
    public <T extends VoucherEntryVO> List<T> generateBudgetEntries(List<T> entries) throws AccountMappingNotFoundException {
        Map<Long, Long> budgetAccountIds = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_accountmap", "finaccount, budgetaccount",
                new QFilter[]{new QFilter("accounttable", "=", accountTableId)})) {
            budgetAccountIds.put(row.getLong("finaccount"), row.getLong("budgetaccount"));
        }
        // An account table with no mapping rows fails the whole call, while an entry whose own
        // account is not mapped is only left out of the result.
        if (budgetAccountIds.isEmpty()) {
            throw new AccountMappingNotFoundException("no account mapping for account table " + accountTableId);
        }
        List<T> res = new ArrayList<>();
        for (T entry : entries) {
            Long budgetAccountId = budgetAccountIds.get(entry.getAccountId());
            if (budgetAccountId != null) {
                // clone is a field copy, so setting the account on the copy leaves the input
                // entry's account unchanged.
                T budgetEntry = (T) entry.clone();
                budgetEntry.setAccountId(budgetAccountId);
                res.add(budgetEntry);
            }
        }
        return res;
    }
}
