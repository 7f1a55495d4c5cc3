// Stand-ins for the host's cores: they hold what the server would deliver.
package com.yymobile.core

import com.yy.mobile.RxBus
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.ui.scenepacket.IUnionScenePacketCore
import com.yy.mobile.ui.scenepacket.UnionScenePacketInfo
import com.yymobile.core.scenepacket.IScenePacketCore
import com.yymobile.core.scenepacket.ScenePacketQueryNotifyEventArgs
import java.util.concurrent.TimeUnit

class PkCore : IPkCore {
    var pkShow = false

    override fun isPkShow() = pkShow
}

class ScenePacketCore : IScenePacketCore {
    var closed = false
    var serverSceneType = 0
    val bannerUrls = HashMap<Int, String>()
    val bannerImageUrls = HashMap<Int, String>()
    var firstRechargeShownCount = 0
        private set
    private var willShownSceneType = -1
    private var lastRecordDay = -1L

    override fun getWillShownSceneType() = willShownSceneType

    override fun queryScenePacketInfo() {
        willShownSceneType = serverSceneType
        RxBus.getDefault().post(ScenePacketQueryNotifyEventArgs(serverSceneType))
    }

    override fun scenePacketIsClose() = closed

    override fun getRechargeBannerUrl(type: Int) = bannerUrls[type]

    override fun getRechargeBannerImageUrl(type: Int) = bannerImageUrls[type]

    override fun recordFirstRechargePacketAccessShownCount1DayOnce() {
        val day = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1)
        if (day != lastRecordDay) {
            lastRecordDay = day
            firstRechargeShownCount++
        }
    }
}

class UnionScenePacketCore : IUnionScenePacketCore {
    var info: UnionScenePacketInfo? = null

    override fun unionScenePacketInfo() = info
}
