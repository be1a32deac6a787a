package com.appizona.yehiahd.fastsave;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the FastSave preferences library, which no registry here serves. It keeps the
 * values in memory, for the lifetime of the process, with only the members the app calls.
 */
public class FastSave {

    private static final FastSave instance = new FastSave();

    private final Map<String, Boolean> booleans = new HashMap<String, Boolean>();

    public static FastSave getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = booleans.get(key);
        return value != null ? value : defaultValue;
    }

    public void saveBoolean(String key, boolean value) {
        booleans.put(key, value);
    }
}
