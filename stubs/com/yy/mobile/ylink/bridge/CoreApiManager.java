// Stand-in for the host's bridge: the host registers its module APIs here at start.
package com.yy.mobile.ylink.bridge;

import java.util.HashMap;
import java.util.Map;

public final class CoreApiManager {
    private static final CoreApiManager INSTANCE = new CoreApiManager();
    private final Map<Class<?>, Object> apis = new HashMap<>();

    public static CoreApiManager getInstance() {
        return INSTANCE;
    }

    /** The registered API, or null. */
    public <T> T getApi(Class<T> cls) {
        return cls.cast(apis.get(cls));
    }

    /** A null api takes the registered one away. */
    public <T> void registerApi(Class<T> cls, T api) {
        apis.put(cls, api);
    }
}
