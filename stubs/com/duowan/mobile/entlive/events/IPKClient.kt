// Stand-ins for the host's PK events, posted on RxBus.
package com.duowan.mobile.entlive.events

class IPKClient_onPKStart_EventArgs

class IPKClient_onPKStop_EventArgs
