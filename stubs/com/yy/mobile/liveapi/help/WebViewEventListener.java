// Stand-in for the host's web API: what a web fragment tells of its page.
package com.yy.mobile.liveapi.help;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewEventListener {
    void onPageStarted(WebView view, String url, Bitmap favIcon);

    void onPageFinished(WebView view, String url);
}
