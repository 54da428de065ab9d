// Stand-in for the platform (kd.bos): reads bill parameters from bos_billparameter (t_bas_billparameter).
package kd.bos.ext.fi.fa.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FiBillParamUtil {

    /**
     * The value of the parameter of the cloud, app and key that also matches the filters; null when missing.
     */
    public static String getStringValue(String cloudId, String appId, String paramKey, List<QFilter> filters,
                                        boolean fromCache) {
        List<QFilter> qfs = new ArrayList<>(filters);
        qfs.add(new QFilter("cloudid", "=", cloudId));
        qfs.add(new QFilter("appid", "=", appId));
        qfs.add(new QFilter("key", "=", paramKey));
        DynamicObject param = QueryServiceHelper.queryOne("bos_billparameter", "value", qfs.toArray(new QFilter[0]));
        return param == null ? null : param.getString("value");
    }
}
