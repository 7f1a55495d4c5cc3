// Stand-in for the host's syntax helpers.
package com.yy.mobile.util

import android.content.res.Resources

/** This many dp in px, by the display's density. */
val Int.dpToPx: Float
    get() = this * Resources.getSystem().displayMetrics.density
