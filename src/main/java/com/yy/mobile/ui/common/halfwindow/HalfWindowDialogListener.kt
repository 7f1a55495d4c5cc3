/*
 * Resets the WebView background to transparent at both the start and the end of each page load in
 * the half window dialog, so the dialog's transparent window shows through the page.
 */
package com.yy.mobile.ui.common.halfwindow

import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.WebView
import com.yy.mobile.liveapi.help.WebViewEventListener
import com.yy.mobile.util.log.MLog

/**
 * Keeps the page background transparent, as the dialog window is.
 */
class HalfWindowDialogListener(private val dialog: HalfWindowDialog) : WebViewEventListener {

    override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
        view?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        view?.setBackgroundColor(Color.TRANSPARENT)
        // Logs the loaded url beside the dialog's own url, so the two can be compared in the log.
        MLog.info(HalfWindowDialog.TAG, "onPageFinished url = $url, dialog url = ${dialog.url}")
    }
}
