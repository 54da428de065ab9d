package kd.fi.bd.indexing.cdc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.util.filter.QFilterBuilder;

/**
 * The registered texts of an org and period (t_bd_regtextinfo) and the vouchers owning them
 * (t_bd_regtextownership).
 */
public class RegTextDBServiceHelper {

    /**
     * Registers the texts not yet registered for the org and period and links each voucher to its
     * texts in place of its former links. Returns the new texts as rows [id, org, period, text].
     */
    public static List<Object[]> registerRegText(Long orgId, Long periodId, Map<Long, Set<String>> voucherTexts) {
        Set<String> texts = new LinkedHashSet<>();
        voucherTexts.values().forEach(texts::addAll);
        Map<String, Long> textIds = new HashMap<>();
        if (!texts.isEmpty()) {
            List<Object> params = new ArrayList<>(texts);
            params.add(0, periodId);
            params.add(0, orgId);
            try (DataSet ds = DB.queryDataSet("fi/bd/cdc/registerRegText", DBRoute.base,
                    "SELECT fid, fregtext FROM t_bd_regtextinfo WHERE forgid = ? AND fperiodid = ? AND fregtext IN "
                            + QFilterBuilder.buildSQLParamHolder(texts.size()), params.toArray())) {
                for (Row row : ds) {
                    textIds.put(row.getString(1), row.getLong(0));
                }
            }
        }
        texts.removeAll(textIds.keySet());
        long[] newIds = DB.genLongIds("t_bd_regtextinfo", texts.size());
        List<Object[]> newTexts = new ArrayList<>();
        for (String text : texts) {
            textIds.put(text, newIds[newTexts.size()]);
            newTexts.add(new Object[]{textIds.get(text), orgId, periodId, text});
        }
        if (!newTexts.isEmpty()) {
            DB.executeBatch(DBRoute.base, "INSERT INTO t_bd_regtextinfo (fid, forgid, fperiodid, fregtext) VALUES (?, ?, ?, ?)", newTexts);
        }
        DB.update(DBRoute.base, "DELETE FROM t_bd_regtextownership WHERE fownerrecid IN "
                + QFilterBuilder.buildSQLParamHolder(voucherTexts.size()), voucherTexts.keySet().toArray());
        List<Object[]> links = new ArrayList<>();
        voucherTexts.forEach((voucherId, voucherTextSet) -> voucherTextSet.forEach(t -> links.add(new Object[]{textIds.get(t), voucherId})));
        if (!links.isEmpty()) {
            DB.executeBatch(DBRoute.base, "INSERT INTO t_bd_regtextownership (fid, fownerrecid) VALUES (?, ?)", links);
        }
        return newTexts;
    }

    /**
     * Deletes the texts of the orgs and periods (null: all) with their links and the progress of the
     * text tasks there, so that a new init task registers them again. Returns how many texts it deleted.
     */
    public static int deleteRegText(Collection<Long> orgIds, Collection<Long> periodIds) {
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        List<Object> params = new ArrayList<>();
        if (orgIds != null) {
            where.append(" AND forgid IN ").append(QFilterBuilder.buildSQLParamHolder(orgIds.size()));
            params.addAll(orgIds);
        }
        if (periodIds != null) {
            where.append(" AND fperiodid IN ").append(QFilterBuilder.buildSQLParamHolder(periodIds.size()));
            params.addAll(periodIds);
        }
        DB.update(DBRoute.base, "DELETE FROM t_bd_regtextownership WHERE fid IN (SELECT fid FROM t_bd_regtextinfo" + where + ")", params.toArray());
        DB.update(DBRoute.base, "DELETE FROM t_bd_cdctaskstatus" + where, params.toArray());
        return DB.update(DBRoute.base, "DELETE FROM t_bd_regtextinfo" + where, params.toArray());
    }
}
