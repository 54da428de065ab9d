/*
 * Generates budget entries from voucher entries and adds them to the voucher. The id-based path
 * loads the book, reads entries through VoucherDao under sharding hints, and batch-saves the
 * generated entries in a transaction. The in-memory path wraps each voucher entry row in an
 * adapter and passes the adapters to BudgetEntryGeneratorService. It then splices the generated
 * rows into the voucher's own entries collection, and nothing is saved there.
 */
package kd.fi.bd.service.budgetaccounting;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.fi.accountref.AccountBookInfo;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.accountmap.exception.AccountMappingNotFoundException;
import kd.fi.bd.service.budgetaccounting.dao.VoucherDao;
import kd.fi.bd.service.budgetaccounting.dao.VoucherDaoImpl;
import kd.fi.bd.service.budgetaccounting.service.BudgetEntryGeneratorService;
import kd.fi.bd.service.budgetaccounting.vo.VoucherEntryDynamicObjectAdapter;
import kd.fi.bd.service.budgetaccounting.vo.VoucherEntryVO;
import kd.fi.bd.util.BDUtil;

public class BudgetAccountingServiceImpl implements BudgetAccountingService {
    private final VoucherDao voucherDao = VoucherDaoImpl.getInstance();

    @Override
    public void appendBudgetEntriesFromEntryIds(Collection<Long> entryIds, Long bookId, Long bookedPeriodId) {
        // Both ids are checked before the empty-input return, so a null or non-positive id throws
        // IllegalArgumentException even when entryIds is empty.
        Preconditions.checkArgument(bookId != null && bookId > 0, "bookId:" + bookId);
        Preconditions.checkArgument(bookedPeriodId != null && bookedPeriodId > 0, "bookedPeriodId:" + bookedPeriodId);

        if (CollectionUtils.isEmpty(entryIds))
            return;


        // The book is loaded only when there is work to do; its org id drives the sharding hint
        // and the book itself configures the generator.
        DynamicObject bookDyn = loadBookDyn(bookId);

        HintCondition orgHint = new HintCondition("forgid", "=", bookDyn.getLong("org_id"));
        HintCondition periodHint = new HintCondition("fperiodid", "=", bookedPeriodId);
        // Resources close in reverse order, so the sharding hint context is released before the
        // transaction handle completes.
        try (TXHandle tx = TX.required();
             ShardingHintContext ignore = ShardingHintContext.createAndSet("t_gl_voucher", orgHint, periodHint)
                     .prepareShardingIndex()) {
            try {
                // The hints route these reads and saves to the t_gl_voucher shard for the book's
                // org and the booked period.
                List<VoucherEntryVO> voucherEntryVOS = voucherDao.getBatchByIds(entryIds);

                List<VoucherEntryVO> budgetEntries = new BudgetEntryGeneratorService(bookDyn).generateBudgetEntries(voucherEntryVOS);
                if (!budgetEntries.isEmpty()) {
                    voucherDao.batchSaveVoucherEntryVOList(budgetEntries);
                }
            } catch (AccountMappingNotFoundException e) {
                // A missing account mapping only logs a warning; the transaction is not marked for
                // rollback and nothing is saved.
                LogFactory.getLog(getClass()).warn("account mapping not found, bookid={}", bookId);
            } catch (Exception e) {
                // Any other failure marks the enclosing transaction for rollback before
                // rethrowing, so a partial batch save is not committed.
                tx.markRollback();
                throw e;
            }
        }
    }

    @Override
    public void appendBudgetEntriesFromVoucherDyn(DynamicObject voucherDyn) throws AccountMappingNotFoundException {
        DynamicObjectCollection entries = voucherDyn.getDynamicObjectCollection("entries");
        if (entries.isEmpty()) {
            return;
        }
        // Every adapter takes its org and period from the voucher header, not from the entry row.
        List<VoucherEntryDynamicObjectAdapter> entryAdapters = entries.stream().map(entry -> new VoucherEntryDynamicObjectAdapter(entry,
                voucherDyn.getLong("org_id"),
                voucherDyn.getLong("period.id")
        )).collect(Collectors.toList());
        // Uses the voucher's book object when the voucher has a book property; otherwise it
        // resolves the book id from org_id and booktype_id.
        BudgetEntryGeneratorService generatorService = voucherDyn.containsProperty("book") ? new BudgetEntryGeneratorService(voucherDyn.getDynamicObject("book")) :
                new BudgetEntryGeneratorService(loadBookId(voucherDyn));
        List<VoucherEntryDynamicObjectAdapter> budgetEntries = generatorService.generateBudgetEntries(entryAdapters);

        if (budgetEntries.isEmpty()) {
            return;
        }

        List<DynamicObject> budgetDyns = BDUtil.extractToList(budgetEntries, VoucherEntryDynamicObjectAdapter::getEntryRow);
        // Reference properties of the new rows are loaded using the first row's type, which
        // applies to every row in the list.
        BusinessDataReader.loadRefence(budgetDyns.toArray(), budgetDyns.get(0).getDataEntityType());

        // budget entries go right after the last row that has an account
        int lastAvailRow = entries.indexOf(entries.stream().filter(row -> row.get("account") != null)
                .reduce((first, second) -> second).get());

        // Example: with rows [A(account), B(account), C(no account)], B is the last row with an
        // account at index 1, so the budget rows go in at index 2, ahead of C. If no row has an
        // account, the get() above throws NoSuchElementException.
        entries.addAll(lastAvailRow + 1, budgetDyns);
    }

    private long loadBookId(DynamicObject voucherDyn) {
        return new AccountBookInfo(voucherDyn.getLong("org_id"), voucherDyn.getLong("booktype_id")).getId();
    }

    /**
     * Only the org, accounttable and basecurrency properties of gl_accountbook are loaded, read
     * through the cache.
     */
    private DynamicObject loadBookDyn(long bookId) {
        return BusinessDataServiceHelper.loadSingleFromCache(bookId, EntityMetadataCache
                .getSubDataEntityType("gl_accountbook", Arrays.asList("org", "accounttable", "basecurrency")));
    }
}
