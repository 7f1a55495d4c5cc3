/*
 * Subscribes a SceneBannerController's event handlers to the RxBus and ends those subscriptions
 * again. bindEvent adds one subscription per event type, and each calls the matching controller
 * method on the posting thread. All six are held in one CompositeDisposable, so unBindEvent ends
 * them together.
 */
package com.yy.mobile.ui.gift;

import com.duowan.mobile.entlive.events.IPKClient_onPKStart_EventArgs;
import com.duowan.mobile.entlive.events.IPKClient_onPKStop_EventArgs;
import com.yy.android.sniper.api.event.EventBinder;
import com.yy.mobile.RxBus;
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUICreated_EventArgs;
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUIHide_EventArgs;
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUIShow_EventArgs;
import com.yymobile.core.scenepacket.ScenePacketQueryNotifyEventArgs;

import io.reactivex.disposables.CompositeDisposable;

/**
 * What the event library generates for SceneBannerController: each @BusEvent method receives its
 * events from RxBus on the posting thread.
 */
public class SceneBannerController$$EventBinder implements EventBinder<SceneBannerController> {
    /**
     * Holds the subscriptions of the current binding; it starts empty and unBindEvent empties it.
     */
    private final CompositeDisposable mSubscriptions = new CompositeDisposable();

    /**
     * Calling bindEvent twice without unBindEvent in between adds a second subscription per type,
     * so each event would reach the controller twice.
     */
    @Override
    public void bindEvent(final SceneBannerController target) {
        RxBus bus = RxBus.getDefault();
        // An event posted before its type is registered is not delivered, because the bus is a
        // PublishSubject, which replays nothing.
        mSubscriptions.add(bus.register(IGiftUIListener_onGiftUICreated_EventArgs.class).subscribe(target::onGiftUICreated));
        mSubscriptions.add(bus.register(IGiftUIListener_onGiftUIShow_EventArgs.class).subscribe(target::onGiftUIShow));
        mSubscriptions.add(bus.register(IGiftUIListener_onGiftUIHide_EventArgs.class).subscribe(target::onGiftUIHide));
        mSubscriptions.add(bus.register(IPKClient_onPKStart_EventArgs.class).subscribe(target::onPKStart));
        mSubscriptions.add(bus.register(IPKClient_onPKStop_EventArgs.class).subscribe(target::onPKStop));
        mSubscriptions.add(bus.register(ScenePacketQueryNotifyEventArgs.class).subscribe(target::onQueryScenePacketInfo));
    }

    @Override
    public void unBindEvent() {
        // clear(), not dispose(), so the binder can bind again.
        mSubscriptions.clear();
    }
}
