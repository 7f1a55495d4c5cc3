// Stand-in for the event library: the type of the binders its annotation processor generates.
package com.yy.android.sniper.api.event;

public interface EventBinder<T> {
    void bindEvent(T target);

    void unBindEvent();
}
