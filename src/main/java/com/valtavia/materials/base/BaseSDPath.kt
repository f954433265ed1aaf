package com.valtavia.materials.base

import android.os.Environment
import com.valtavia.materials.app.Apps
import java.io.File

/**
 * Folders the app writes to.
 */
object BaseSDPath {
    /**
     * Photos taken or saved by the app: the app's external Pictures folder, or its internal files
     * folder when no external storage is mounted.
     */
    val BASE_ALBUM_IMG_PATH: String
        get() {
            val app = Apps.getApp()
            val root = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: app.filesDir
            return File(root, "album").absolutePath
        }
}
