// Stand-in for the host's logger: writes through android.util.Log.
package com.yy.mobile.util.log;

import android.util.Log;

public final class MLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
