// Stand-in for the host's base class of popup components in the live room.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.support.v4.app.DialogFragment;

public class PopupComponent extends DialogFragment {
}
