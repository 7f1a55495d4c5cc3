/*
 * Shows a recharge or scene-packet web banner inside a host container while the gift panel is
 * open, and takes it down during PK. Bus events drive it: a gift panel show either queries a scene
 * type or follows the union packet path, and query results and PK start or stop then choose
 * between addWebBannerIfNotExist, hideWebBanner and removeWebBanner. The banner is a web fragment
 * that the fragment manager places into mRootView, with an optional image laid over it after the
 * page finishes loading. The handlers share mCurSceneType, mIsGiftUIShown and mIsWebBannerHidden,
 * and visibleSubject reports container visibility. init must run first so events are bound and the
 * context, root and fragment manager exist; destory undoes it.
 */
package com.yy.mobile.ui.gift;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.events.IPKClient_onPKStart_EventArgs;
import com.duowan.mobile.entlive.events.IPKClient_onPKStop_EventArgs;
import com.yy.android.sniper.annotation.inject.BusEvent;
import com.yy.android.sniper.api.event.EventBinder;
import com.yy.android.sniper.api.event.EventCompat;
import com.yy.mobile.RxBus;
import com.yy.mobile.liveapi.help.WebViewEventListener;
import com.yy.mobile.liveapi.pk.IPkCore;
import com.yy.mobile.plugin.main.events.Gift_OnGiftBannerStatusListener_args;
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUICreated_EventArgs;
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUIHide_EventArgs;
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUIShow_EventArgs;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.scenepacket.IUnionScenePacketCore;
import com.yy.mobile.ui.scenepacket.UnionScenePacketInfo;
import com.yy.mobile.ui.scenepacket.UnionScenePacketMgr;
import com.yy.mobile.util.SyntaxExtendKt;
import com.yy.mobile.util.VivoDataReportUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.yymobile.core.CoreFactory;
import com.yymobile.core.ICoreManagerBase;
import com.yymobile.core.scenepacket.IScenePacketCore;
import com.yymobile.core.scenepacket.ScenePacketQueryNotifyEventArgs;

import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;

public class SceneBannerController implements EventCompat {
    private static final String TAG = "SceneBannerController";
    /**
     * -1 means no scene type yet (set by destory, or returned by getWillShownSceneType when
     * nothing is cached), 0 removes the banner, and a positive value selects the recharge banner
     * URLs; 1 also enables the first-recharge shown count.
     */
    protected int mCurSceneType;
    /**
     * Query results and PK stop only show a banner while this is true.
     */
    protected boolean mIsGiftUIShown;
    private BaseLinkFragment mWebBannerFragment;
    private Context mContext;
    private ViewGroup mRootView;
    private String mLastUrl;
    private View mWebBannerView;
    /**
     * Set by hideWebBanner and cleared by showWebBanner and removeWebBanner; onPageFinished reads
     * it so a page that loads while hidden stays invisible and is not counted.
     */
    private boolean mIsWebBannerHidden;
    /**
     * Makes the first-recharge count run at most once until destory resets it.
     */
    private boolean mIsRecordFirstRechargeAccessShownCount;
    private UnionScenePacketInfo mUnionScenePacketInfo;
    private FragmentManager mFragmentManager;
    /**
     * Starts at false, so a new subscriber immediately receives false until a banner is attached.
     */
    private final BehaviorSubject<Boolean> visibleSubject = BehaviorSubject
        .createDefault(false);

    public SceneBannerController() {

    }

    /**
     * A null fragmentManager falls back to the activity's support fragment manager. Events are
     * bound here, so the handlers can fire at any point between init and destory.
     */
    public void init(FragmentActivity activity, ViewGroup rootView,
                     FragmentManager fragmentManager) {
        mContext = activity;
        mRootView = rootView;
        mFragmentManager = fragmentManager;
        if (null == mFragmentManager) {
            mFragmentManager = activity.getSupportFragmentManager();
        }
        onEventBind();
        MLog.debug(TAG, "init");

    }

    protected void queryScenePacketInfo() {
        mCurSceneType = ICoreManagerBase.getCore(IScenePacketCore.class).getWillShownSceneType();
        // -1 means no cached type, so a real query is made; its result arrives later as a
        // ScenePacketQueryNotifyEventArgs.
        if (mCurSceneType == -1) {
            ICoreManagerBase.getCore(IScenePacketCore.class).queryScenePacketInfo();
        } else {
            MLog.debug(TAG, "post cache sceneType :" + mCurSceneType);
            // Reposts the cached type as the same event a query would produce, so
            // onQueryScenePacketInfo handles both cases the same way.
            RxBus.getDefault().post(new ScenePacketQueryNotifyEventArgs(mCurSceneType));
        }
    }

    @BusEvent(sync = true)
    public void onGiftUICreated(IGiftUIListener_onGiftUICreated_EventArgs
                                    busEventArgs) {
    }

    @BusEvent(sync = true)
    public void onGiftUIShow(IGiftUIListener_onGiftUIShow_EventArgs busEventArgs) {
        mIsGiftUIShown = true;
        // While the older scene packet is open, the scene-type query path is used; once it is
        // closed, the union packet path takes over.
        if (!ICoreManagerBase.getCore(IScenePacketCore.class).scenePacketIsClose()) {
            queryScenePacketInfo();
        } else {
            showNewScenePacketBanner();
        }
    }

    private void showNewScenePacketBanner() {
        // A running PK always wins, so the banner is taken down before the union packet is even
        // read.
        if (ICoreManagerBase.getCore(IPkCore.class).isPkShow()) {
            hideWebBanner();
        } else {
            mUnionScenePacketInfo = ICoreManagerBase.getCore(IUnionScenePacketCore.class).unionScenePacketInfo();
            if (mUnionScenePacketInfo != null) {
                // bannerCertificationInGiftUi decides whether this packet may appear in the gift
                // panel; a null packet info leaves the banner as it is.
                if (UnionScenePacketMgr.Companion.getInstance().bannerCertificationInGiftUi(mUnionScenePacketInfo)) {
                    showWebBanner();
                    addWebBannerIfNotExist(mUnionScenePacketInfo.getAdUrl(), mUnionScenePacketInfo.getBannerImageUrl());
                } else {
                    hideWebBanner();
                }
            }
        }
    }

    @BusEvent(sync = true)
    public void onGiftUIHide(IGiftUIListener_onGiftUIHide_EventArgs busEventArgs) {
        // Only the flag is cleared; the banner itself is not hidden here.
        mIsGiftUIShown = false;
    }

    @BusEvent(sync = true)
    public void onPKStart(IPKClient_onPKStart_EventArgs busEventArgs) {
        hideWebBanner();
    }

    @BusEvent(sync = true)
    public void onPKStop(IPKClient_onPKStop_EventArgs busEventArgs) {
        // Reuses the last known mCurSceneType instead of querying again: type 2 shows the type 2
        // banner URLs, while 0 or -1 hides the banner.
        if (mIsGiftUIShown) {
            if (!ICoreManagerBase.getCore(IScenePacketCore.class).scenePacketIsClose()) {
                if (mCurSceneType > 0) {
                    showWebBanner();
                    addWebBannerIfNotExist(ICoreManagerBase.getCore(IScenePacketCore.class).getRechargeBannerUrl(mCurSceneType),
                        ICoreManagerBase.getCore(IScenePacketCore.class).getRechargeBannerImageUrl(mCurSceneType));
                } else {
                    hideWebBanner();
                }
            } else {
                showNewScenePacketBanner();
            }

        }
    }

    @BusEvent(sync = true)
    public void onQueryScenePacketInfo(ScenePacketQueryNotifyEventArgs eventArgs) {
        MLog.info(TAG, "onQueryScenePacketInfo:" + eventArgs.getType());
        // Stored before dispatch because onPKStop later relies on this value.
        mCurSceneType = eventArgs.getType();
        onQueryScenePacketInfo();
    }

    protected void onQueryScenePacketInfo() {
        if (mIsGiftUIShown) {
            // Negative types change nothing.
            if (mCurSceneType == 0) {
                removeWebBanner();
            } else if (mCurSceneType > 0) {
                if (!CoreFactory.getCore(IPkCore.class).isPkShow()) {
                    showWebBanner();
                    addWebBannerIfNotExist(ICoreManagerBase.getCore(IScenePacketCore.class)
                            .getRechargeBannerUrl(mCurSceneType),
                            ICoreManagerBase.getCore(IScenePacketCore.class)
                                    .getRechargeBannerImageUrl(mCurSceneType));
                } else {
                    hideWebBanner();
                }
            }
        }
    }

    /**
     * Kept in a field because onPageFinished runs later and must add the overlay for the most
     * recent call.
     */
    private String bannerImageUrl = "";
    private ImageView bannerImageView;

    /**
     * Attaches a new web fragment when none exists; otherwise it reloads the existing one only
     * when url differs from the page its web view shows. An empty url creates no fragment, but
     * bannerImageUrl is still stored.
     */
    protected void addWebBannerIfNotExist(String url, String bannerImageUrl) {

        this.bannerImageUrl = bannerImageUrl;
        MLog.info(TAG, "addWebBannerIfNotExist url :" + url);
        if (null == mWebBannerFragment) {
            if (!TextUtils.isEmpty(url)) {
                mWebBannerFragment = getOrCreateWebViewFragment(url);
            }
            // replace needs a container id, so the root must have a positive id and a parent, and
            // the activity must be neither finishing nor destroyed.
            if (null != mWebBannerFragment && checkActivityValid() && null != mRootView && null != mRootView.getParent() && mRootView.getId() > 0 && !mWebBannerFragment.isAdded()) {
                if (null != mFragmentManager) {
                    // The listener is set before the commit so the first page's start and finish
                    // callbacks reach the controller.
                    setWebBannerListener((IWebViewFragmentInterface) mWebBannerFragment);
                    setRootViewLayoutParams();
                    mRootView.setVisibility(View.VISIBLE);
                    visibleSubject.onNext(true);
                    mFragmentManager.beginTransaction().replace(mRootView.getId(), mWebBannerFragment, "WEB_BANNER").commitAllowingStateLoss();
                    HashMap<String,String> hashMap = VivoDataReportUtil.INSTANCE.getDefaultDataMap();
                    hashMap.putAll(VivoDataReportUtil.INSTANCE.getDefaultDataMapExt());
                    // banner_id carries the current scene type as text; type 2 is sent as "2".
                    hashMap.put("banner_id",mCurSceneType + "");
                    VivoDataReportUtil.INSTANCE.report("001|008|02|112",1,hashMap);
                    MLog.debug(TAG, "show banner>>>>");
                    // A true status is posted only when a fragment is first attached, never on a
                    // reload.
                    RxBus.getDefault().post(new Gift_OnGiftBannerStatusListener_args(true));
                }
            }
        } else {
            // A missing web view, an empty url or the same url leaves the page alone, so repeated
            // panel shows do not reload it.
            if (null != ((IWebViewFragmentInterface) mWebBannerFragment).getWebView() && !TextUtils.isEmpty(url) && !url.equals(((IWebViewFragmentInterface) mWebBannerFragment).getWebView().getUrl())) {
                MLog.debug(TAG, "load " + url + " again! oldurl :" + ((IWebViewFragmentInterface) mWebBannerFragment).getWebView().getUrl());
                setRootViewLayoutParams();
                mRootView.setVisibility(View.VISIBLE);
                visibleSubject.onNext(true);
                setWebBannerListener((IWebViewFragmentInterface) mWebBannerFragment);
                ((IWebViewFragmentInterface) mWebBannerFragment).setUrl(url, true);
            } else {
                MLog.debug(TAG, "the same url!");
            }
        }
    }

    /**
     * Unlike hideWebBanner, this also drops the cached page view, clears every child of the root
     * and posts a false banner status.
     */
    protected void removeWebBanner() {
        mIsWebBannerHidden = false;
        if (null != mWebBannerFragment) {
            // A local copy is needed because the field is cleared before the transaction that
            // removes the fragment.
            BaseLinkFragment removeFragment = mWebBannerFragment;
            ((IWebViewFragmentInterface) mWebBannerFragment).setWebViewEventLister(null);
            // The listener was detached first, so this fragment's page callbacks no longer update
            // the controller's views.
            mWebBannerFragment = null;
            mWebBannerView = null;
            if (checkActivityValid()) {

                if (null != mRootView && null != mRootView.getParent() && mRootView.getId() > 0) {
                    MLog.info(TAG, "removeWebBanner");
                    mFragmentManager.beginTransaction().remove(removeFragment).commitAllowingStateLoss();
                    mRootView.setVisibility(View.GONE);
                    visibleSubject.onNext(false);
                    mRootView.removeAllViews();
                    bannerImageView = null;
                    RxBus.getDefault().post(new Gift_OnGiftBannerStatusListener_args(false));
                }
            }
        }
    }

    protected void hideWebBanner() {
        mIsWebBannerHidden = true;
        // Hiding also detaches the fragment and hides the root with its overlay image, so a later
        // show must go through addWebBannerIfNotExist to recreate them; showWebBanner alone only
        // restores the cached view.
        if (null != mWebBannerView) {
            mWebBannerView.setVisibility(View.GONE);
        }
        if (null != mRootView) {
            mRootView.setVisibility(View.GONE);
            visibleSubject.onNext(false);
            mRootView.removeView(bannerImageView);
            bannerImageView = null;
        }
        if (mWebBannerFragment != null) {
            mFragmentManager.beginTransaction().remove(mWebBannerFragment).commitAllowingStateLoss();
            mWebBannerFragment = null;
        }
    }

    /**
     * Only clears the hidden flag and shows the cached page view again; callers pair it with
     * addWebBannerIfNotExist, which attaches or reloads the fragment.
     */
    protected void showWebBanner() {
        mIsWebBannerHidden = false;
        if (null != mWebBannerView) {
            mWebBannerView.setVisibility(View.VISIBLE);
        }
    }

    private BaseLinkFragment getOrCreateWebViewFragment(String url) {
        BaseLinkFragment wvFragment = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, true, false);
        // Pull-to-refresh is turned off only when the created fragment implements
        // IWebViewFragmentInterface.
        if (wvFragment instanceof IWebViewFragmentInterface) {
            ((IWebViewFragmentInterface) wvFragment).setEnablePullRefresh(false);
        }
        return wvFragment;
    }


    private void setWebBannerListener(@NonNull IWebViewFragmentInterface fragmentInterface) {
        fragmentInterface.setWebViewEventLister(new WebViewEventListener() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                if (view != null) {
                    // A transparent background lets the container show through around the page.
                    view.setBackgroundColor(Color.TRANSPARENT);
                    // On the first load mLastUrl is empty, so the page stays invisible until
                    // onPageFinished shows it; later loads keep the old page visible.
                    if (TextUtils.isEmpty(mLastUrl)) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (view != null) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setVisibility(View.VISIBLE);
                }
                if (null != mWebBannerFragment) {
                    // Fetched here and cached so that showWebBanner and hideWebBanner can toggle
                    // it without going through the fragment.
                    mWebBannerView = mWebBannerFragment.getView();
                    if (null != mWebBannerView) {
                        // A page that finishes while hidden is kept INVISIBLE, so its layout space
                        // is kept but nothing is drawn.
                        mWebBannerView.setVisibility(mIsWebBannerHidden ? View.INVISIBLE : View.VISIBLE);
                        mWebBannerView.setLayoutParams(genWebBannerViewParams());
                    }
                    // The overlay image is added at most once per attached banner; removeWebBanner
                    // and hideWebBanner reset it so a new banner can add its own.
                    if (bannerImageView == null && bannerImageUrl != null && !bannerImageUrl.equals("")) {
                        bannerImageView = new ImageView(mContext);
                        Glide.with(bannerImageView.getContext())
                            .load(bannerImageUrl)
                            .into(bannerImageView);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mRootView.addView(bannerImageView, layoutParams);
                    }
                }
                // Only scene type 1 counts, and only while the banner is not hidden.
                if (mCurSceneType == 1) {
                    if (!mIsWebBannerHidden) {
                        recordFirstRechargePacketAccessShownCount();
                    }
                }
                // Set after the load finishes, so onPageStarted for any later load sees a
                // non-empty value.
                mLastUrl = url;
            }
        });
    }

    /**
     * The core's method runs at most once per controller lifetime, since the flag is reset only in
     * destory.
     */
    private void recordFirstRechargePacketAccessShownCount() {
        if (!mIsRecordFirstRechargeAccessShownCount) {
            mIsRecordFirstRechargeAccessShownCount = true;
            ICoreManagerBase.getCore(IScenePacketCore.class)
                    .recordFirstRechargePacketAccessShownCount1DayOnce();
        }
    }


    private ViewGroup.LayoutParams genWebBannerViewParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Casts mContext to Activity, which holds because init stores a FragmentActivity. isDestroyed
     * is checked only on API 17 and above; on older versions only isFinishing is checked.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean checkActivityValid() {
        if (null == mContext) {
            return false;
        }
        boolean retValue;
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            retValue = false;
        } else {
            retValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        }
        return retValue;
    }


    /**
     * Events are unbound first so no handler runs during teardown, and removeWebBanner runs before
     * the context, root and fragment manager are cleared because it needs them.
     */
    public void destory() {
        MLog.debug(TAG, "destory");
        onEventUnBind();
        removeWebBanner();
        // Goes back to the no-type state, the same value getWillShownSceneType uses for nothing
        // cached.
        mCurSceneType = -1;
        mContext = null;
        mRootView = null;
        mLastUrl = null;
        mWebBannerFragment = null;
        mWebBannerView = null;
        mIsWebBannerHidden = false;
        mIsGiftUIShown = false;
        mIsRecordFirstRechargeAccessShownCount = false;
        mFragmentManager = null;
    }

    public BehaviorSubject<Boolean> getVisibleSubject() {
        return visibleSubject;
    }

    private EventBinder mSceneBannerControllerSniperEventBinder;

    @Override
    public void onEventBind() {
        // The binder is created lazily and reused, so calling bind again after an unbind does not
        // allocate a new one.
        if (this.mSceneBannerControllerSniperEventBinder == null) {
            this.mSceneBannerControllerSniperEventBinder = new SceneBannerController$$EventBinder();
        }
        this.mSceneBannerControllerSniperEventBinder.bindEvent(this);
    }

    @Override
    public void onEventUnBind() {
        if (this.mSceneBannerControllerSniperEventBinder != null) {
            this.mSceneBannerControllerSniperEventBinder.unBindEvent();
        }
    }

    /**
     * Fixes the container height at 52dp; the root must already have layout params, since they are
     * read and modified in place.
     */
    private void setRootViewLayoutParams() {
        if (mRootView != null) {
            ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
            layoutParams.height = (int) SyntaxExtendKt.getDpToPx(52);
            mRootView.setLayoutParams(layoutParams);
        }
    }
}
