package com.valtavia.materials.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object CallPhoneUtil {

    /**
     * Opens the dialer with the number filled in; the user places the call. Needs no permission.
     */
    @JvmStatic
    fun callPhoneToDial(context: Context?, phone: String?) {
        if (context == null) {
            return
        }
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: "")))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
