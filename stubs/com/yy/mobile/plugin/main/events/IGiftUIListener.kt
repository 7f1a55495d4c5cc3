// Stand-ins for the host's gift panel events, posted on RxBus.
package com.yy.mobile.plugin.main.events

class IGiftUIListener_onGiftUICreated_EventArgs

class IGiftUIListener_onGiftUIShow_EventArgs

class IGiftUIListener_onGiftUIHide_EventArgs

class Gift_OnGiftBannerStatusListener_args(val show: Boolean)
