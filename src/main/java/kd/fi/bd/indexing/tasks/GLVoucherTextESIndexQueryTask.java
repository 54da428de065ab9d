/*
 * Searches general-ledger vouchers by description text: description filters become Elasticsearch
 * filters over registered-text records, and the text ids that come back are checked against the
 * voucher table. The constructor builds the query context once. doTaskJob can first count database
 * matches, then hands the context to ESIndexQueryHelper, which is given validateESQueryResult as
 * its callback for the ids it finds. The context holds the ES filters, the wildcarded filter texts
 * and the non-text database filters. Later steps read all three.
 */
package kd.fi.bd.indexing.tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.fulltext.FTDataType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.indexing.constant.ESTextMatchModeEnum;
import kd.fi.bd.indexing.constant.ExIndexConstant;
import kd.fi.bd.indexing.constant.RecordCheckStatus;
import kd.fi.bd.indexing.es.ESIndexQueryHelper;
import kd.fi.bd.indexing.es.ElasticSearchHelper;
import kd.fi.bd.model.indexing.context.QueryPageInfo;
import kd.fi.bd.model.indexing.context.es.ESIndexQueryTextContext;
import kd.fi.bd.model.indexing.es.ESVouDescIndexQueryResult;
import kd.fi.bd.tasks.common.AbstractBaseWorkTask;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.util.filter.WildcardMatcher;
import kd.fi.bd.util.filter.WildcardPositionEnum;
import kd.fi.bd.util.optimizor.OptimizeControlPanel;
import kd.fi.bd.util.timemeter.TimeCostMeter;

public class GLVoucherTextESIndexQueryTask extends AbstractBaseWorkTask<Serializable, Serializable, ESVouDescIndexQueryResult> {
    private static final Log logger = LogFactory.getLog(GLVoucherTextESIndexQueryTask.class);
    /**
     * Built once by the constructor. Its original filters are read again by validateESQueryResult
     * through getQueryContext, so replacing it also changes validation.
     */
    private ESIndexQueryTextContext<Long, ESVouDescIndexQueryResult> queryContext;
    /**
     * Order used only by the second, offset count query in checkDBMatchRecordCnt; it stays null
     * unless setOrderBys is called.
     */
    private String orderBys;

    public static final String Prop_Description = "vdescription";
    public static final String Prop_Entry_Description = "entries.edescription";
    public static final String GL_VOUCHER = "gl_voucher";
    public static final String ES_RegText_Key = "regtext";
    public static final String Base_FullText_SQL_Join =" inner join t_bd_regtextownership ownership on ownership.fownerrecid=A.fid " +
            " inner join t_bd_regtextinfo textinfo on textinfo.fid = ownership.fid ";
    public static final String Direct_FullText_SQL_Join =" inner join t_bd_regtextownership ownership on ownership.fownerrecid=A.fid " +
            " inner join t_bd_regtextinfo textinfo on textinfo.fid = ownership.fid "+
            " and textinfo.forgid in %s and textinfo.fperiodid in %s ";

    /**
     * Ends with "in " so the caller must append a parenthesised placeholder list, one per text id.
     */
    public static final String ValidateText_SQL_Join = " inner join t_bd_regtextownership ownership on ownership.fownerrecid=A.fid " +
            " inner join t_bd_regtextinfo textinfo on textinfo.fid = ownership.fid " +
            " and textinfo.fid in ";
    public static final String Direct_QueryFullText_Join_Clause = " and textinfo.fregtext %s %s";
    /**
     * Expands to " and textinfo.fregtext like ?"; it is appended once per filter text, and each
     * copy binds one parameter.
     */
    public static final String Direct_QueryFullText_Like_Clause = String.format(" and textinfo.fregtext %s %s", "like", "?");




    /**
     * The same taskId is passed for both super arguments.
     */
    public GLVoucherTextESIndexQueryTask(Serializable taskId,  String indexName, List<QFilter> originalFilter, int pageSize,
                                         int totalPageCnt, ESTextMatchModeEnum textMatchMode)
    {
        super(taskId, taskId);

        this.queryContext = buildESQueryContext(indexName, pageSize, totalPageCnt, originalFilter, textMatchMode);
    }

    /**
     * Builds a context that queries bd_regtextinfo in the given index, returns only ids sorted by
     * org and period descending, and keeps for the database only those filters ES cannot take
     * over.
     */
    protected ESIndexQueryTextContext<Long, ESVouDescIndexQueryResult> buildESQueryContext(String indexName,
                                                                                           int pageSize, int totalPageCnt,
                                                                                           List<QFilter> originalFilter,
                                                                                           ESTextMatchModeEnum textMatchMode)
    {
        ESIndexQueryTextContext<Long, ESVouDescIndexQueryResult> esIndexQueryTextContext = new ESIndexQueryTextContext<>(
                indexName, "bd_regtextinfo", pageSize, totalPageCnt,
                textMatchMode,
                new ESVouDescIndexQueryResult(RecordCheckStatus.UnCheck));

        esIndexQueryTextContext.addESSelectedProps("id");

        // Both "org" and "org.id" map to the ES field org, and likewise for period, so either
        // filter spelling is pushed to ES; both description properties map to the single regtext
        // field.
        esIndexQueryTextContext.addQFilterToESFilterMapping("org", FTDataType.LONG)
                .addQFilterToESFilterMapping("org.id", "org", FTDataType.LONG)
                .addQFilterToESFilterMapping("period", FTDataType.LONG)
                .addQFilterToESFilterMapping("period.id", "period", FTDataType.LONG)
                .addQFilterToESFilterMapping(Prop_Description, ES_RegText_Key, FTDataType.STRING)
                .addQFilterToESFilterMapping(Prop_Entry_Description, ES_RegText_Key, FTDataType.STRING);

        esIndexQueryTextContext.addSortProp("org desc", "period desc");

        // text filters are handled by ES and removed from the DB filters
        Set<Integer> removeIndexes = new HashSet<>(originalFilter.size());
        ElasticSearchHelper.convertQFilterToESFilter(textMatchMode, esIndexQueryTextContext.getqFilterToEsFilterMapping(),
                (filter, index)->{
                    esIndexQueryTextContext.addESFilter(filter);
                    // Every converted filter is sent to ES, but only regtext ones are dropped from
                    // the database filters, so org and period filters are checked by both ES and
                    // the database.
                    if (ES_RegText_Key.equals(filter.getProperty()))
                    {
                        for(Object v : filter.getValue().getValues())
                        {
                            if (null != v)
                                esIndexQueryTextContext.addESFilterText(WildcardMatcher.addOrRemoveWildcard(WildcardPositionEnum.Pre_Suffix, true, v));
                        }
                        removeIndexes.add(index);
                    }
                }, originalFilter);

        // ES hits carry their key as getPkId, which is parsed to Long; a non-numeric key would
        // throw NumberFormatException here.
        esIndexQueryTextContext.setEsResultExtrator(esQueryResult -> esQueryResult.stream()
                .map(r -> Long.valueOf(r.getPkId())).collect(Collectors.toList()));

        List<QFilter> newFilterList = new LinkedList<>();
        // i advances for every filter, even skipped ones, so it counts positions in
        // originalFilter's iteration order, which must match the indexes the conversion callback
        // recorded.
        int i = 0;
        for (QFilter f : originalFilter)
        {
            if (removeIndexes.contains(i++))
                continue;
            newFilterList.add(f);
        }

        esIndexQueryTextContext.setOriginalFilters(newFilterList);

        // For example, pageSize 100 and totalPageCnt 5 give page info 0 a total match count of
        // 500.
        QueryPageInfo finalQueryPageInfo = esIndexQueryTextContext.getQueryPageInof(0);
        finalQueryPageInfo.setDisplayPageSize(totalPageCnt);
        finalQueryPageInfo.setTotalMatchCnt(pageSize * totalPageCnt);
        // Page info 1 uses the fixed ES query page size instead of the caller's pageSize.
        esIndexQueryTextContext.getQueryPageInof(1).setDisplayPageSize(ExIndexConstant.ES_Query_Page_Size);
        esIndexQueryTextContext.setEsQueryResultValidator((context, ftRowData) -> this.validateESQueryResult(context, ftRowData));

        return esIndexQueryTextContext;
    }

    @Override
    protected ESVouDescIndexQueryResult doTaskJob() {
        // The pre-count runs only when this system property is true; by default the task goes
        // straight to ES.
        boolean checkDB = OptimizeControlPanel.getSysPropertyBoolean("fi.ex-indexing.query.checkDB", Boolean.FALSE);

        if (checkDB)
        {
            RecordCheckStatus checkStatus = checkDBMatchRecordCnt(GL_VOUCHER, this.queryContext.getOriginalFilters());
            // Only Exceed_Limit continues to ES. Any other status is returned at once in an empty
            // result, and ES is not queried.
            switch (checkStatus)
            {
                case Exceed_Limit:
                    return ESIndexQueryHelper.doESSearchAndValidate(queryContext);
                default:
                    return  new ESVouDescIndexQueryResult(checkStatus);
            }
        }

        return ESIndexQueryHelper.doESSearchAndValidate(queryContext);
    }

    /**
     * Turns ES text ids into voucher ids: it joins vouchers to their text records restricted to
     * those ids, and repeats every filter text as a LIKE condition, so an ES hit is kept only if
     * the database text also matches.
     */
    protected ESVouDescIndexQueryResult validateESQueryResult(ESIndexQueryTextContext<Long, ESVouDescIndexQueryResult> esIndexQueryTextContext,
                                                              List<Long> textIdList)
    {
        TimeCostMeter timeMeter = TimeCostMeter.create(true,  (template, params) -> logger.info(template, params), "Stage", "Total");

        // Parameters are added ids first, then texts, matching the order of placeholders in the
        // SQL built below.
        List<Object> sqlParams = new ArrayList<>(textIdList.size() + esIndexQueryTextContext.getFilterTexts().size());
        sqlParams.addAll(textIdList);
        StringBuilder filterTextClause = new StringBuilder( ValidateText_SQL_Join).append(QFilterBuilder.buildSQLParamHolder(textIdList.size()));


        esIndexQueryTextContext.getFilterTexts().forEach(t -> {
            sqlParams.add(t);
            filterTextClause.append(Direct_QueryFullText_Like_Clause);
        });

        QFilter validateFilter = QFilter.joinSQL(GL_VOUCHER, filterTextClause.toString(), sqlParams.toArray());
        // The non-text filters come from this task's own context, not from the context argument.
        getQueryContext().getOriginalFilters().forEach(f -> validateFilter.and(f));
        timeMeter.outputTimeLog("\t\t-> Concat Validate ES Query Result SQL: Time Cost={}", timeMeter.getAndReset(0));

        ESVouDescIndexQueryResult result = new ESVouDescIndexQueryResult(RecordCheckStatus.Within_Limit);
        // Fetching one row more than MAX_DB_MATCH_CNT, ordered by id, is what lets the loop below
        // detect overflow without counting every row.
        try (DataSet voucherDs = ORM.create().queryDataSet("fi/bd/ESQueryTask/validateESQueryResult/gl_voucher",
                GL_VOUCHER, "id", validateFilter.toArray(), "id" , ExIndexConstant.MAX_DB_MATCH_CNT + 1))
        {
            timeMeter.outputTimeLog("\t\t->ORM Execute Validate ES Result SQL: Time Cost={}, validateFilter={}", timeMeter.getAndReset(0), validateFilter.toString());
            // With no rows the result keeps status Within_Limit, holds no ids and has no actual
            // match count set.
            if (voucherDs.hasNext())
            {
                int matchCnt = 0;
                for(Row row : voucherDs)
                {
                    result.add(row.getLong(0));
                    matchCnt += 1;
                }

                // For example, if MAX_DB_MATCH_CNT were 1000, a 1001st row would mark Exceed_Limit
                // while all 1001 ids stay in the result.
                if (matchCnt > ExIndexConstant.MAX_DB_MATCH_CNT)
                    result.setRecordCheckStatus(RecordCheckStatus.Exceed_Limit);
                result.setActualMatchCnt(matchCnt);
                timeMeter.outputTimeLog("\t\t-> Loop ORM DataSet: matchCnt={} Time Cost={}", matchCnt, timeMeter.getAndReset(0));
            }
        }

        return result.pack();
    }



    /**
     * Checks, without the description filters, whether the DB has any matching record (1)
     * and whether there are more than MAX_USE_ES_INDEX_SIZE of them (2).
     */
    protected RecordCheckStatus checkDBMatchRecordCnt(String queryEntity, Collection<QFilter> srcFilters)
    {
        // The mapper returns null for every filter on either description property.
        QFilterBuilder filterBuilder = QFilterBuilder.modifyFilters(srcFilters, f -> null,
                Prop_Description, Prop_Entry_Description );
        TimeCostMeter timeMeter = TimeCostMeter.create(true, (template, params) -> logger.info(template, params), "stage");
        int result = 0;
        // Starting at row 0 with a limit of 1 only tests whether any record exists, setting result
        // to 1.
        try (DataSet ds = ORM.create().queryDataSet("fi/bd/ESQueryTask/getDBMatchRecordCnt"
                , queryEntity, "id", filterBuilder.toArray(), null, 0, 1))
        {
            result += (ds != null && ds.hasNext()) ? 1 : 0;
        }

        if (result > 0)
        {
            // Runs only when a record exists; skipping MAX_USE_ES_INDEX_SIZE rows and reading one
            // tells whether more than that many exist, raising result to 2.
            try (DataSet ds = ORM.create().queryDataSet("fi/bd/ESQueryTask/getDBMatchRecordCnt"
                    , queryEntity, "id", filterBuilder.toArray(), orderBys, ExIndexConstant.MAX_USE_ES_INDEX_SIZE, 1))
            {
                result += (ds != null && ds.hasNext()) ? 1 : 0;
            }
        }

        timeMeter.outputTimeLog("\t->Perform DB SQL check whether exceed required amount of reocrds : Time Cost={}, MaxCnt={}, CheckResult={}"
                    , timeMeter.getAndReset(0), ExIndexConstant.MAX_USE_ES_INDEX_SIZE, result);
        // result is 0, 1 or 2 here, and parse maps it to the status that doTaskJob switches on.
        return RecordCheckStatus.parse(result);
    }

    public ESIndexQueryTextContext<Long, ESVouDescIndexQueryResult> getQueryContext() {
        return queryContext;
    }

    public void setQueryContext(ESIndexQueryTextContext<Long, ESVouDescIndexQueryResult> queryContext) {
        this.queryContext = queryContext;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }
}
