/*
 * Fills list row views from data. A top-strip deal gets its name, its money prefixed with ¥ and an
 * icon that loads asynchronously. An image row loads one URL into its root view.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.*
import com.gushenge.core.beans.Deal
import com.tellerel.core.R
import com.tellerel.core.utils.loadImage

class ItemDeallistTopItemBinding(val root: View) {
    fun setData(data: Deal) {
        loadImage(root.findViewById(R.id.ivIcon), data.icon)
        root.findViewById<TextView>(R.id.tvName).text = data.name
        // The money string is shown as given, so "210" appears as "¥210".
        root.findViewById<TextView>(R.id.tvMoney).text = "¥${data.money}"
    }
}

class ItemImagesBinding(val root: View) {
    /**
     * root is cast to ImageView, so this binding only fits a layout whose root is the image
     * itself.
     */
    fun setData(data: String) = loadImage(root as ImageView, data)
}
