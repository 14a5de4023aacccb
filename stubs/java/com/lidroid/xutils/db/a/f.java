// Replacement for xUtils 2's column converter registry.
package com.lidroid.xutils.db.a;

import java.util.HashMap;
import java.util.Map;

public class f {
    private static final Map<Class<?>, e> converters = new HashMap<>();

    public static void a(Class<?> type, e converter) {
        converters.put(type, converter);
    }

    public static e get(Class<?> type) {
        return converters.get(type);
    }
}
