/*
 * Builds a focusable popup, sized to its content, that lists the given texts on white. Tapping a
 * row closes the popup and then reports that row's index. The caller still has to show the popup.
 */
package com.tellerel.core.popups

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.*

fun listPopup(context: Context, texts: List<String>, onSelect: (Int) -> Unit): PopupWindow {
    val list = ListView(context)
    val popup = PopupWindow(list, WRAP_CONTENT, WRAP_CONTENT, true)
    list.setBackgroundColor(Color.WHITE)
    // Each text becomes one platform simple_list_item_1 row, in the order given.
    list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, texts)
    list.setOnItemClickListener { _, _, index, _ ->
        popup.dismiss()
        // index is the 0-based position in texts, so the second entry reports 1.
        onSelect(index)
    }
    return popup
}
