// Stand-in for com.gushenge.atools (no reachable registry serves it).
package com.gushenge.atools.util

import android.app.Activity
import android.view.View

object StatusBarUtils {
    fun setStatusBar(activity: Activity, dark: Boolean) {
        activity.window.decorView.systemUiVisibility = if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }
}
