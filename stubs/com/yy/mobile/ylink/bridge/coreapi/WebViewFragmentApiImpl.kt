// Stand-in for the host's web module: its WebViewFragmentApi, and a fragment whose view is a
// WebView that loads the url and tells the listener of page start and finish.
package com.yy.mobile.ylink.bridge.coreapi

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yy.mobile.liveapi.help.WebViewEventListener
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.ui.BaseLinkFragment

class WebViewFragmentApiImpl : WebViewFragmentApi {
    override fun createWebViewFragment(url: String, option: Boolean, option2: Boolean) = WebViewFragment(url)

    override fun createWebViewFragment(
        url: String, option: Boolean, listener: WebViewEventListener?, option2: Boolean
    ) = WebViewFragment(url).apply { setWebViewEventLister(listener) }
}

class WebViewFragment(private var url: String = "") : BaseLinkFragment<MvpPresenter<Any>, Any>(),
    IWebViewFragmentInterface {
    private var webView: WebView? = null
    var listener: WebViewEventListener? = null
        private set
    var isPullRefreshEnabled = true
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        WebView(inflater.context).also {
            it.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    listener?.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    listener?.onPageFinished(view, url)
                }
            }
            webView = it
            it.loadUrl(url)
        }

    override fun getWebView() = webView

    override fun setUrl(url: String, option: Boolean) {
        this.url = url
        webView?.loadUrl(url)
    }

    override fun setWebViewEventLister(listener: WebViewEventListener?) {
        this.listener = listener
    }

    override fun setEnablePullRefresh(enable: Boolean) {
        isPullRefreshEnabled = enable
    }
}
