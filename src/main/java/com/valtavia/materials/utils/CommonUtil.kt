package com.valtavia.materials.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import com.valtavia.materials.app.Apps
import java.util.UUID

object CommonUtil {

    /**
     * A UUID string (with hyphens) derived from ANDROID_ID, so it stays the same for this app on
     * this device. A null context falls back to the application.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context?): String {
        val ctx = context ?: Apps.getApp()
        val androidId = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8)).toString()
    }

    @JvmStatic
    fun getVersionName(context: Context?): String {
        val ctx = context ?: Apps.getApp()
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun getVersionCode(context: Context?): Int {
        val ctx = context ?: Apps.getApp()
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info).toInt()
    }
}
