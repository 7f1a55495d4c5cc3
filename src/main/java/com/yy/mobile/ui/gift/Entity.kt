package com.yy.mobile.ui.gift

/**
 * A gift and its big gift info; [BigGiftInfo.mobileSvgUrl] is the address of its effect zip.
 */
class Entity(val gift: Gift, val bigGiftInfo: BigGiftInfo?) {
    class Gift(val type: Int)

    /**
     * A null URL makes the download end with an error.
     */
    class BigGiftInfo(val mobileSvgUrl: String?)
}
