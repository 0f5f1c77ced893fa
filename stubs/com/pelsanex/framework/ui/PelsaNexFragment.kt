// Stand-in for the maker's framework (served by no registry): the screens' base fragment.
package com.pelsanex.framework.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class PelsaNexFragment : Fragment() {
    /** The activity this fragment is attached to, or null when it is not attached. */
    val lifecycleActivity: FragmentActivity?
        get() = activity
}
