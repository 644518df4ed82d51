// Stand-in for com.chad.library: loads more at the list's end.
package com.chad.library.adapter.base.module

import androidx.recyclerview.widget.RecyclerView

interface LoadMoreModule

class BaseLoadMoreModule : RecyclerView.OnScrollListener() {
    var isAutoLoadMore = true
    var isEnableLoadMoreIfNotFullPage = true
    private var listener = {}
    private var loading = false
    private var ended = false

    fun setOnLoadMoreListener(listener: () -> Unit) { this.listener = listener }

    fun loadMoreComplete() { loading = false }

    fun loadMoreEnd() { ended = true }

    /**
     * Triggers when a scroll reaches the end, whereas the library triggers when its load-more row
     * is bound.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!isAutoLoadMore || loading || ended || dy == 0 && !isEnableLoadMoreIfNotFullPage || recyclerView.canScrollVertically(1)) return
        loading = true
        listener()
    }
}
