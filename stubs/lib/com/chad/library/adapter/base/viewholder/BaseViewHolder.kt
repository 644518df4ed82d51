// Stand-in for com.chad.library; BaseDataBindingHolder finds the binding class by the root's tag "layout/<name>_0".
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?) = apply { getView<TextView>(id).text = text }

    fun setGone(id: Int, gone: Boolean) = apply { getView<View>(id).visibility = if (gone) View.GONE else View.VISIBLE }
}

class BaseDataBindingHolder<BD>(view: View) : BaseViewHolder(view) {
    /**
     * Calls the named class's View constructor, where the library uses DataBindingUtil.bind.
     */
    val dataBinding = (view.tag as? String)?.let { tag ->
        val name = tag.removePrefix("layout/").substringBeforeLast('_').split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        Class.forName("${view.context.packageName}.databinding.${name}Binding").getConstructor(View::class.java).newInstance(view) as BD
    }
}
