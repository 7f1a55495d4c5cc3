/*
 * Exercises GiftResDownLoadAndUnzip against a local HTTP server. The server serves a good zip, a
 * slow copy of it, a truncated copy and a zip with an entry whose path leaves its folder. Each
 * test gets a fresh temporary effect directory, set in BasicConfig, and a fresh loader. The
 * requests counter lets a test tell a cached result from a new download. The two latches let one
 * test hold the slow download open while a second entity of the same type arrives.
 */
package com.yy.mobile.ui.gift

import com.sun.net.httpserver.HttpServer
import com.yy.mobile.config.BasicConfig
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class GiftResDownLoadAndUnzipTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var dir: File
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = AtomicInteger()
    private val slowRequested = CountDownLatch(1)
    private val slowRelease = CountDownLatch(1)
    private val loader = GiftResDownLoadAndUnzip()

    /** A folder entry and two files, one inside the folder. */
    private fun zip(vararg names: String) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            for (name in names) {
                zip.putNextEntry(ZipEntry(name))
                if (!name.endsWith("/")) zip.write("content of $name ".repeat(200).toByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    /**
     * Each request counts itself and then runs before; the slow route uses before to signal the
     * test and to block until it is released or 5 seconds pass.
     */
    private fun serve(path: String, body: ByteArray, before: () -> Unit = {}) = server.createContext(path) {
        requests.incrementAndGet()
        before()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    @Before
    fun startServer() {
        dir = tmp.newFolder("bigGift")
        BasicConfig.getInstance().bigGiftEffectDir = dir
        val good = zip("anim/", "anim/a.svga", "b.json")
        serve("/gift.zip", good)
        serve("/slow.zip", good) { slowRequested.countDown(); slowRelease.await(5, TimeUnit.SECONDS) }
        // Only the first half of the good zip's bytes, which the test expects to fail unpacking.
        serve("/truncated.zip", good.copyOf(good.size / 2))
        // "../x" under folder 7 would resolve to x directly in the effect directory, which the
        // last test checks is never written.
        serve("/slip.zip", zip("../x", "ok.txt"))
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun entity(type: Int, path: String?) =
        Entity(Entity.Gift(type), Entity.BigGiftInfo(path?.let { "http://127.0.0.1:${server.address.port}$it" }))

    @Test
    fun downloadsAndUnpacksIntoTheTypeFolder() {
        val gift = entity(7, "/gift.zip")
        loader.downloadAndUnzip(gift).test().assertResult(gift)
        assertTrue(File(dir, "gift.zip").isFile)
        assertTrue(File(dir, "7/anim/a.svga").isFile)
        assertTrue(File(dir, "7/b.json").isFile)
    }

    @Test
    fun unpackedTypeIsEmittedWithoutARequest() {
        loader.downloadAndUnzip(entity(7, "/gift.zip")).test().assertComplete()
        val again = entity(7, "/gift.zip")
        loader.downloadAndUnzip(again).test().assertResult(again)
        // One request in total, because the second call finds folder 7 already unpacked.
        assertEquals(1, requests.get())
    }

    @Test
    fun entityOfARunningTypeWaitsForThatDownload() {
        val first = entity(7, "/slow.zip")
        val second = entity(7, "/slow.zip")
        // subscribeOn(io) runs the first download on another thread, so this thread can submit the
        // second while the first is held in the slow handler.
        val running = loader.downloadAndUnzip(first).subscribeOn(Schedulers.io()).test()
        assertTrue(slowRequested.await(5, TimeUnit.SECONDS))
        // The second completes with no items and is parked in entityCacheMap under type 7.
        loader.downloadAndUnzip(second).test().assertResult()
        assertEquals(listOf(second), loader.entityCacheMap[7])
        slowRelease.countDown()
        // Once released, the running subscription emits its own entity and then the parked one, in
        // that order.
        running.awaitDone(5, TimeUnit.SECONDS).assertResult(first, second)
        assertTrue(loader.entityCacheMap.isEmpty() && loader.dowaloadEntryMapCache.isEmpty())
    }

    @Test
    fun failuresAreErrorsAndLeaveNothingBehind() {
        loader.downloadAndUnzip(entity(7, "/missing.zip")).test().assertError { "missing.zip" in it.message!! }
        assertFalse(File(dir, "missing.zip").exists())
        loader.downloadAndUnzip(entity(7, "/truncated.zip")).test().assertError { "truncated.zip" in it.message!! }
        assertFalse(File(dir, "7").exists())
        // A null url fails before any request is made.
        loader.downloadAndUnzip(entity(7, null)).test().assertError(Exception::class.java)
        assertTrue(loader.dowaloadEntryMapCache.isEmpty())
    }

    @Test
    fun entriesOutsideTheTypeFolderAreSkipped() {
        loader.downloadAndUnzip(entity(7, "/slip.zip")).test().assertComplete()
        assertTrue(File(dir, "7/ok.txt").isFile)
        assertFalse(File(dir, "x").exists())
    }
}
