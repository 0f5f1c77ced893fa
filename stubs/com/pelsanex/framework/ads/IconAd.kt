// Stand-in for the maker's ad service (served by no registry): no ad network and no ads, so the
// ad item is hidden.
package com.pelsanex.framework.ads

import android.app.Activity
import android.view.MenuItem

object IconAd {
    fun setupWithMenuItem(activity: Activity, item: MenuItem) {
        item.isVisible = false
    }
}
