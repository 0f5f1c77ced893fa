/*
 * Hosts the scientific screen fragment in the content view. Settings.init runs before
 * super.onCreate so restored fragments can read preferences. The fragment is added only on a fresh
 * start, because the fragment manager restores it after recreation.
 */
package com.pelsanex.scientificcalculator.ui.activities

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelsanex.scientificcalculator.ui.activities.scientific.ScientificFragment
import com.pelsanex.scientificcalculator.utils.Settings

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        Settings.init(this)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, ScientificFragment())
                .commit()
        }
    }
}
