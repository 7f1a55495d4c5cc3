// Stand-in for the event library: a class whose @BusEvent methods are bound and unbound.
package com.yy.android.sniper.api.event;

public interface EventCompat {
    void onEventBind();

    void onEventUnBind();
}
