/*
 * Loads account tables by id, finds which of them are referenced by account books, checks whether
 * the common-assist service group is licensed, and turns common-assist entry rows into
 * CommonAssist value objects keyed by position.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.vo.CommonAssist;

/**
 * @Description 科目表工具类
 */
public class AccountTableUtil {
    /**
     * 增强服务分组
     */
    private final static String COMMON_ASSIST_GROUP = "PRO_GL_FSAB";
    /**
     * 通用辅助项前缀
     */
    public static final String PREFIX_COMASSIST = "comassist";

    /**
     * 从数据库查询科目表
     *
     * @param accountTableIdSet 科目表Id集合
     * @param selectProperties  查询字段集合
     * @return 科目表Id与科目表的映射
     */
    public static Map<Long, DynamicObject> getAccountTableFromDB(Set<Long> accountTableIdSet, String selectProperties) {
        // The map starts empty and the load is skipped when CollectionUtils reports the id set
        // empty, so callers always get a map, never null.
        Map<Long, DynamicObject> accountTableIdToDyoMap = new HashMap<>(8);
        if (CollectionUtils.isNotEmpty(accountTableIdSet)) {
            DynamicObject[] accountTableDys = BusinessDataServiceHelper.load("bd_accounttable"
                    , selectProperties, new QFilter[]{new QFilter("id", "in", accountTableIdSet)});
            for (DynamicObject accountTableDyo : accountTableDys) {
                // Keyed by each loaded row's own id, so requested ids with no matching
                // bd_accounttable row are simply absent from the result.
                accountTableIdToDyoMap.put(accountTableDyo.getLong("id"), accountTableDyo);
            }
        }
        return accountTableIdToDyoMap;
    }

    /**
     * 查询使用过的科目表id
     *
     * @param accountTableIdSet 科目表id集合
     * @return 被账簿引用的科目表id集合
     */
    public static Set<Long> getUsedAccountTableId(Set<Long> accountTableIdSet) {
        Set<Long> usedAccountTableIdSet = new HashSet<>(8);
        if (CollectionUtils.isNotEmpty(accountTableIdSet)) {
            // Only the accounttable column is kept; several books pointing at the same table
            // collapse into one set entry, and tables no book references are left out.
            DynamicObjectCollection accountBookDys = QueryServiceHelper.query("gl_accountbook"
                    , "id, accounttable", new QFilter[]{new QFilter("accounttable", "in", accountTableIdSet)});
            for (DynamicObject accountBookDyo : accountBookDys) {
                usedAccountTableIdSet.add(accountBookDyo.getLong("accounttable"));
            }
        }
        return usedAccountTableIdSet;
    }

    /**
     * Asks the license service about the PRO_GL_FSAB performance group and returns only its
     * hasLicense flag.
     */
    public static boolean getHasLicense() {
        return LicenseServiceHelper.checkPerformGroup(COMMON_ASSIST_GROUP).getHasLicense();
    }

    public static List<CommonAssist> createCommonAssist(DynamicObjectCollection dynamicObjectCollection) {
        List<CommonAssist> comAssistList = new ArrayList<>(8);
        // The counter builds keys from iteration order, giving comassist0, comassist1 and so on;
        // the key follows the row's position in the collection, not its seq field.
        int i = 0;
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            comAssistList.add(createCommonAssist(PREFIX_COMASSIST + i, dynamicObject));
            i++;
        }
        return comAssistList;
    }

    public static CommonAssist createCommonAssist(String key, DynamicObject dynamicObject) {
        int seq = dynamicObject.getInt("seq");
        String number = dynamicObject.getString("comassistnumber");
        String name = dynamicObject.getString("comassistname");
        String valueSourceType = dynamicObject.getString("valuesourcetype"); // 值来源类型
        // The assistant type id is read whatever the value source type is, so it is passed on even
        // when the value source comes from valuesource.id.
        long assistTypeId = dynamicObject.getLong("assistantvaluesource.id"); // 辅助资料类型id
        // Only the exact string "1" takes valuesource.id; any other type, null included, builds
        // the assistant-data form, e.g. assistant type id 42 gives "bos_assistantdata_detail-42".
        String valueSource = "1".equals(valueSourceType) ? dynamicObject.getString("valuesource.id") :
                "bos_assistantdata_detail-" + dynamicObject.getString("assistantvaluesource.id"); // 值来源类型=1 取值来源id; 否则为辅助资料类型
        boolean isBalance = dynamicObject.getBoolean("isbalance"); // 余额记录
        boolean isRequire = dynamicObject.getBoolean("isrequire"); // 要求录入
        return new CommonAssist(key, seq, number, name, valueSourceType, valueSource, assistTypeId, isBalance, isRequire);
    }
}
