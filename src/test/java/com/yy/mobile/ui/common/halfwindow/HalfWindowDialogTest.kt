/*
 * Checks that a HalfWindowDialog opened with routed string arguments reads its page url and sizes
 * its bottom-aligned window from the url's h parameter. It also checks that the dialog puts a
 * WebViewFragment for that page in its container, and that HalfWindowDialogMgr rejects bad
 * heights. Each test builds a fresh activity, shows the dialog and idles the main looper before it
 * looks. The web module is registered before every test, because one test replaces it with null.
 */
package com.yy.mobile.ui.common.halfwindow

import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import com.yy.mobile.plugin.pluginunionlive.R
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragment
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApiImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HalfWindowDialogTest {
    private val page = "https://example.com/page?h=300"

    @Before
    fun registerWebModule() {
        CoreApiManager.getInstance().registerApi(WebViewFragmentApi::class.java, WebViewFragmentApiImpl())
    }

    /** Opens the dialog as the router does: the routed extras become its arguments. */
    private fun open(vararg extras: Pair<String, String>): HalfWindowDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = HalfWindowDialog()
        // Each pair becomes a string argument, as routed extras do; a key that is not given leaves
        // its dialog field at its default.
        dialog.arguments = Bundle().apply { extras.forEach { putString(it.first, it.second) } }
        dialog.show(activity.supportFragmentManager, "half")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun webFragment(dialog: HalfWindowDialog) =
        dialog.childFragmentManager.findFragmentByTag(HalfWindowDialog.TAG) as WebViewFragment?

    private fun assertShowsPage(dialog: HalfWindowDialog) {
        val window = dialog.dialog.window!!
        assertEquals(Gravity.BOTTOM, window.attributes.gravity)
        // 300 dp in whole pixels, for example 600 at density 2.0.
        assertEquals((300 * dialog.resources.displayMetrics.density).toInt(), window.attributes.height)
        val fragment = webFragment(dialog)!!
        assertEquals(R.id.half_window_container, (fragment.view!!.parent as android.view.View).id)
        assertEquals(page, fragment.webView!!.url)
        assertTrue(fragment.listener is HalfWindowDialogListener)
    }

    @Test
    fun routedUrlShowsThePageInAHalfWindow() {
        assertShowsPage(open("url" to page))
    }

    @Test
    fun queryArgumentIsTheFallbackAndTheRoutedUrlWins() {
        assertShowsPage(open("query" to page))
        // When both arguments are set, the page from url is shown, not the one from query.
        assertShowsPage(open("url" to page, "query" to "https://example.com/other?h=100"))
    }

    @Test
    fun urlWithoutHeightOpensAnEmptyDialog() {
        val dialog = open("url" to "https://example.com/page")
        // parserUrlConfig returns null for a url without h, so the window keeps height 0 and gets
        // no web fragment.
        assertEquals(0, dialog.dialog.window!!.attributes.height)
        assertNull(webFragment(dialog))
    }

    @Test
    fun noWebModuleLeavesTheDialogEmpty() {
        CoreApiManager.getInstance().registerApi(WebViewFragmentApi::class.java, null)
        assertNull(webFragment(open("url" to page)))
    }

    @Test
    fun parserTakesAPositiveWholeHeightInDp() {
        val mgr = HalfWindowDialogMgr.instance
        assertEquals(UrlEntity(page, 300), mgr.parserUrlConfig(page))
        // Each of these fails parsing: blank text, no h, an empty h, a non-number, a decimal, zero
        // and a negative.
        for (url in listOf("", "  ", "https://example.com/p", "https://example.com/p?h=", "https://example.com/p?h=abc",
            "https://example.com/p?h=1.5", "https://example.com/p?h=0", "https://example.com/p?h=-3")) {
            // The url is passed as the assertion message, so a failure names its input.
            assertNull(url, mgr.parserUrlConfig(url))
        }
    }
}
