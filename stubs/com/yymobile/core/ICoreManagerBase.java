// Stand-in for the host's core manager: the same registry as CoreFactory, under another name.
package com.yymobile.core;

public final class ICoreManagerBase {
    public static <T> T getCore(Class<T> cls) {
        return CoreFactory.getCore(cls);
    }
}
