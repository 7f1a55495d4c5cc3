// Stand-in for the host's event bus, over an RxJava subject.
package com.yy.mobile;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** The posted events of this type, delivered on the posting thread. */
    public <T> Observable<T> register(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
