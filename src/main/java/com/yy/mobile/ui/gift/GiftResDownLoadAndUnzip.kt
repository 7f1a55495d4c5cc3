/*
 * Prepares big-gift effect archives and extracts them into per-gift-type folders under
 * BasicConfig's bigGiftEffectDir. downloadAndUnzip passes this object and the entity to
 * DownloadAndUnzipSubscribe. The internal helpers check whether the zip exists (it is named after
 * the last segment of the mobile SVG URL), check whether the extracted type folder exists, extract
 * with doUnPackSvgaRes and group entities by gift type. Both maps are plain mutable maps with no
 * locking, and clear empties them together.
 */
package com.yy.mobile.ui.gift

import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.YYFileUtils
import com.yy.mobile.util.log.MLog

import io.reactivex.Observable

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

class GiftResDownLoadAndUnzip {

    /**
     * Maps a gift type to every entity queued under it. Lists grow in putEntryInCache and are only
     * emptied by clear.
     */
    var entityCacheMap = mutableMapOf<Int, MutableList<Entity>>()
    var dowaloadEntryMapCache = mutableMapOf<Int, Entity>()

    fun downloadAndUnzip(entity: Entity): Observable<Entity> {
        // Observable.create defers the work until subscription, and each new subscription invokes
        // the same DownloadAndUnzipSubscribe again.
        return Observable.create(DownloadAndUnzipSubscribe(this, entity))
    }

    fun clear() {
        entityCacheMap.clear()
        dowaloadEntryMapCache.clear()
    }

    /**
     * 目前根据不同的礼物类型缓存
     */
    internal fun putEntryInCache(entity: Entity) {
        // Example: entities a and b of type 3 and c of type 7 give {3: [a, b], 7: [c]}. Adding the
        // same entity twice appends it twice.
        val gType = entity.gift.type.toInt()
        if (entityCacheMap[gType] == null) {
            val list = ArrayList<Entity>()
            list.add(entity)
            entityCacheMap[gType] = list
        } else {
            val list = entityCacheMap[gType]
            list?.add(entity)
        }
    }

    internal fun doUnPackSvgaRes(svgaFilePath: String, type: Int): Boolean {
        var ret = true
        try {
            val rootDir = StringBuffer()
            rootDir.append(BasicConfig.getInstance().bigGiftEffectDir)
            rootDir.append(File.separator)

            val ins = FileInputStream(svgaFilePath)

            val filePath = StringBuffer()
            filePath.append(rootDir.toString())
            filePath.append(type)
            // The target is bigGiftEffectDir/<type>, the same path giftResA2MFileIsExists checks.
            // mkdir creates only this last level, so the effect dir itself must already exist.
            val file = File(filePath.toString())
            if (!file.exists()) {
                file.mkdir()
            }
            // The trailing separator is needed because unpackZip builds each output path by
            // joining this string and the entry name directly.
            ret = unpackZip(ins, filePath.toString() + File.separator)
        } catch (e: Exception) {
            MLog.info(TAG, "Empty Catch on run doUnPackSvgaRes $e")
            ret = false
        }
        return ret
    }

    private fun unpackZip(inputStream: InputStream, outputDir: String): Boolean {
        var zis: ZipInputStream? = null
        try {
            var filename: String? = null
            zis = ZipInputStream(BufferedInputStream(inputStream))
            var ze = zis.nextEntry
            val buffer = ByteArray(1024)
            var count: Int
            while (ze != null) {
                // Example for the check below: with outputDir /e/7/, entry a/b.png resolves to
                // /e/7/a/b.png and is kept, while ../x.png resolves to /e/x.png and is skipped.
                filename = ze.name
                // skip entries that would be written outside outputDir
                if (!File(outputDir + filename).canonicalPath.startsWith(File(outputDir).canonicalPath + File.separator)) {
                    zis.closeEntry()
                    ze = zis.nextEntry
                    continue
                }
                // Directory entries are only created on disk, and nextEntry closes the current
                // entry itself.
                if (ze.isDirectory) {
                    File(outputDir + filename).mkdirs()
                    ze = zis.nextEntry
                    continue
                }
                // The parent folder is not created here, so nested files rely on an earlier
                // directory entry for it.
                val fout = FileOutputStream(outputDir + filename)
                try {
                    count = zis.read(buffer)
                    while (count != -1) {
                        fout.write(buffer, 0, count)
                        count = zis.read(buffer)
                    }
                } finally {
                    fout.close()
                }
                zis.closeEntry()
                ze = zis.nextEntry
            }
            // Closing the zip stream also closes the FileInputStream opened in doUnPackSvgaRes.
            zis.close()

        } catch (e: IOException) {
            MLog.info(TAG, "Empty Catch on unpackZip $e")
            zis?.close()
            // A failure part-way deletes the whole type folder, including files already extracted,
            // so giftResA2MFileIsExists then reports false instead of a partial set.
            FileUtil.removeDir(outputDir)
            return false
        }
        return true
    }

    /**
     * 是否存在礼物相关Zip资源
     */
    internal fun giftUrlResExists(entity: Entity): Boolean {
        var zipFilePath = ""
        // Without bigGiftInfo or its mobileSvgUrl there is no path, and the result is false.
        if (null != entity.bigGiftInfo && null != entity.bigGiftInfo.mobileSvgUrl) {
            zipFilePath = getZipFilePath(entity.bigGiftInfo.mobileSvgUrl)
        }
        if (zipFilePath.isEmpty()) {
            return false
        }
        return YYFileUtils.isFileExisted(zipFilePath)
    }

    internal fun giftResA2MFileIsExists(type: Int): Boolean {
        return YYFileUtils.isFileExisted(getGiftResLocalPath(type))
    }
    private fun getGiftResLocalPath(type: Int): String {
        val sb = StringBuffer()
        sb.append(BasicConfig.getInstance().bigGiftEffectDir)
        sb.append(File.separator)
        sb.append(type)
        return sb.toString()
    }


    /**
     * 根据svg url获取zip文件存储路径
     */
    internal fun getZipFilePath(url: String): String {
        // Example: with Android's '/' separator, a/b/rose.zip gives bigGiftEffectDir/rose.zip. A
        // URL with no separator is used whole as the file name, and any query text stays part of
        // it.
        var fileName: String = url
        val lastIndexOf = url.lastIndexOf(File.separatorChar)
        if (lastIndexOf != -1) {
            fileName = url.substring(lastIndexOf + 1)
        }
        val sb = StringBuffer()
        sb.append(BasicConfig.getInstance().bigGiftEffectDir)
        sb.append(File.separator)
        sb.append(fileName)
        return sb.toString()
    }

    companion object {
        const val TAG = "GiftResDownLoadAndUnzip"
    }
}
