/*
 * Serves a fixed list of fragments as pager pages by index; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * lets only the shown page reach the resumed state.
 */
package com.pelsanex.scientificcalculator.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SectionPagerAdapter(fragmentManager: FragmentManager, val fragments: List<Fragment>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
