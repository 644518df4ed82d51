/*
 * Screens the deal list opens. BrowserActivity shows the intent's url extra in a full-screen
 * WebView under the title extra, and the other classes add nothing to Activity.
 */
package com.tellerel.core.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.gushenge.core.globals.GlobalKeys

open class BaseActivity : Activity()

class BrowserActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(GlobalKeys.TITLE)
        // The !! makes a missing url extra throw during onCreate.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(GlobalKeys.URL)!!) })
    }
}

class SmallActivity : BaseActivity()

class BaseFragmentActivity : BaseActivity()
