/*
 * Exposes two preferences as properties that read and write the "settings" file on every access,
 * with no cached copy. Writes use apply, so reads see the new value at once while the disk write
 * is queued. The defaults are an unfinished tutorial and black keys.
 */
package com.pelsanex.scientificcalculator.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

/** The app's settings, kept in its SharedPreferences; init must run before they are used. */
object Settings {
    /**
     * Any property access before init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    var scientificTutorialDone: Boolean
        get() = preferences.getBoolean("scientificTutorialDone", false)
        set(value) = preferences.edit().putBoolean("scientificTutorialDone", value).apply()

    var keyColor: Int
        get() = preferences.getInt("keyColor", Color.BLACK)
        set(value) = preferences.edit().putInt("keyColor", value).apply()
}
