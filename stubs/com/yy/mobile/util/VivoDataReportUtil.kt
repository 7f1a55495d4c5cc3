// Stand-in for the host's data-report service: each report goes to the log.
package com.yy.mobile.util

import com.yy.mobile.util.log.MLog

object VivoDataReportUtil {
    private const val TAG = "VivoDataReportUtil"

    fun getDefaultDataMap() = HashMap<String, String>()

    fun getDefaultDataMapExt(): Map<String, String> = HashMap()

    fun report(eventId: String, type: Int, map: Map<String, String>) {
        MLog.info(TAG, "report $eventId type=$type $map")
    }
}
