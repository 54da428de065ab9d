/*
 * Mutable holder for one row of t_gl_voucherentry: each field matches one column that
 * VoucherDaoImpl selects and inserts. Ids and seq are primitive longs, while amounts, quantity,
 * price and rate are BigDecimal. clone copies every field, so BudgetEntryGeneratorService can
 * change the account of a copy without touching the source entry.
 */
package kd.fi.bd.service.budgetaccounting.vo;

import java.math.BigDecimal;

/**
 * One voucher entry row (t_gl_voucherentry) as read and saved by the dao.
 */
public class VoucherEntryVO implements Cloneable {
    /**
     * Owning voucher (fid); the dao numbers new entries per value of this field.
     */
    private long voucherId;
    /**
     * Row id (fentryid); replaced by a generated id when the entry is saved.
     */
    private long entryId;
    /**
     * Position within the voucher (fseq); on save it is reassigned after the voucher's highest
     * existing seq, so a value set beforehand is not kept.
     */
    private long seq;
    /**
     * Account (faccountid); the budget generator replaces it in a copy with the mapped budget
     * account.
     */
    private long accountId;
    private String description;
    private long assgrpId;
    private long measureUnitId;
    private BigDecimal quantity;
    private BigDecimal price;
    private long currencyId;
    private BigDecimal debitOri;
    private BigDecimal creditOri;
    /**
     * Read from and written to the flocalrate column.
     */
    private BigDecimal rate;
    private BigDecimal debitLocal;
    private BigDecimal creditLocal;
    /**
     * Text from fentrydc, saved back as it is.
     */
    private String entryDC;
    private long eorgId;
    /**
     * Read from feperiodid; like eorgId, it is copied to the insert unchanged.
     */
    private long ePeriodId;

    public long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(long voucherId) {
        this.voucherId = voucherId;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAssgrpId() {
        return assgrpId;
    }

    public void setAssgrpId(long assgrpId) {
        this.assgrpId = assgrpId;
    }

    public long getMeasureUnitId() {
        return measureUnitId;
    }

    public void setMeasureUnitId(long measureUnitId) {
        this.measureUnitId = measureUnitId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getDebitOri() {
        return debitOri;
    }

    public void setDebitOri(BigDecimal debitOri) {
        this.debitOri = debitOri;
    }

    public BigDecimal getCreditOri() {
        return creditOri;
    }

    public void setCreditOri(BigDecimal creditOri) {
        this.creditOri = creditOri;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = debitLocal;
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = creditLocal;
    }

    public String getEntryDC() {
        return entryDC;
    }

    public void setEntryDC(String entryDC) {
        this.entryDC = entryDC;
    }

    public long getEorgId() {
        return eorgId;
    }

    public void setEorgId(long eorgId) {
        this.eorgId = eorgId;
    }

    public long getePeriodId() {
        return ePeriodId;
    }

    public void setePeriodId(long ePeriodId) {
        this.ePeriodId = ePeriodId;
    }

    @Override
    public VoucherEntryVO clone() {
        // super.clone copies every field and shares the BigDecimal and String references, which
        // these immutable types allow; since the class implements Cloneable, the catch only turns
        // the checked exception into an unchecked one.
        try {
            return (VoucherEntryVO) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
