/*
 * Stores and reads typed values in the app's private "stdwf" preferences file; put picks the
 * setter by runtime type and writes in the background with apply.
 */
package app.common.util

import android.content.Context
import android.content.SharedPreferences
import com.core.base.App

/**
 * The app's preferences: one SharedPreferences file, read and written by key.
 */
object PetAdapter {
    private val prefs: SharedPreferences
        get() = App.getContext().getSharedPreferences("stdwf", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Types other than Boolean, Int and Long are stored as their toString text, and a null
        // value makes putString remove the key.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    /**
     * A missing key reads as empty, not null.
     */
    @JvmStatic
    fun getString(key: String): String? = prefs.getString(key, "")

    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    @JvmStatic
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    @JvmStatic
    fun getLong(key: String): Long = prefs.getLong(key, 0L)
}
