// Stand-in for the host's core registry: the host registers its cores here at start.
package com.yymobile.core;

import java.util.HashMap;
import java.util.Map;

public final class CoreFactory {
    private static final Map<Class<?>, Object> CORES = new HashMap<>();

    public static <T> T getCore(Class<T> cls) {
        return cls.cast(CORES.get(cls));
    }

    public static <T> void registerCore(Class<T> cls, T core) {
        CORES.put(cls, core);
    }
}
