// Stand-in for the host's base fragment of its MVP framework.
package com.yy.mobile.ui;

import android.support.v4.app.Fragment;

import com.yy.mobile.mvp.MvpPresenter;

public class BaseLinkFragment<P extends MvpPresenter, V> extends Fragment {
}
