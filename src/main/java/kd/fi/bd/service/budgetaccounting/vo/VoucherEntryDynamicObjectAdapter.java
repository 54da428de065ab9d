/*
 * Presents a voucher entry DynamicObject row as a VoucherEntryVO, so that
 * BudgetEntryGeneratorService can work on in-memory voucher rows instead of stored entries. Each
 * accessor reads or writes one named field on the wrapped row, and reference fields go through
 * their "_id" key. The org and booked period are fixed when the adapter is built and are returned
 * as-is by their getters. clone builds a copy row whose entry type drops a fixed set of
 * properties. getEntryRow hands the underlying row back so the caller can insert generated rows
 * into the voucher.
 */
package kd.fi.bd.service.budgetaccounting.vo;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class VoucherEntryDynamicObjectAdapter extends VoucherEntryVO {
    /**
     * Setters change this row in place, so any change shows up in whatever collection already
     * holds it.
     */
    private final DynamicObject entryRow;
    /**
     * Returned by getEorgId; the voucher path fills it from the voucher's org_id.
     */
    private final long orgId;
    /**
     * Returned by getePeriodId; the voucher path fills it from the voucher's period.id.
     */
    private final long bookedPeriodId;

    public VoucherEntryDynamicObjectAdapter(DynamicObject entryRow, long orgId, long bookedPeriodId) {
        this.entryRow = entryRow;
        this.orgId = orgId;
        this.bookedPeriodId = bookedPeriodId;
    }

    @Override
    public long getEntryId() {
        return entryRow.getLong("id");
    }

    @Override
    public void setEntryId(long entryId) {
        entryRow.set("id", entryId);
    }

    @Override
    public long getSeq() {
        return entryRow.getLong("seq");
    }

    @Override
    public void setSeq(long seq) {
        entryRow.set("seq", seq);
    }

    /**
     * Reads the "account_id" key, so the result is the referenced account's id rather than the
     * loaded account object.
     */
    @Override
    public long getAccountId() {
        return entryRow.getLong(sufId("account"));
    }

    @Override
    public void setAccountId(long accountId) {
        entryRow.set(sufId("account"), accountId);
    }

    @Override
    public String getDescription() {
        return entryRow.getString("edescription");
    }

    @Override
    public void setDescription(String description) {
        entryRow.set("edescription", description);
    }

    @Override
    public long getAssgrpId() {
        return entryRow.getLong(sufId("assgrp"));
    }

    @Override
    public void setAssgrpId(long assgrpId) {
        entryRow.set(sufId("assgrp"), assgrpId);
    }

    @Override
    public long getMeasureUnitId() {
        return entryRow.getLong(sufId("measureunit"));
    }

    @Override
    public void setMeasureUnitId(long measureUnitId) {
        entryRow.set(sufId("measureunit"), measureUnitId);
    }

    @Override
    public BigDecimal getQuantity() {
        return entryRow.getBigDecimal("quantity");
    }

    @Override
    public void setQuantity(BigDecimal quantity) {
        entryRow.set("quantity", quantity);
    }

    @Override
    public BigDecimal getPrice() {
        return entryRow.getBigDecimal("price");
    }

    @Override
    public void setPrice(BigDecimal price) {
        entryRow.set("price", price);
    }

    @Override
    public long getCurrencyId() {
        return entryRow.getLong(sufId("currency"));
    }

    @Override
    public void setCurrencyId(long currencyId) {
        entryRow.set(sufId("currency"), currencyId);
    }

    @Override
    public BigDecimal getDebitOri() {
        return entryRow.getBigDecimal("debitori");
    }

    @Override
    public void setDebitOri(BigDecimal debitOri) {
        entryRow.set("debitori", debitOri);
    }

    @Override
    public BigDecimal getCreditOri() {
        return entryRow.getBigDecimal("creditori");
    }

    @Override
    public void setCreditOri(BigDecimal creditOri) {
        entryRow.set("creditori", creditOri);
    }

    /**
     * The rate maps to the row's localrate field.
     */
    @Override
    public BigDecimal getRate() {
        return entryRow.getBigDecimal("localrate");
    }

    @Override
    public void setRate(BigDecimal rate) {
        entryRow.set("localrate", rate);
    }

    @Override
    public BigDecimal getDebitLocal() {
        return entryRow.getBigDecimal("debitlocal");
    }

    @Override
    public void setDebitLocal(BigDecimal debitLocal) {
        entryRow.set("debitlocal", debitLocal);
    }

    @Override
    public BigDecimal getCreditLocal() {
        return entryRow.getBigDecimal("creditlocal");
    }

    @Override
    public void setCreditLocal(BigDecimal creditLocal) {
        entryRow.set("creditlocal", creditLocal);
    }

    @Override
    public String getEntryDC() {
        return entryRow.getString("entrydc");
    }

    @Override
    public void setEntryDC(String entryDC) {
        entryRow.set("entrydc", entryDC);
    }

    /**
     * Returns the constructor value rather than the row's eorg field, so after setEorgId(5) this
     * still returns the original orgId.
     */
    @Override
    public long getEorgId() {
        return orgId;
    }

    @Override
    public void setEorgId(long eorgId) {
        entryRow.set("eorg", eorgId);
    }

    /**
     * Returns the constructor value; setePeriodId writes the row's eperiod field instead.
     */
    @Override
    public long getePeriodId() {
        return bookedPeriodId;
    }

    @Override
    public void setePeriodId(long ePeriodId) {
        entryRow.set("eperiod", ePeriodId);
    }

    /**
     * Property names dropped from the cloned entry type. Both plain and "_id" forms are listed, so
     * cloned rows carry neither the object nor the id for these fields.
     */
    private static final Set<String> erasePropertySet = ImmutableSet.of(
            "businessnum",
            "expiredate",
            "maincfitem",
            "suppcfitem",
            "maincfamount",
            "maincfassgrp",
            "suppcfamount",
            "maincfitem_id",
            "suppcfitem_id",
            "maincfassgrp_id"
    );

    /**
     * Builds a copy of this entry whose type lacks the erased properties and wraps it with the
     * same org and period. The new row is not added to any collection here.
     */
    @Override
    public VoucherEntryVO clone() {
        // entry type without the erased properties, cached per thread
        EntryType cloneDT = ThreadCache.get("VoucherEntryDynAdapter#clone", () -> {
            try {
                // Removing properties is done on a clone of the parent main entity type, starting
                // from its "entries" item type.
                MainEntityType mainEntityType = (MainEntityType) entryRow.getDataEntityType().getParent().clone();
                EntryType res = (EntryType) ((EntryProp) mainEntityType.getProperty("entries")).getItemType();
                res.getProperties().removeIf(prop -> erasePropertySet.contains(prop.getName()));
                return res;
            } catch (CloneNotSupportedException e) {
                // A clone failure is rethrown unchecked, because the cache loader cannot throw the
                // checked exception.
                throw new RuntimeException(e);
            }
        });

        // Copies the original row's values into a new row of the reduced type.
        DynamicObject cloneRow = (DynamicObject) new CloneUtils(false, true)
                .clone(cloneDT, entryRow);

        return new VoucherEntryDynamicObjectAdapter(cloneRow, orgId, bookedPeriodId);
    }

    /**
     * Builds the id key for a reference field, for example "assgrp" gives "assgrp_id".
     */
    private String sufId(String key) {
        return key + "_id";
    }

    /**
     * Used by the voucher path to pull the generated rows out for reference loading and insertion.
     */
    public DynamicObject getEntryRow() {
        return entryRow;
    }
}
