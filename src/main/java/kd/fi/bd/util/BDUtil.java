/*
 * Static query helpers over base data: ids of periods ending on or after a date, ids of accounting
 * organisations the current user holds a permission on for an entity, and a list mapping helper.
 * The two query helpers return ids only.
 */
package kd.fi.bd.util;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 基础资料通用工具类
 */
public class BDUtil {

    /**
     * 结束日期不早于指定日期的期间ID
     */
    public static Set<Long> getLaterCrossPeriods(Date date) {
        // A period whose end date equals the given date is included, and the set keeps each id
        // once.
        return QueryServiceHelper.query("bd_period", "id", new QFilter("enddate", ">=", date).toArray())
                .stream().map(period -> period.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 当前用户有该实体指定权限的核算组织ID
     */
    public static List<Long> getAcctOrgPkList(String entity, PermissonType permType) {
        // The permission item is passed by its enum constant name, such as VIEW; the organisations
        // found are then narrowed to those flagged as accounting organisations.
        List<Long> permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), entity, permType.name());
        QFilter filter = new QFilter("id", "in", permOrgs).and(new QFilter("isaccounting", "=", Boolean.TRUE));
        return QueryServiceHelper.query("bos_org", "id", filter.toArray())
                .stream().map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 按映射函数把集合元素逐个转换为列表
     */
    public static <T, R> List<R> extractToList(Collection<T> items, Function<? super T, ? extends R> mapper) {
        // The list keeps the collection's iteration order.
        return items.stream().map(mapper).collect(Collectors.toList());
    }
}
