package kd.fi.bd.service.budgetaccounting.dao;

import java.util.Collection;
import java.util.List;

import kd.fi.bd.service.budgetaccounting.vo.VoucherEntryVO;

public interface VoucherDao {
    List<VoucherEntryVO> getBatchByIds(Collection<Long> entryIds);

    /**
     * Inserts the entries into their vouchers with new entry ids, numbered after each voucher's last seq.
     */
    void batchSaveVoucherEntryVOList(List<VoucherEntryVO> entries);
}
