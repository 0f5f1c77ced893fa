package com.pelsanex.scientificcalculator.utils

import android.view.ViewGroup
import android.widget.Button

object PersonalizationUtils {
    /** Gives every Button in the group, at any depth, the key colour from the settings. */
    fun personalize(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            when (val view = group.getChildAt(i)) {
                is Button -> view.setTextColor(Settings.keyColor)
                is ViewGroup -> personalize(view)
            }
        }
    }
}
