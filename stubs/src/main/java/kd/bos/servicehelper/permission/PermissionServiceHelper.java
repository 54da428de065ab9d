// Stand-in for the platform (kd.bos): permissions; the current user may use every org.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    // Ids of the orgs where the user holds the permission item on the entity.
    public static List<Long> getAllPermOrgs(long userId, String entityNum, String permItem) {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[0]).stream()
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}
