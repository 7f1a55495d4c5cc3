// Stand-in for the host's PK core API.
package com.yy.mobile.liveapi.pk;

public interface IPkCore {
    boolean isPkShow();
}
