/*
 * Clears and measures the app's cache. clearAllCache deletes what is inside both folders but keeps
 * the folders themselves. getTotalCacheSize walks both trees recursively, adds up file lengths,
 * and formats the total. A null or missing folder counts as zero and is skipped.
 */
package com.valtavia.materials.utils.helper

import android.content.Context
import java.io.File
import java.text.DecimalFormat

/**
 * The app's cache: its internal cache folder and, when mounted, its external one.
 */
object DataCleanHelper {

    @JvmStatic
    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
    }

    /**
     * Size of both cache folders, e.g. "0B", "12.5KB", "1.2MB".
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String {
        val size = getFolderSize(context.cacheDir) + getFolderSize(context.externalCacheDir)
        return formatSize(size)
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Directories add up their children's sizes; a listFiles that returns null counts as empty.
     */
    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) {
            return 0
        }
        if (file.isFile) {
            return file.length()
        }
        var size = 0L
        file.listFiles()?.forEach { size += getFolderSize(it) }
        return size
    }

    private fun formatSize(size: Long): String {
        val df = DecimalFormat("#0.#")
        // Each step divides by 1024 until the value drops below 1024 in the next unit. Example:
        // 500 bytes gives "500B", 1536 gives "1.5KB", 1048576 gives "1MB".
        val kb = size / 1024.0
        if (kb < 1) {
            return size.toString() + "B"
        }
        val mb = kb / 1024.0
        if (mb < 1) {
            return df.format(kb) + "KB"
        }
        val gb = mb / 1024.0
        if (gb < 1) {
            return df.format(mb) + "MB"
        }
        return df.format(gb) + "GB"
    }
}
