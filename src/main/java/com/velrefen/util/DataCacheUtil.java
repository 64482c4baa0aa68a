/*
 * Stores boolean flags by key in one static map shared by the whole process; a repeated key
 * overwrites its value, and writes are synchronized.
 */
package com.velrefen.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Flags kept in memory for the life of the process, e.g. "new_message".
 */
public class DataCacheUtil {

    private static final Map<String, Boolean> booleanMap = new HashMap<>();

    public static synchronized void setBooleanMap(String key, boolean value) {
        booleanMap.put(key, value);
    }
}
