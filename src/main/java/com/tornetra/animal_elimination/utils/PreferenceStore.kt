package com.tornetra.animal_elimination.utils

import android.content.Context
import android.content.SharedPreferences
import com.tornetra.animal_elimination.AppContext

/**
 * The app's preferences, in the file "share_data".
 */
object PreferenceStore {
    private val prefs: SharedPreferences
        get() = AppContext.instance.getSharedPreferences("share_data", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun getString(key: String, defaultValue: String = ""): String = prefs.getString(key, defaultValue) ?: defaultValue

    fun getLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
