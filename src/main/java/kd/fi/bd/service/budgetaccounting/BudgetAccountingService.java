/*
 * Defines how budget accounting entries are added to vouchers: either from stored voucher entry
 * ids within one book and booked period, or into an in-memory voucher object; get() builds a new
 * implementation on every call.
 */
package kd.fi.bd.service.budgetaccounting;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.accountmap.exception.AccountMappingNotFoundException;

public interface BudgetAccountingService {
    static BudgetAccountingService get() {
        return new BudgetAccountingServiceImpl();
    }

    void appendBudgetEntriesFromEntryIds(Collection<Long> entryIds, Long bookId, Long bookedPeriodId);

    void appendBudgetEntriesFromVoucherDyn(DynamicObject voucherDyn) throws AccountMappingNotFoundException;
}
