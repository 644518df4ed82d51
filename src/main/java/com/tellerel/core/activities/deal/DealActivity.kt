/*
 * Shows a list of deals that can be searched, sorted, refreshed by pulling down and extended page
 * by page as the user scrolls. reloadDeals asks DealRequest.dealList for page 1 using the current
 * sortIndex, dealType and searchKeyword. It refills topDeals and deals, putting an empty Deal at
 * the front that the multi-type adapter draws as a header. The header holds shortcut buttons, the
 * search box, the sort menu and a horizontal strip of top deals. Scrolling to the end fetches with
 * the stored page and appends the results, and tapping any deal opens BaseFragmentActivity with
 * TYPE 9 and the deal id.
 */
package com.tellerel.core.activities.deal

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gushenge.atools.util.StatusBarUtils
import com.gushenge.core.beans.Deal
import com.gushenge.core.globals.GlobalKeys
import com.gushenge.core.globals.UserInfo
import com.gushenge.core.requests.DealRequest
import com.gushenge.core.urls.Urls
import com.tellerel.core.R
import com.tellerel.core.activities.BaseActivity
import com.tellerel.core.activities.BaseFragmentActivity
import com.tellerel.core.activities.BrowserActivity
import com.tellerel.core.activities.SmallActivity
import com.tellerel.core.databinding.ItemDeallistTopItemBinding
import com.tellerel.core.databinding.ItemImagesBinding
import com.tellerel.core.popups.listPopup
import com.tellerel.core.utils.dip
import com.tellerel.core.utils.loadImage
import com.tellerel.core.utils.onLoginClick
import com.tellerel.core.utils.openActivity

class DealActivity : BaseActivity() {

    inner class Adapter(beans: ArrayList<Deal>) : BaseMultiItemQuickAdapter<Deal, BaseViewHolder>(beans), LoadMoreModule {
        init {
            // Each item's view type picks its layout: type 0 draws the header, type 1 draws an
            // ordinary deal row.
            addItemType(0, R.layout.item_deallist_top)
            addItemType(1, R.layout.item_deallist)
        }

        override fun convert(holder: BaseViewHolder, item: Deal) {
            // The header's listeners and its inner adapter are rebuilt every time the header is
            // bound, which includes every notifyDataSetChanged from reloadDeals.
            when (holder.itemViewType) {
                0 -> {
                    holder.getView<View>(R.id.btSold).onLoginClick(this@DealActivity) {
                        openActivity(this@DealActivity, SmallActivity::class.java)
                    }
                    holder.getView<View>(R.id.btHistory).onLoginClick(this@DealActivity) {
                        openActivity(this@DealActivity, BaseFragmentActivity::class.java, GlobalKeys.TYPE to 6)
                    }
                    holder.getView<TextView>(R.id.btDealKnow).setOnClickListener(::showNotice)
                    holder.getView<View>(R.id.btService).onLoginClick(this@DealActivity) {
                        // The URL is built inside the click lambda, so the token, member id and
                        // language are read from UserInfo at click time rather than at bind time.
                        openActivity(
                                this@DealActivity,
                                BrowserActivity::class.java,
                                GlobalKeys.URL to "${Urls.appBaseUrl}/?ct=app&ac=kefu&token=${UserInfo.token}&member_id=${UserInfo.memberId}&language=${UserInfo.language}",
                                GlobalKeys.TITLE to getString(R.string.serviceCenter)
                        )
                    }

                    holder.getView<RecyclerView>(R.id.rvTop).also {
                        it.layoutManager = LinearLayoutManager(this@DealActivity, RecyclerView.HORIZONTAL, false)
                        // A new TopDealAdapter wraps the shared topDeals list on each bind, so
                        // after reloadDeals refills that list the rebound header shows the new top
                        // deals.
                        it.adapter = TopDealAdapter(R.layout.item_deallist_top_item, topDeals)
                    }

                    holder.getView<TextView>(R.id.tvSort).let {
                        // The sort label itself is passed along as the anchor and as the view that
                        // shows the chosen option.
                        it.setOnClickListener { v -> showSortMenu(it, v) }
                    }
                    holder.getView<EditText>(R.id.etSearch).also { et ->
                        holder.getView<ImageView>(R.id.ivClose).also { ivClear ->
                            et.setOnEditorActionListener { v, i, event ->
                                onSearchAction(et, v, i, event)
                            }
                            ivClear.setOnClickListener { onClearSearch(et, ivClear) }
                        }
                    }
                }
                1 -> {
                    holder.setText(R.id.tvName, item.name)
                            .setText(R.id.tvServer, item.sname)
                            .setText(R.id.tvTime, "${getString(R.string.postOn)} ${item.create_time}")
                            .setText(R.id.tvMoney, "¥${item.money}")
                            .setText(R.id.tvAllMoney, String.format(getString(R.string.cumulativeRecharge, item.pay_money)))
                            .setGone(R.id.rvImages, item.imgs.isEmpty())

                    loadImage(holder.getView(R.id.ivIcon), item.icon)
                    with(holder.getView<RecyclerView>(R.id.rvImages)) {
                        // The grid has three columns and both scroll directions are turned off, so
                        // all images are laid out in place and the outer list keeps the scroll
                        // gestures.
                        layoutManager = object : GridLayoutManager(this@DealActivity, 3) {
                            override fun canScrollHorizontally(): Boolean {
                                return false
                            }

                            override fun canScrollVertically(): Boolean {
                                return false
                            }
                        }
                        adapter = ImageAdapter(R.layout.item_images, item.imgs)
                        // A touch is turned into performClick only on ACTION_UP, which fires the
                        // click listener set just below, and every other touch action returns
                        // false.
                        setOnTouchListener { _, e -> e.action == MotionEvent.ACTION_UP && performClick() }
                    }

                    holder.itemView.setOnClickListener { openDealDetail(item, it) }
                    // Tapping the image grid opens the same detail screen as tapping the row
                    // itself.
                    holder.getView<RecyclerView>(R.id.rvImages).setOnClickListener { openDealImageDetail(item, it) }
                }
            }
        }

        /**
         * 打开交易须知网页
         */
        private fun showNotice(view: View) {
            // The notice page is built from Urls.baseUrl with only the current language, and
            // unlike the service button it is not wrapped in onLoginClick.
            openActivity(
                this@DealActivity,
                BrowserActivity::class.java,
                GlobalKeys.TITLE to getString(R.string.dealKnow),
                GlobalKeys.URL to "${Urls.baseUrl}?ct=trade&ac=Notice&app=1&language=${UserInfo.language}"
            )
        }

        /**
         * 弹出排序菜单并在选择后重载交易列表
         */
        private fun showSortMenu(tvSort: TextView, view: View) {
            val textList = arrayListOf(
                    getString(R.string.recentlyRelease),
                    getString(R.string.priceAsc),
                    getString(R.string.priceDesc)
            )

            // The chosen index lines up with textList, so 0 is most recent, 1 is price ascending
            // and 2 is price descending, and it is sent to the server as the sort argument. The
            // popup drops down 10 dp below the label.
            listPopup(this@DealActivity, textList) { index ->
                sortIndex = index
                tvSort.text = textList[index]
                reloadDeals()
            }.showAsDropDown(tvSort, 0, dip(this@DealActivity, 10))
        }

        /**
         * 发起关键字搜索并重置列表到第一屏
         */
        private fun onSearchAction(etSearch: EditText, view: TextView, i: Int, event: KeyEvent?): Boolean {
            // An empty box searches with an empty keyword, and each search restarts the list from
            // page 1.
            searchKeyword = etSearch.text.toString()
            reloadDeals()
            return true
        }

        /**
         * 清空搜索框并复位关键字为空
         */
        private fun onClearSearch(etSearch: EditText, view: View) {
            // The keyword is cleared before the box is emptied, and the list is reloaded so the
            // unfiltered first page comes back.
            searchKeyword = ""
            etSearch.setText(searchKeyword)
            reloadDeals()
        }

        /**
         * 按交易 id 打开 BaseFragmentActivity
         */
        private fun openDealDetail(item: Deal, view: View) {
            // TYPE 9 together with the deal id selects the deal detail content in
            // BaseFragmentActivity.
            openActivity(this@DealActivity, BaseFragmentActivity::class.java,
                GlobalKeys.TYPE to 9,
                GlobalKeys.ID to item.id
            )
        }

        /**
         * 点击图片列表时同样按交易 id 打开
         */
        private fun openDealImageDetail(item: Deal, view: View) {
            openActivity(this@DealActivity, BaseFragmentActivity::class.java,
                GlobalKeys.TYPE to 9,
                GlobalKeys.ID to item.id
            )
        }
    }

    /**
     * Feeds the horizontal top-deal strip in the header, binding each Deal through data binding
     * and opening its detail on tap.
     */
    private inner class TopDealAdapter(layout: Int, beans: ArrayList<Deal>) : BaseQuickAdapter<Deal, BaseDataBindingHolder<ItemDeallistTopItemBinding>>(layout, beans) {
        override fun convert(holder: BaseDataBindingHolder<ItemDeallistTopItemBinding>, item: Deal) {
            holder.dataBinding?.setData(item)
            holder.itemView.setOnClickListener { openDealFromTop(item, it) }
        }

        /**
         * 点击顶部交易项时按交易 id 打开
         */
        private fun openDealFromTop(item: Deal, view: View) {
            openActivity(this@DealActivity, BaseFragmentActivity::class.java,
                GlobalKeys.TYPE to 9,
                GlobalKeys.ID to item.id
            )
        }
    }

    /**
     * Index into the sort menu options, with 0 as the first option, and it is sent with every
     * dealList request.
     */
    private var sortIndex = 0

    /**
     * Stays at 1 because nothing shown here changes it.
     */
    private var dealType = 1
    private var searchKeyword = ""

    /**
     * Both values are overwritten from each response's p and max_p, and onLoadMore compares them
     * to decide whether more pages remain.
     */
    private var page = 1
    private var maxPage = 1

    /**
     * Shared with every TopDealAdapter that the header creates.
     */
    private val topDeals = arrayListOf<Deal>()

    /**
     * The adapter's backing list, in which position 0 is always the header placeholder after a
     * reload.
     */
    private val deals = arrayListOf<Deal>()

    /**
     * The adapter keeps a reference to deals, so later changes to that list only show up after a
     * notify call.
     */
    private val adapter = Adapter(deals)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal_v3)

        StatusBarUtils.setStatusBar(this,false)

        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.adapter = adapter

        reloadDeals()

        // 加载更多
        adapter.loadMoreModule.isAutoLoadMore = true
        // When the first page does not fill the screen, load-more does not fire on its own.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMore()
        }

        // 下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.srlRefresh).setOnRefreshListener { onRefresh() }
    }


    /**
     * 拉取下一页交易数据并更新分页信息
     */
    private fun loadNextPage() {
        // The request sends the stored page value, and the callback replaces page and maxPage with
        // the server's p and max_p before appending list.
        DealRequest.dealList(sortIndex, dealType, page, searchKeyword) {
            page = p
            maxPage = max_p
            adapter.addData(list)
        }
    }

    /**
     * 滚动到底部触发加载更多并处理到达最后一页的情况
     */
    private fun onLoadMore() {
        // For example, with page 4 and maxPage 3 the footer shows the end of the list, while with
        // page 3 and maxPage 3 another request is sent.
        if (maxPage < page) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadNextPage()
            // Load-more is marked complete as soon as loadNextPage returns, not inside the
            // response callback.
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * 下拉刷新时重新加载交易列表并取消刷新动画
     */
    private fun onRefresh() {
        reloadDeals()
        // The refresh spinner is stopped right after the request is started, without waiting for
        // the response.
        findViewById<SwipeRefreshLayout>(R.id.srlRefresh).isRefreshing = false
    }

    /**
     * 加载第一页交易数据并填充顶部与常规列表数据
     */
    private fun reloadDeals() {
        DealRequest.dealList(sortIndex, dealType, 1, searchKeyword) {
            // Both lists are cleared before refilling, so a reload never keeps rows from an
            // earlier sort or search.
            topDeals.clear()
            deals.clear()
            topDeals.addAll(top)
            // 列表头部占位项
            deals.add(Deal())
            deals.addAll(list)
            page = p
            maxPage = max_p
            // A full rebind is used because both the header's top strip and every row may have
            // changed.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Binds each image string to the item_images layout through data binding.
     */
    private inner class ImageAdapter(layout: Int, beans: ArrayList<String>) : BaseQuickAdapter<String, BaseDataBindingHolder<ItemImagesBinding>>(layout, beans) {
        override fun convert(holder: BaseDataBindingHolder<ItemImagesBinding>, item: String) {
            holder.dataBinding?.setData(item)
        }
    }
}
