// Stand-in for the maker's framework (served by no registry): shows the web page given in the
// "link" extra.
package com.pelsanex.framework.ui.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("link")) })
    }
}
