/*
 * Drives SceneBannerController through RxBus events. Each test checks the WEB_BANNER fragment, the
 * root's height and visibility, visibleSubject, the banner image and the banner status events.
 * Before each test, PK, scene packet and union scene packet cores are registered, with banner
 * pages and images for scene types 1 to 3 and server scene type 2, and then the controller is
 * initialised on the root. After each test the controller is destroyed and the status subscription
 * is disposed. post idles the main looper, so the queued fragment work is done before any check.
 */
package com.yy.mobile.ui.gift

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.duowan.mobile.entlive.events.IPKClient_onPKStart_EventArgs
import com.duowan.mobile.entlive.events.IPKClient_onPKStop_EventArgs
import com.yy.mobile.RxBus
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.plugin.main.events.Gift_OnGiftBannerStatusListener_args
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUIShow_EventArgs
import com.yy.mobile.ui.scenepacket.IUnionScenePacketCore

import com.yy.mobile.ui.scenepacket.UnionScenePacketInfo
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragment
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApiImpl
import com.yymobile.core.CoreFactory
import com.yymobile.core.PkCore
import com.yymobile.core.ScenePacketCore
import com.yymobile.core.UnionScenePacketCore
import com.yymobile.core.scenepacket.IScenePacketCore
import com.yymobile.core.scenepacket.ScenePacketQueryNotifyEventArgs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SceneBannerControllerTest {
    private val pk = PkCore()
    private val scene = ScenePacketCore()
    private val union = UnionScenePacketCore()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val root = RelativeLayout(activity).apply { id = View.generateViewId() }
    private val controller = SceneBannerController()
    private val statuses = ArrayList<Boolean>()
    /**
     * It subscribes when the test instance is built, before init runs, so the first status the
     * controller posts is caught.
     */
    private val status = RxBus.getDefault().register(Gift_OnGiftBannerStatusListener_args::class.java)
        .subscribe { statuses.add(it.show) }

    @Before
    fun startHost() {
        CoreFactory.registerCore(IPkCore::class.java, pk)
        CoreFactory.registerCore(IScenePacketCore::class.java, scene)
        CoreFactory.registerCore(IUnionScenePacketCore::class.java, union)
        CoreApiManager.getInstance().registerApi(WebViewFragmentApi::class.java, WebViewFragmentApiImpl())
        for (type in 1..3) {
            scene.bannerUrls[type] = "https://example.com/banner$type"
            scene.bannerImageUrls[type] = "http://127.0.0.1:1/banner$type.png"
        }
        scene.serverSceneType = 2
        activity.setContentView(FrameLayout(activity).apply { addView(root) })
        controller.init(activity, root, null)
    }

    @After
    fun stopHost() {
        controller.destory()
        status.dispose()
    }

    private fun post(event: Any) {
        RxBus.getDefault().post(event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun banner() = activity.supportFragmentManager.findFragmentByTag("WEB_BANNER") as WebViewFragment?

    private fun finishPage() {
        val webView = banner()!!.webView!!
        // The page finish is triggered by hand through the shadow's web client.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
    }

    /**
     * Counts the ImageView children of root; the banner image is expected exactly once and last,
     * above the web fragment's view.
     */
    private fun images() = (0 until root.childCount).count { root.getChildAt(it) is ImageView }

    @Test
    fun giftPanelShowsTheSceneBanner() {
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        assertEquals("https://example.com/banner2", banner()!!.webView!!.url)
        assertSame(root, banner()!!.view!!.parent)
        // 52 dp in whole pixels, for example 104 at density 2.0.
        assertEquals((52 * activity.resources.displayMetrics.density).toInt(), root.layoutParams.height)
        assertEquals(View.VISIBLE, root.visibility)
        assertEquals(true, controller.visibleSubject.value)
        // The impression report for banner 2 is logged exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("VivoDataReportUtil").count { "banner_id=2" in it.msg })
        assertEquals(listOf(true), statuses)
        finishPage()
        // A second page finish must not add a second image.
        finishPage()
        assertEquals(1, images())
        assertTrue(root.getChildAt(root.childCount - 1) is ImageView)
    }

    @Test
    fun firstRechargeImpressionIsRecordedOnce() {
        scene.serverSceneType = 1
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        finishPage()
        finishPage()
        // Type 1 counts as a first-recharge impression only once, however many times the page
        // finishes.
        assertEquals(1, scene.firstRechargeShownCount)
    }

    @Test
    fun pkRemovesTheBannerAndItsEndBringsItBack() {
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        finishPage()
        post(IPKClient_onPKStart_EventArgs())
        assertNull(banner())
        assertEquals(View.GONE, root.visibility)
        assertEquals(false, controller.visibleSubject.value)
        post(IPKClient_onPKStop_EventArgs())
        assertEquals("https://example.com/banner2", banner()!!.webView!!.url)
        assertEquals(View.VISIBLE, root.visibility)
        // After PK stop a new fragment loads, and the image is again added exactly once.
        finishPage()
        assertEquals(1, images())
        assertTrue(root.getChildAt(root.childCount - 1) is ImageView)
    }

    @Test
    fun sceneTypeZeroRemovesTheBanner() {
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        // Scene type 0 removes the banner, and a false status follows the earlier true.
        post(ScenePacketQueryNotifyEventArgs(0))
        assertNull(banner())
        assertEquals(View.GONE, root.visibility)
        assertEquals(false, controller.visibleSubject.value)
        assertEquals(listOf(true, false), statuses)
    }

    @Test
    fun closedScenePacketLeavesTheBannerToTheUnionInfo() {
        // With the scene packet closed, the union info decides: a non-empty adUrl shows its page,
        // an empty one shows nothing, and a running PK shows nothing even when a page is set.
        scene.closed = true
        union.info = UnionScenePacketInfo("https://example.com/union", "")
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        assertEquals("https://example.com/union", banner()!!.webView!!.url)
        union.info = UnionScenePacketInfo("", "")
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        assertNull(banner())
        union.info = UnionScenePacketInfo("https://example.com/union", "")
        pk.pkShow = true
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        assertNull(banner())
    }

    @Test
    fun onlyANewUrlReloadsTheBanner() {
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        val shown = banner()
        val visible = controller.visibleSubject.test()
        // visible first receives the current true; type 2 again adds nothing, while type 3 loads
        // its page into the same fragment and emits true once more.
        post(ScenePacketQueryNotifyEventArgs(2))
        visible.assertValues(true)
        post(ScenePacketQueryNotifyEventArgs(3))
        assertSame(shown, banner())
        assertEquals("https://example.com/banner3", shown!!.webView!!.url)
        visible.assertValues(true, true)
    }

    @Test
    fun eventsReachTheControllerOnlyWhileBound() {
        val queries = RxBus.getDefault().register(ScenePacketQueryNotifyEventArgs::class.java).test()
        controller.destory()
        // While the controller is unbound, showing the gift UI leads to no query event; after
        // init, it leads to exactly one.
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        queries.assertNoValues()
        controller.init(activity, root, null)
        post(IGiftUIListener_onGiftUIShow_EventArgs())
        queries.assertValueCount(1)
        assertEquals("https://example.com/banner2", banner()!!.webView!!.url)
    }
}
