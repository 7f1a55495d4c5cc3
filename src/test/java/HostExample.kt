/*
 * Runs the host's startup and then three features once under Robolectric: the gift panel's scene
 * banner, the half window dialog and a gift effect download from a local HTTP server. The host
 * setup comes first because each feature reads the config folder, the registered web module and
 * the registered cores. Each step lets the main looper run its queued work before it reads the
 * result, and it prints that result rather than asserting it.
 */
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.sun.net.httpserver.HttpServer
import com.yy.mobile.RxBus
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.liveapi.pk.IPkCore
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUICreated_EventArgs
import com.yy.mobile.plugin.main.events.IGiftUIListener_onGiftUIShow_EventArgs
import com.yy.mobile.ui.common.halfwindow.HalfWindowDialog
import com.yy.mobile.ui.gift.Entity
import com.yy.mobile.ui.gift.GiftResDownLoadAndUnzip
import com.yy.mobile.ui.gift.SceneBannerController
import com.yy.mobile.ui.scenepacket.IUnionScenePacketCore
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragment
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApiImpl
import com.yymobile.core.CoreFactory
import com.yymobile.core.PkCore
import com.yymobile.core.ScenePacketCore
import com.yymobile.core.UnionScenePacketCore
import com.yymobile.core.scenepacket.IScenePacketCore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Does the host app's part under Robolectric, runs the three jobs on sample input and
 * prints what each produced. `mvn -q test -Dtest=HostExample` runs it; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // What the host does at start: its folders, its web module and its cores.
        val bigGiftDir = File(activity.cacheDir, "bigGiftEffect").apply { mkdirs() }
        // The gift downloader writes zips and unpacked type folders under this directory, so it
        // must be set before downloadAndUnzip.
        BasicConfig.getInstance().bigGiftEffectDir = bigGiftDir
        // Without a registered web module the half window adds no web fragment.
        CoreApiManager.getInstance().registerApi(WebViewFragmentApi::class.java, WebViewFragmentApiImpl())
        // Scene type 2 selects the banner page and image stored under key 2.
        val scene = ScenePacketCore().apply {
            serverSceneType = 2
            bannerUrls[2] = "https://example.com/recharge-banner"
            bannerImageUrls[2] = "https://example.com/recharge-banner.png"
        }
        CoreFactory.registerCore(IPkCore::class.java, PkCore())
        CoreFactory.registerCore(IScenePacketCore::class.java, scene)
        CoreFactory.registerCore(IUnionScenePacketCore::class.java, UnionScenePacketCore())

        // The gift panel's scene banner.
        val root = RelativeLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(FrameLayout(activity).apply { addView(root) })
        val controller = SceneBannerController()
        // init binds the controller to the bus, so the events posted next reach it.
        controller.init(activity, root, null)
        RxBus.getDefault().post(IGiftUIListener_onGiftUICreated_EventArgs())
        RxBus.getDefault().post(IGiftUIListener_onGiftUIShow_EventArgs())
        // Runs the fragment transactions the events queued on the main looper; before this the
        // banner fragment cannot be found.
        shadowOf(Looper.getMainLooper()).idle()
        val banner = activity.supportFragmentManager.findFragmentByTag("WEB_BANNER") as WebViewFragment?
        println("scene banner: page ${banner?.webView?.url}, root ${root.layoutParams.height}px high, " +
            "visible ${root.visibility == View.VISIBLE}, visible subject ${controller.visibleSubject.value}")
        // Unbinds the controller, so later posts in this run do not reach it.
        controller.destory()

        // The half window, opened as the router opens /HalfWindow/openMPHalfWindow.
        val dialog = HalfWindowDialog()
        // h=300 makes the window 300 dp high, so the printed height is 300 times the screen
        // density, in whole pixels.
        dialog.arguments = Bundle().apply { putString("url", "https://example.com/page?h=300") }
        dialog.show(activity.supportFragmentManager, "HalfWindow")
        shadowOf(Looper.getMainLooper()).idle()
        val page = dialog.childFragmentManager.findFragmentByTag(HalfWindowDialog.TAG) as WebViewFragment?
        println("half window: ${dialog.dialog.window!!.attributes.height}px high, page ${page?.webView?.url}")

        // A gift's effect zip, served from this machine.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/gift7.zip") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            // A response length of 0 sends a chunked body; the zip's folder entry and two files
            // should unpack as 7/effect/frame.svga and 7/config.json.
            ZipOutputStream(exchange.responseBody).use { zip ->
                for (name in listOf("effect/", "effect/frame.svga", "config.json")) {
                    zip.putNextEntry(ZipEntry(name))
                    if (!name.endsWith("/")) zip.write("sample $name".toByteArray())
                }
            }
        }
        server.start()
        val gift = Entity(Entity.Gift(7), Entity.BigGiftInfo("http://127.0.0.1:${server.address.port}/gift7.zip"))
        // blockingSubscribe holds this thread until the download and unpack succeed or fail.
        GiftResDownLoadAndUnzip().downloadAndUnzip(gift).blockingSubscribe({
            val files = File(bigGiftDir, "7").walk().filter { it.isFile }.map { it.relativeTo(bigGiftDir) }
            println("gift ${it.gift.type}: unpacked ${files.toList()}")
        }, { println("gift failed: $it") })
        server.stop(0)
    }
}
