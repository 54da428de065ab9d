// Stand-in for the platform (kd.bos): loads whole data objects, references loaded and entries as
// collections; the cache variants read the database too.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * Objects holding the named properties (an entry named alone or by one of its fields comes whole).
     */
    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        List<String> names = new ArrayList<>();
        for (String field : select.split(",")) {
            names.add(field.trim().split("\\.")[0]);
        }
        return load(EntityMetadataCache.getSubDataEntityType(entity, names), filters, 0).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return toMap(load(EntityMetadataCache.getDataEntityType(entity), filters, 0));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, MainEntityType type) {
        return toMap(load(type, new QFilter("id", "in", pks).toArray(), 0));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingleFromCache(pk, EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingleFromCache(Object pk, MainEntityType type) {
        List<DynamicObject> objs = load(type, new QFilter("id", "=", pk).toArray(), 0);
        return objs.isEmpty() ? null : objs.get(0);
    }

    private static Map<Object, DynamicObject> toMap(List<DynamicObject> objs) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        objs.forEach(o -> map.put(o.getPkValue(), o));
        return map;
    }

    static List<DynamicObject> load(MainEntityType type, QFilter[] filters, int depth) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (!(prop instanceof EntryProp)) {
                fields.add(prop.getName());
            }
        }
        List<DynamicObject> objs = new ArrayList<>();
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        try (DataSet ds = ORM.query(type.getName(), String.join(",", fields), filters, "id", 0, -1, false)) {
            for (Row row : ds) {
                DynamicObject obj = new DynamicObject(type);
                for (int i = 0; i < fields.size(); i++) {
                    obj.set(fields.get(i), row.get(i));
                }
                objs.add(obj);
                byId.put(obj.getPkValue(), obj);
            }
        }
        loadReferences(type, objs, depth + 1);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp && !byId.isEmpty()) {
                DynamicObjectType entryType = ((EntryProp) prop).getItemType();
                String sql = "SELECT * FROM " + entryType.getAlias() + " WHERE fid IN ("
                        + String.join(",", java.util.Collections.nCopies(byId.size(), "?")) + ") ORDER BY fid, fseq";
                List<DynamicObject> rows = new ArrayList<>();
                try (DataSet ds = DB.queryDataSet("load", DBRoute.base, sql, byId.keySet().toArray())) {
                    List<String> columns = Arrays.asList(ds.getFieldNames());
                    for (Row row : ds) {
                        DynamicObject entryRow = new DynamicObject(entryType);
                        for (IDataEntityProperty p : entryType.getProperties()) {
                            entryRow.set(p.getName(), row.get(columns.indexOf(((DynamicProperty) p).getAlias())));
                        }
                        byId.get(row.get("fid")).getDynamicObjectCollection(prop.getName()).add(entryRow);
                        rows.add(entryRow);
                    }
                }
                loadReferences(entryType, rows, depth + 1);
            }
        }
        return objs;
    }

    public static void loadRefs(IDataEntityType type, List<DynamicObject> objs) {
        loadReferences(type, objs, 1);
    }

    /**
     * Loads the objects that the references of the given objects point at, two levels deep.
     */
    static void loadReferences(IDataEntityType type, List<DynamicObject> objs, int depth) {
        if (depth > 2 || objs.isEmpty()) {
            return;
        }
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof BasedataProp) {
                List<Object> ids = new ArrayList<>();
                objs.forEach(o -> ids.add(o.get(prop.getName() + "_id")));
                Map<Object, DynamicObject> targets = toMap(load(EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId()),
                        new QFilter("id", "in", ids).toArray(), depth));
                for (DynamicObject obj : objs) {
                    DynamicObject target = targets.get(obj.get(prop.getName() + "_id"));
                    if (target != null) {
                        obj.set(prop.getName(), target);
                    }
                }
            }
        }
    }
}
