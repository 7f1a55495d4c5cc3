// Stand-in for the host's scene packet core API.
package com.yymobile.core.scenepacket;

public interface IScenePacketCore {
    /** The scene type to show, or -1 until a query has been answered. */
    int getWillShownSceneType();

    /** Asks the server; the answer is posted on RxBus as ScenePacketQueryNotifyEventArgs. */
    void queryScenePacketInfo();

    boolean scenePacketIsClose();

    String getRechargeBannerUrl(int type);

    String getRechargeBannerImageUrl(int type);

    void recordFirstRechargePacketAccessShownCount1DayOnce();
}
