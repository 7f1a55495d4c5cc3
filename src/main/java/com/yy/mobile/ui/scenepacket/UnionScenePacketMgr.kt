package com.yy.mobile.ui.scenepacket

/**
 * The union scene packet: [adUrl] is the banner page, [bannerImageUrl] the image over it.
 */
class UnionScenePacketInfo(val adUrl: String?, val bannerImageUrl: String?)

/**
 * The host's core that holds the union scene packet the server delivered.
 */
interface IUnionScenePacketCore {
    fun unionScenePacketInfo(): UnionScenePacketInfo?
}

/**
 * Only adUrl decides: a null or empty one means no banner, whatever bannerImageUrl holds.
 */
class UnionScenePacketMgr {

    /** The gift panel shows the banner when the info names a banner page. */
    fun bannerCertificationInGiftUi(info: UnionScenePacketInfo) = !info.adUrl.isNullOrEmpty()

    companion object {
        val instance = UnionScenePacketMgr()
    }
}
