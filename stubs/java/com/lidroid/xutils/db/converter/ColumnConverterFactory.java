// Replacement for xUtils 2's column converter registry.
package com.lidroid.xutils.db.converter;

import java.util.HashMap;
import java.util.Map;

public class ColumnConverterFactory {
    /**
     * Starts empty; xUtils 2 pre-registers converters for built-in types.
     */
    private static final Map<Class<?>, ColumnConverter> converters = new HashMap<>();

    public static void registerColumnConverter(Class<?> type, ColumnConverter converter) {
        converters.put(type, converter);
    }

    public static ColumnConverter getColumnConverter(Class<?> type) {
        return converters.get(type);
    }
}
