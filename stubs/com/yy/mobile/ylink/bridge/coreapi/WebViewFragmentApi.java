// Stand-in for the host's web API: how a module gets a web fragment. The flags are the host's page
// options.
package com.yy.mobile.ylink.bridge.coreapi;

import com.yy.mobile.liveapi.help.WebViewEventListener;
import com.yy.mobile.ui.BaseLinkFragment;

public interface WebViewFragmentApi {
    BaseLinkFragment createWebViewFragment(String url, boolean option, boolean option2);

    BaseLinkFragment createWebViewFragment(String url, boolean option, WebViewEventListener listener,
                                           boolean option2);
}
