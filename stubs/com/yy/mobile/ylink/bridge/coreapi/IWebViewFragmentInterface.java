// Stand-in for the host's web API: what a web fragment offers.
package com.yy.mobile.ylink.bridge.coreapi;

import android.webkit.WebView;

import com.yy.mobile.liveapi.help.WebViewEventListener;

public interface IWebViewFragmentInterface {
    WebView getWebView();

    void setUrl(String url, boolean option);

    void setWebViewEventLister(WebViewEventListener listener);

    void setEnablePullRefresh(boolean enable);
}
