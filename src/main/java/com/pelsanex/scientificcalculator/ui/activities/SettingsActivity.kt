/*
 * Lists the key colour names as single-choice rows and stores the chosen colour value. Names and
 * values come from two resource arrays matched by index, so key_color_names and key_colors must
 * list the same colours in the same order.
 */
package com.pelsanex.scientificcalculator.ui.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.pelsanex.scientificcalculator.R
import com.pelsanex.scientificcalculator.utils.Settings

/** Lets the user pick the key colour; the screens apply it through PersonalizationUtils. */
class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val colors = resources.getIntArray(R.array.key_colors)
        setContentView(ListView(this).apply {
            choiceMode = ListView.CHOICE_MODE_SINGLE
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
                resources.getStringArray(R.array.key_color_names))
            // Checks the row whose colour equals the stored one.
            setItemChecked(colors.indexOf(Settings.keyColor), true)
            // Each click is written at once; there is no separate save step.
            setOnItemClickListener { _, _, position, _ -> Settings.keyColor = colors[position] }
        })
    }
}
