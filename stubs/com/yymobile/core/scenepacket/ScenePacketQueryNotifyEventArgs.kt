// Stand-in for the host's event that answers a scene packet query.
package com.yymobile.core.scenepacket

class ScenePacketQueryNotifyEventArgs(val type: Int)
