// Stand-in for the host's MVP framework: a presenter of a view V.
package com.yy.mobile.mvp;

public interface MvpPresenter<V> {
}
