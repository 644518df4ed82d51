// Stand-in for the adapter library com.chad.library, which no reachable registry serves.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.*
import com.chad.library.adapter.base.viewholder.*

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(private val layoutResId: Int, val data: MutableList<T>) : RecyclerView.Adapter<VH>() {
    val loadMoreModule = BaseLoadMoreModule()
    protected val layouts = HashMap<Int, Int>()

    protected abstract fun convert(holder: VH, item: T)

    fun addData(newData: Collection<T>) {
        data.addAll(newData)
        notifyItemRangeInserted(data.size - newData.size, newData.size)
    }

    // Counts only data rows, whereas the library also counts header, footer and load-more rows.
    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, data[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseDataBindingHolder<Nothing>(
        LayoutInflater.from(parent.context).inflate(layouts[viewType] ?: layoutResId, parent, false)) as VH

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (this is LoadMoreModule) recyclerView.addOnScrollListener(loadMoreModule)
    }
}

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: MutableList<T>) : BaseQuickAdapter<T, VH>(0, data) {
    protected fun addItemType(type: Int, layoutResId: Int) = layouts.put(type, layoutResId)

    override fun getItemViewType(position: Int) = data[position].itemType
}
