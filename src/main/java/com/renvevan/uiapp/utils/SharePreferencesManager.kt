/*
 * Wraps one private SharedPreferences file behind typed getters and setters, shared through a
 * single instance created eagerly.
 */
package com.renvevan.uiapp.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings. init must run before the first read or write.
 */
class SharePreferencesManager {
    /**
     * Kotlin throws UninitializedPropertyAccessException on any read or write before init assigns
     * this.
     */
    private lateinit var preferences: SharedPreferences

    // Safe to call more than once; the same file is opened each time.
    fun init(context: Context) {
        // Using the application context means no activity is kept alive through the stored
        // preferences.
        preferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // "" when unset
    fun getValue(key: String): String? {
        return preferences.getString(key, "")
    }

    fun getValue(key: String, default: Int): Int {
        // The given default comes back only when the key is absent.
        return preferences.getInt(key, default)
    }

    fun getValue(key: String, default: Long): Long {
        return preferences.getLong(key, default)
    }

    fun getBoolean(key: String, default: Boolean): Boolean? {
        return preferences.getBoolean(key, default)
    }

    fun setValue(key: String, value: String) {
        // apply updates memory at once and writes the file in the background, so a read right
        // after sees the new value.
        preferences.edit().putString(key, value).apply()
    }

    fun setValue(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun setValue(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun setValue(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    val isShowAttendance: Boolean
        get() = preferences.getBoolean("show_attendance", false)

    companion object {
        private const val PREFS_NAME = "app_preferences"

        @JvmField
        val instance = SharePreferencesManager()

        fun getInstance() = instance
    }
}
