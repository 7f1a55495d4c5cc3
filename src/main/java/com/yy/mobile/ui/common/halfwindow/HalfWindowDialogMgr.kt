package com.yy.mobile.ui.common.halfwindow

import android.net.Uri
import com.yy.mobile.util.dpToPx

/**
 * A half window page: [url] is the page to load, [h] the window height in px.
 */
data class UrlEntity(val url: String, val h: Int)

class HalfWindowDialogMgr {

    /**
     * The url's query parameter "h" is the window height in dp. Returns null when the url is blank
     * or "h" is missing or not a positive whole number.
     */
    fun parserUrlConfig(url: String): UrlEntity? {
        if (url.isBlank()) {
            return null
        }
        // A missing, empty or non-integer value such as 1.5 gives null here.
        val h = Uri.parse(url).getQueryParameter("h")?.toIntOrNull() ?: return null
        // Zero and negative heights give null; h=300 at density 2 gives 600 px.
        return if (h > 0) UrlEntity(url, h.dpToPx.toInt()) else null
    }

    companion object {
        val instance = HalfWindowDialogMgr()
    }
}
