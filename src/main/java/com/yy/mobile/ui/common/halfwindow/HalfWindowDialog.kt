/*
 * Shows a full-width popup anchored to the bottom of the screen whose content is a web view
 * fragment obtained from the WebViewFragmentApi bridge. The target URL comes from ARouter
 * injection into url, or from a "query" argument when injection left url empty. onCreate parses
 * url with HalfWindowDialogMgr into entity. entity then supplies the window height in
 * onCreateDialog and the page URL in onViewCreated. The fragment framework calls onCreate before
 * onCreateDialog and the view callbacks, so a null entity leaves a zero-height window and no
 * embedded page.
 */
package com.yy.mobile.ui.common.halfwindow

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.yy.mobile.android.arouter.facade.annotation.Autowired
import com.yy.mobile.android.arouter.facade.annotation.Route
import com.yy.mobile.android.arouter.launcher.ARouter
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.plugin.pluginunionlive.R
import com.yy.mobile.ui.BaseLinkFragment
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent
import com.yy.mobile.util.log.MLog
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi

@Route(path = "/HalfWindow/openMPHalfWindow")
class HalfWindowDialog : PopupComponent() {
    private var mWVFragment: IWebViewFragmentInterface? = null
    private var rootView: View? = null

    @Autowired
    var url = ""
    private var entity: UrlEntity? = null


    /**
     * Only fills url while it is still empty, so a URL already set wins. A Bundle that is null or
     * has no "query" leaves url unchanged.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        val query = args?.getString("query")
        if (url.isEmpty() && query != null) {
            url = query
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.apply {
            setCanceledOnTouchOutside(true)
            window!!.setBackgroundDrawableResource(R.color.transparent)
            window!!.setGravity(Gravity.BOTTOM)
            window!!.setWindowAnimations(R.style.DialogAnimation)
            // The height comes from the parsed config. With no entity the fallback is 0, so the
            // dialog has no visible height.
            window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, entity?.h ?: 0)

        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Must run before parsing below, because this is what fills url from the route parameters.
        ARouter.getInstance().inject(this)
        entity = HalfWindowDialogMgr.instance.parserUrlConfig(url)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.half_web_dialog, container)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MLog.info(TAG, "onViewCreated url = $url")

        // When parsing produced no entity, nothing is embedded and the container stays empty.
        entity?.let {
            val fragment = createWebViewFragment(it.url)
            if (fragment != null) {
                mWVFragment = fragment as IWebViewFragmentInterface
                if (!isDetached && rootView != null) {
                    val transaction = childFragmentManager.beginTransaction()
                    // A detached fragment is re-attached rather than added a second time. One
                    // already added is left alone, so the commit carries no operation.
                    if (fragment.isDetached) {
                        transaction.attach(fragment)
                    } else {
                        if (!fragment.isAdded) {
                            transaction.add(R.id.half_window_container, fragment, TAG)
                        }
                    }
                    // Allows committing after state is saved, accepting that this change may not
                    // survive a state restore.
                    transaction.commitAllowingStateLoss()
                } else {
                    MLog.warn(TAG, "[initView],Can't not show mWVFragment")
                }
            }
        }
    }


    /**
     * Returns null when no WebViewFragmentApi is registered. The listener handed to the fragment
     * holds a reference to this dialog.
     */
    private fun createWebViewFragment(url: String): BaseLinkFragment<MvpPresenter<*>, *>? {
        var baseLinkFragment: BaseLinkFragment<MvpPresenter<*>, *>? = null
        val wvListener = HalfWindowDialogListener(this)
        if (CoreApiManager.getInstance().getApi(WebViewFragmentApi::class.java) != null) {
            baseLinkFragment =
                CoreApiManager.getInstance().getApi(WebViewFragmentApi::class.java).createWebViewFragment(
                    url,
                    true,
                    wvListener, false
                )
        }
        return baseLinkFragment
    }

    companion object {
        const val TAG = "HalfWindowDialog"
    }
}
