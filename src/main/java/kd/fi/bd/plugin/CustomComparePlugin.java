/*
 * Turns a custom compare type on a filter row into a QFilter on period or booked date. getQFilter
 * collects the account books that match the row set's org and book-type filters, then shifts each
 * book's current period through the compare type's parse function. If the main entity has a period
 * field, the result lists the shifted period ids. Otherwise the shifted periods are loaded and
 * bookeddate is limited to their shared date range. Both paths reject books that disagree, raising
 * KDBizException with codes built by the nested PeriodParseErrorCode.
 */
package kd.fi.bd.plugin;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.AbstractFilterContantParser;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.entity.filter.FilterRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.accountref.AccountBookInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.enums.AccountBooksType;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.FibdApp;
import kd.fi.bd.util.PermissonType;
import kd.fi.bd.util.filter.QFilterBuilder;

public class CustomComparePlugin extends AbstractFilterContantParser {

    // 识别带有"org."前缀的字段
    private static final Predicate<String> isOrgFilterField = (field) -> field.startsWith("org.");

    // 识别带有"booktype."前缀的字段
    private static final Predicate<String> isBookTypeFilterField = (field) -> field.startsWith("booktype.");

    private static final Log logger = LogFactory.getLog(CustomComparePlugin.class);

    @Override
    protected QFilter getQFilter(FilterContantParserArgs props) {
        // With no matching book there is no current period to shift, so the void filter from
        // QFilterBuilder is returned instead of raising an error.
        List<AccountBookInfo> accountBookInfos = extractBooksFromFilterArgs(props);
        if (accountBookInfos.isEmpty()) {
            logger.warn("---book not found, return false filter---");
            return QFilterBuilder.getVoidFilter();
        }

        // The compare type id of the row being parsed selects the CustomCompare whose parse
        // function maps a current period id to the target one.
        CustomCompare curCompare = CustomCompare.fromComareTypeId(props.getFilterRow().getCompareType().getId());

        for (AccountBookInfo accountBookInfo : accountBookInfos) {
            Long curPeriodId = accountBookInfo.getCurPeriodId();
            Long targetPeriodId = curCompare.getParseFunc().apply(curPeriodId);
            // The book objects are overwritten in place, so both final parsers see the shifted
            // period rather than the book's current one.
            accountBookInfo.setCurPeriodId(targetPeriodId);
        }

        if (props.getMainEntityType().getProperties().containsKey("period")) { // 按期间查询
            return parseFinalFilterByPeriod(accountBookInfos);
        } else {   // 按日期查询
            return parseFinalFilterByDate(accountBookInfos);
        }

    }

    private QFilter parseFinalFilterByPeriod(List<AccountBookInfo> accountBookInfos) {
        // 按期间类型分组并去重
        Map<Long, Set<Long>> groupByPeriodTypeIds = accountBookInfos.stream().collect(
                Collectors.groupingBy(AccountBookInfo::getPeriodTypeId,
                        Collectors.mapping(AccountBookInfo::getCurPeriodId, Collectors.toSet())));
        Collection<Set<Long>> periodIdList = groupByPeriodTypeIds.values();
        // Books of the same period type must land on one period. Two books of one type shifted to
        // periods 10 and 11 give the set {10, 11} and raise PERIOD_NOT_UNIQUE. Books of two
        // different period types at 10 and 20 pass and give period in [10, 20].
        boolean notUnique = periodIdList.stream().anyMatch(periodIds -> periodIds.size() > 1);
        if (notUnique) {
            throw new KDBizException(PeriodParseErrorCode.PERIOD_NOT_UNIQUE);
        }
        return new QFilter("period", "in", periodIdList.stream().flatMap(Collection::stream).collect(Collectors.toList()));
    }

    /**
     * Loads only begindate and enddate for the distinct shifted period ids. If none of them loads,
     * the void filter is returned.
     */
    private QFilter parseFinalFilterByDate(List<AccountBookInfo> accountBookInfos) {
        // 查询期间
        Map<Object, DynamicObject> periodMap = BusinessDataServiceHelper.loadFromCache(
                accountBookInfos.stream().map(AccountBookInfo::getCurPeriodId).distinct().toArray(),
                EntityMetadataCache.getSubDataEntityType("bd_period", Arrays.asList("begindate", "enddate"))
        );


        Collection<DynamicObject> periods = periodMap.values();
        if (periods.isEmpty()) {
            return QFilterBuilder.getVoidFilter();
        }
        // 验证起始日期，结束日期相等
        DynamicObject sample = periods.stream().iterator().next();
        // Every period after the first must match the first in both begin and end date, because
        // the result can hold only one range. That range includes both end dates.
        boolean notUnique = periods.stream().skip(1).anyMatch(period -> !isSameDatePeriod(period, sample));
        if (notUnique) {
            throw new KDBizException(PeriodParseErrorCode.DATE_NOT_UNIQUE);
        }

        Date beginDate = sample.getDate("begindate");
        Date endDate = sample.getDate("enddate");
        return QFilter.of("bookeddate >= ? and bookeddate <= ?", beginDate, endDate);

    }

    private List<AccountBookInfo> extractBooksFromFilterArgs(FilterContantParserArgs props) {

        // The curperiod != 0 condition drops books that have no current period, and isbizunit =
        // true keeps only business-unit books.
        QFilterBuilder qFilterBuilder = new QFilterBuilder()
                .add(buildOrgQFilter(props)) // 组织信息
                .add(buildBookTypeQFilter(props)) // 账簿类型信息
                .add("curperiod", "!=", 0L)
                .addEqual("isbizunit", Boolean.TRUE);

        DynamicObjectCollection bookDys = QueryServiceHelper.query("CustomComparePlugin#queryAccountBook",
                "gl_accountbook",
                String.join(",", "periodtype", "curperiod"),
                qFilterBuilder.toArray(),
                null);

        // Only periodtype and curperiod are selected, so each AccountBookInfo carries just these
        // two values.
        return bookDys.stream().map(dyn -> {
            AccountBookInfo bookInfo = new AccountBookInfo();
            bookInfo.setPeriodtype(dyn.getLong("periodtype"));
            bookInfo.setCurPeriodId(dyn.getLong("curperiod"));
            return bookInfo;
        }).collect(Collectors.toList());
    }

    /**
     * 提取组织相关的字段进行账簿过滤
     */
    private QFilter buildOrgQFilter(FilterContantParserArgs filterContantParserArgs) {
        // Every org.* row is rewritten onto the book's org field and the results are ANDed. With
        // no such row, books are limited to the org ids that BDUtil.getAcctOrgPkList returns for
        // the main entity with VIEW permission.
        return filterContantParserArgs.getFilterRows().stream()
                .filter(row -> isOrgFilterField.test(row.getFilterField().getFieldName()))
                .map(row -> convertToAccountBookFilter(row, "org"))
                .reduce((qf1, qf2) -> qf1.and(qf2))
                .orElseGet(() -> new QFilter("org", "in",
                        BDUtil.getAcctOrgPkList(filterContantParserArgs.getMainEntityType().getName(), PermissonType.VIEW)));
    }

    private QFilter buildBookTypeQFilter(FilterContantParserArgs filterContantParserArgs) {
        // 凭证勾稽查询，账簿类型取主账簿
        if ("gl_voucher_ref".equals(filterContantParserArgs.getMainEntityType().getName())) {
            return AccountBooksType.buildMainBookFilter("bookstype.accounttype");
        }

        // Otherwise booktype.* rows are mapped onto bookstype.* book fields and ANDed, with the
        // main book filter as the fallback when there is no such row.
        return filterContantParserArgs.getFilterRows().stream()
                .filter(row -> isBookTypeFilterField.test(row.getFilterField().getFieldName()))
                .map(row -> convertToAccountBookFilter(row, "bookstype"))
                .reduce((qf1, qf2) -> qf1.and(qf2))
                .orElseGet(() -> AccountBooksType.buildMainBookFilter("bookstype.accounttype"));
    }

    /**
     * 将原字段转换为账簿下的字段
     */
    private QFilter convertToAccountBookFilter(FilterRow filterRow, String targetField) {
        QFilter filter = filterRow.getFilterResult().getQFilter();
        // The split keeps everything after the first dot, so booktype.number becomes
        // bookstype.number and org.parent.id stays org.parent.id. Callers pass only names that
        // carry a dotted prefix, so fieldInfo[1] always exists.
        String[] fieldInfo = filterRow.getFilterField().getFieldName().split("\\.", 2);
        String finalFieldName = String.join(".", targetField, fieldInfo[1]);
        // Without a prepared QFilter, the row's raw values are used with in. For a primitive long
        // property, each value is parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException.
        if (filter == null) {
            Class<?> propertyType = filterRow.getFilterField().getFieldProp().getPropertyType();
            Object valueToFilter = filterRow.getValue();
            if (propertyType.getTypeName().equals("long")) {
                valueToFilter = filterRow.getValue().stream().map(Long::parseLong).collect(Collectors.toList());
            }
            return new QFilter(finalFieldName, "in", valueToFilter);
        } else {
            // With a prepared QFilter, its compare operator and value are kept and only the field
            // name is replaced.
            return new QFilter(finalFieldName, filter.getCP(), filter.getValue());
        }
    }

    private boolean isSameDatePeriod(DynamicObject a, DynamicObject b) {
        return Objects.equals(a.getDate("begindate"), b.getDate("begindate"))
                && Objects.equals(a.getDate("enddate"), b.getDate("enddate"));
    }

    @Override
    protected String getScriptFilter(FilterContantParserArgs props) {
        return null;
    }

    /**
     * 期间转换错误
     */
    private static class PeriodParseErrorCode {

        private static final ErrorCode ORG_NOT_FOUND = create("orgNotFound", getOrgNotFoundMsg());

        private static final ErrorCode PERIOD_NOT_UNIQUE = create("periodNotUnique", getPeriodNotUniqueMsg());

        private static final ErrorCode DATE_NOT_UNIQUE = create("dateNotUnique", getDateNotUniqueMsg());

        private static String getOrgNotFoundMsg(){
            // Messages are loaded through ResManager under the PeriodParseErrorCode_n keys of the
            // common module, with the given text as the default.
            return ResManager.loadKDString("未提取到有效的组织过滤，请检查过滤配置。", "PeriodParseErrorCode_0", FibdApp.instance.commonModule());
        }

        private static String getPeriodNotUniqueMsg(){
            return ResManager.loadKDString("所选组织当前期间不一致，不支持按期间查询数据，请选择日期范围进行查询或者只查询当前期间一致的组织。", "PeriodParseErrorCode_1", FibdApp.instance.commonModule());
        }

        private static String getDateNotUniqueMsg(){
            return ResManager.loadKDString("所选组织当前期间的开始/结束日期不一致，不支持按期间查询数据，请选择日期范围进行查询或者只查询当前期间一致的组织。","PeriodParseErrorCode_2", FibdApp.instance.commonModule());
        }

        /**
         * Codes are namespaced under fi.fibd., so periodNotUnique becomes fi.fibd.periodNotUnique.
         */
        private static ErrorCode create(String suffix, String msg) {
            return new ErrorCode("fi.fibd." + suffix, msg);
        }
    }
}
