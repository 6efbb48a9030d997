package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Bukkit API: nested sections of values, where a dotted path such as
 * "uuid.code" names a key inside a section.
 */
public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();

    public abstract void save(File file) throws IOException;

    // The section that holds the path's last key, made on the way when create is set.
    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String path, boolean create) {
        Map<String, Object> map = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && map != null; i++) {
            if (create && !(map.get(keys[i]) instanceof Map)) {
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = map.get(keys[i]) instanceof Map ? (Map<String, Object>) map.get(keys[i]) : null;
        }
        return map;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private Object get(String path) {
        Map<String, Object> map = section(path, false);
        return map == null ? null : map.get(lastKey(path));
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    // A null value removes the key, and with it a whole section.
    public void set(String path, Object value) {
        Map<String, Object> map = section(path, value != null);
        if (value != null) {
            map.put(lastKey(path), value);
        } else if (map != null) {
            map.remove(lastKey(path));
        }
    }

    // Only the top-level keys: ReferralX asks for no deeper ones.
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(root.keySet());
    }
}
