package com.valtavia.library.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Key/value store in SharedPreferences. The Application calls init(context) once before use.
 */
object SPUtils {
    private const val FILE_NAME = "library_sp"

    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    private fun prefs(): SharedPreferences =
        appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** Stores a Boolean, Int, Long, Float or String (other values as their toString); null removes the key. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs().edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** Returns the stored value read with the type of the default, or the default when absent. */
    @JvmStatic
    operator fun get(key: String, default: Any): Any {
        val sp = prefs()
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }

    @JvmStatic
    fun clear() {
        prefs().edit().clear().apply()
    }
}
