/*
 * Downloads a gift's effect zip and unpacks it into its gift type's folder, as the body of an
 * RxJava Observable. A type already unpacked is emitted at once with no request. The owner's
 * dowaloadEntryMapCache marks types being downloaded. A second entity of such a type is parked in
 * entityCacheMap and completes empty, and the running download emits it after its own entity.
 */
package com.yy.mobile.ui.gift

import com.yy.mobile.util.log.MLog
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Emits the entity once its resources are unpacked. While a download of the same gift type runs,
 * the entity waits in the owner's cache and the running download emits it after its own.
 */
class DownloadAndUnzipSubscribe(private val owner: GiftResDownLoadAndUnzip, private val entity: Entity) :
    ObservableOnSubscribe<Entity> {

    override fun subscribe(emitter: ObservableEmitter<Entity>) {
        val type = entity.gift.type.toInt()
        if (owner.giftResA2MFileIsExists(type)) {
            emitter.onNext(entity)
            emitter.onComplete()
            return
        }
        if (owner.dowaloadEntryMapCache.containsKey(type)) {
            owner.putEntryInCache(entity)
            emitter.onComplete()
            return
        }
        owner.dowaloadEntryMapCache[type] = entity
        val url = entity.bigGiftInfo?.mobileSvgUrl
        // A null url fails with no file work; when giftUrlResExists is true the download is
        // skipped, and otherwise unpacking runs only after a complete download.
        val unpacked = url != null && owner.getZipFilePath(url).let { zipPath ->
            (owner.giftUrlResExists(entity) || download(url, zipPath)) && owner.doUnPackSvgaRes(zipPath, type)
        }
        // The type is released on success and on failure alike, so a later call can try it again.
        owner.dowaloadEntryMapCache.remove(type)
        if (!unpacked) {
            emitter.onError(IOException("gift res of type $type not unpacked from $url"))
            return
        }
        emitter.onNext(entity)
        owner.entityCacheMap.remove(type)?.forEach { emitter.onNext(it) }
        emitter.onComplete()
    }

    private fun download(url: String, zipPath: String): Boolean {
        val zip = File(zipPath)
        return try {
            URL(url).openStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: IOException) {
            MLog.warn(GiftResDownLoadAndUnzip.TAG, "download $url failed: $e")
            zip.delete()
            false
        }
    }
}
