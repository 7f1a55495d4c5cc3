// Stand-in for the host's router: inject() does what the router's generated injectors do.
package com.yy.mobile.android.arouter.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yy.mobile.android.arouter.facade.annotation.Autowired;

import java.lang.reflect.Field;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();

    public static ARouter getInstance() {
        return INSTANCE;
    }

    /**
     * Sets each @Autowired field of a fragment from its arguments when the key (the field name) is
     * there; other fields keep their values.
     */
    public void inject(Object target) {
        Bundle args = ((Fragment) target).getArguments();
        if (args == null) {
            return;
        }
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Autowired.class) && args.containsKey(field.getName())) {
                try {
                    field.setAccessible(true);
                    field.set(target, args.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
