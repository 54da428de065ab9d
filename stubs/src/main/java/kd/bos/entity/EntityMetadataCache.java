// Stand-in for the platform (kd.bos): entity metadata read from bos-entities.txt and fi-bd-entities.txt,
// with the properties taken from the columns of each entity's table.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class EntityMetadataCache {
    private static final String[] FILES = {"bos-entities.txt", "fi-bd-entities.txt"};
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static Map<String, String[]> definitions;

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, EntityMetadataCache::build);
    }

    /**
     * The entity type holding only id and the given properties.
     */
    public static MainEntityType getSubDataEntityType(String name, Collection<String> props) {
        try {
            MainEntityType sub = (MainEntityType) getDataEntityType(name).clone();
            sub.getProperties().removeIf(p -> !"id".equals(p.getName()) && !props.contains(p.getName()));
            return sub;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Map<String, String[]> definitions() {
        if (definitions == null) {
            Map<String, String[]> defs = new LinkedHashMap<>();
            for (String file : FILES) {
                InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(file);
                if (in == null) {
                    continue;
                }
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (!line.isEmpty() && !line.startsWith("#")) {
                            String[] parts = line.split("\\s+");
                            defs.put(parts[0], parts);
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            definitions = defs;
        }
        return definitions;
    }

    private static MainEntityType build(String name) {
        String[] def = definitions().get(name);
        if (def == null) {
            throw new IllegalArgumentException("entity not found: " + name);
        }
        MainEntityType type = new MainEntityType(name, def[1]);
        addProperties(type, def, false);
        for (Map.Entry<String, String[]> entry : definitions().entrySet()) {
            if (entry.getKey().startsWith(name + ".")) {
                String entryName = entry.getKey().substring(name.length() + 1);
                EntryType entryType = new EntryType(entryName, entry.getValue()[1], type);
                addProperties(entryType, entry.getValue(), true);
                type.getProperties().add(new EntryProp(entryName, entryType));
            }
        }
        return type;
    }

    private static void addProperties(DynamicObjectType type, String[] def, boolean entry) {
        Map<String, String> refs = new HashMap<>();
        for (int i = 2; i < def.length; i++) {
            String[] ref = def[i].split(":");
            refs.put(ref[0], ref[1]);
        }
        for (Map.Entry<String, Class<?>> column : DB.columns(type.getAlias()).entrySet()) {
            String col = column.getKey();
            String prop = col.substring(1);
            if (col.equals(type.getPkColumn())) {
                type.getProperties().add(new DynamicProperty("id", col, column.getValue()));
            } else if (entry && "fid".equals(col)) {
                continue;
            } else if (prop.endsWith("id") && refs.containsKey(prop.substring(0, prop.length() - 2))) {
                String ref = prop.substring(0, prop.length() - 2);
                type.getProperties().add(new BasedataProp(ref, col, refs.get(ref)));
                type.getProperties().add(new DynamicProperty(ref + "_id", col, column.getValue()));
            } else {
                type.getProperties().add(new DynamicProperty(prop, col, column.getValue()));
            }
        }
    }
}
