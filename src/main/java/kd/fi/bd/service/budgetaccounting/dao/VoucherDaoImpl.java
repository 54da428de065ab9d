/*
 * Reads voucher entries from t_gl_voucherentry by entry id and inserts new ones, through one
 * shared instance routed to the gl database. Both statements use the same COLUMNS list, so the row
 * mapping in getBatchByIds and the parameter array in batchSaveVoucherEntryVOList must follow its
 * order of eighteen columns. The insert path first reads each voucher's highest seq, then gives
 * every entry a generated id and the next free seq, and writes all rows in one batch.
 */
package kd.fi.bd.service.budgetaccounting.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.service.budgetaccounting.vo.VoucherEntryVO;

/**
 * Reads and inserts voucher entries on t_gl_voucherentry.
 */
public class VoucherDaoImpl implements VoucherDao {
    private static final VoucherDaoImpl INSTANCE = new VoucherDaoImpl();
    private static final DBRoute ROUTE = DBRoute.of("gl");
    /**
     * Adding or moving a column here means changing the select mapping, the insert parameter array
     * and the placeholder count in the same order.
     */
    private static final String COLUMNS = "fentryid, fid, fseq, faccountid, fedescription, fassgrpid, fmeasureunitid, "
            + "fquantity, fprice, fcurrencyid, fdebitori, fcreditori, flocalrate, fdebitlocal, fcreditlocal, "
            + "fentrydc, feorgid, feperiodid";

    public static VoucherDaoImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public List<VoucherEntryVO> getBatchByIds(Collection<Long> entryIds) {
        SqlBuilder sb = new SqlBuilder().append("SELECT " + COLUMNS + " FROM t_gl_voucherentry WHERE");
        sb.appendIn(" fentryid", entryIds);
        List<VoucherEntryVO> res = new ArrayList<>();
        // Rows come ordered by voucher and then seq, so the entries of one voucher sit together in
        // the result whatever order the ids were given in.
        try (DataSet ds = DB.queryDataSet(getClass().getName(), ROUTE, sb.append(" ORDER BY fid, fseq"))) {
            for (Row row : ds) {
                VoucherEntryVO vo = new VoucherEntryVO();
                vo.setEntryId(row.getLong("fentryid"));
                vo.setVoucherId(row.getLong("fid"));
                vo.setSeq(row.getLong("fseq"));
                vo.setAccountId(row.getLong("faccountid"));
                vo.setDescription(row.getString("fedescription"));
                vo.setAssgrpId(row.getLong("fassgrpid"));
                vo.setMeasureUnitId(row.getLong("fmeasureunitid"));
                vo.setQuantity(row.getBigDecimal("fquantity"));
                vo.setPrice(row.getBigDecimal("fprice"));
                vo.setCurrencyId(row.getLong("fcurrencyid"));
                vo.setDebitOri(row.getBigDecimal("fdebitori"));
                vo.setCreditOri(row.getBigDecimal("fcreditori"));
                vo.setRate(row.getBigDecimal("flocalrate"));
                vo.setDebitLocal(row.getBigDecimal("fdebitlocal"));
                vo.setCreditLocal(row.getBigDecimal("fcreditlocal"));
                vo.setEntryDC(row.getString("fentrydc"));
                vo.setEorgId(row.getLong("feorgid"));
                vo.setePeriodId(row.getLong("feperiodid"));
                res.add(vo);
            }
        }
        return res;
    }

    @Override
    public void batchSaveVoucherEntryVOList(List<VoucherEntryVO> entries) {
        Map<Long, Long> lastSeqs = new HashMap<>();
        // Highest existing seq per voucher; a voucher that has no entries yet gets no row and so
        // no key in lastSeqs.
        SqlBuilder sb = new SqlBuilder().append("SELECT fid, MAX(fseq) FROM t_gl_voucherentry WHERE");
        sb.appendIn(" fid", entries.stream().map(VoucherEntryVO::getVoucherId).distinct().toArray());
        try (DataSet ds = DB.queryDataSet(getClass().getName(), ROUTE, sb.append(" GROUP BY fid"))) {
            for (Row row : ds) {
                lastSeqs.put(row.getLong(0), row.getLong(1));
            }
        }
        // One generated id per entry, used in list order; the caller's objects are changed in
        // place and carry the new ids and seqs after the call.
        long[] ids = DB.genLongIds("t_gl_voucherentry", entries.size());
        List<Object[]> params = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            VoucherEntryVO vo = entries.get(i);
            vo.setEntryId(ids[i]);
            // merge puts 1 for a voucher missing from lastSeqs and otherwise adds 1 to the stored
            // value, so with an existing max seq of 4 and two new entries for that voucher they
            // get 5 and 6.
            vo.setSeq(lastSeqs.merge(vo.getVoucherId(), 1L, Long::sum));
            params.add(new Object[]{vo.getEntryId(), vo.getVoucherId(), vo.getSeq(), vo.getAccountId(), vo.getDescription(),
                    vo.getAssgrpId(), vo.getMeasureUnitId(), vo.getQuantity(), vo.getPrice(), vo.getCurrencyId(),
                    vo.getDebitOri(), vo.getCreditOri(), vo.getRate(), vo.getDebitLocal(), vo.getCreditLocal(),
                    vo.getEntryDC(), vo.getEorgId(), vo.getePeriodId()});
        }
        DB.executeBatch(ROUTE, "INSERT INTO t_gl_voucherentry (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", params);
    }
}
