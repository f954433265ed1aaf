package com.valtavia.materials.app

import android.app.Application
import android.content.Context
import com.valtavia.library.utils.SPUtils
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls

/**
 * The Application. It keeps itself for the static helpers below, which Kotlin and Java call as
 * Apps.x().
 */
class Apps : Application() {

    override fun onCreate() {
        super.onCreate()
        mApp = this
        // SPUtils takes no Context in its calls, so it gets the application one here.
        SPUtils.init(this)
    }

    companion object {
        private var mApp: Apps? = null

        @JvmStatic
        fun getApp(): Context {
            return mApp!!
        }

        /**
         * Screen width in px.
         */
        @JvmStatic
        fun getPhoneWidth(): Int {
            return mApp!!.resources.displayMetrics.widthPixels
        }

        /**
         * Screen height in px.
         */
        @JvmStatic
        fun getPhoneHeight(): Int {
            return mApp!!.resources.displayMetrics.heightPixels
        }

        @JvmStatic
        fun dp2px(dp: Float): Int {
            return (dp * mApp!!.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * The share page with the logged-in user's invite code, like the other share links.
         */
        @JvmStatic
        fun getShareUrl(): String {
            val code = SPUtils.get(Configs.BaseKey.INVITE_CODE, "") as? String ?: ""
            return HttpUrls.SHARE_URL + code
        }
    }
}
