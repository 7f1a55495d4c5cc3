// Stand-in for the host's file helpers.
package com.yy.mobile.util

import java.io.File

object FileUtil {
    /** Deletes the folder and all below it. */
    fun removeDir(path: String) = File(path).deleteRecursively()
}

object YYFileUtils {
    fun isFileExisted(path: String) = File(path).exists()
}
