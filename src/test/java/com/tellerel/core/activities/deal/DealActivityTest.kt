/*
 * Robolectric tests that drive DealActivity against a local TradeServer. launch points the URLs
 * and session at the server, starts the activity and waits until rows follow the header. Loading
 * and image fetching run on background threads, so waitFor repeatedly drains the main looper until
 * a condition holds. row scrolls a position into view, text joins TextViews for compact
 * assertions, and tap sends a real touch and checks the intent that was started. JUnit makes a new
 * test instance per test, so each DealActivityTest test gets a fresh server, which is stopped
 * afterwards.
 */
package com.tellerel.core.activities.deal

import android.os.Looper.getMainLooper
import android.view.MotionEvent.*
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gushenge.core.globals.UserInfo
import com.gushenge.core.urls.Urls
import com.tellerel.core.R
import com.tellerel.core.activities.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import trade.TradeServer

fun waitFor(done: () -> Boolean) {
    // Each of the 500 rounds drains the looper and sleeps 20 ms, so waitFor gives up with fail()
    // after roughly 10 seconds.
    repeat(500) {
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail()
}

fun launch(server: TradeServer): RecyclerView {
    Urls.baseUrl = server.url
    Urls.appBaseUrl = server.url.dropLast(1)
    UserInfo.token = "tk"
    UserInfo.memberId = "7"
    val list = Robolectric.setupActivity(DealActivity::class.java).findViewById<RecyclerView>(R.id.rvList)
    // The count must exceed 1 because position 0 is the header row, and page one's rows only
    // arrive after the request returns.
    waitFor { list.adapter!!.itemCount > 1 }
    return list
}

fun RecyclerView.row(position: Int): View {
    // Scrolling first makes the list lay out that position. waitFor then lets layout run until a
    // holder exists.
    scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Gives, for example, "Fire Monk | ¥210" for a name view and a money view.
 */
fun View.text(vararg ids: Int) = ids.joinToString(" | ") { "${findViewById<TextView>(it).text}" }

/** The start: prints page one's rows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val list = launch(TradeServer())
        // Starts at 1 to skip the header, printing one line per loaded row.
        for (i in 1 until list.adapter!!.itemCount) println(list.row(i).text(R.id.tvName, R.id.tvServer, R.id.tvMoney, R.id.tvAllMoney))
    }
}

@RunWith(RobolectricTestRunner::class)
class DealActivityTest {
    private val server = TradeServer()
    /**
     * The activity starts on a test's first use of list, not when the test object is built.
     */
    private val list by lazy { launch(server) }

    @After
    fun stop() = server.stop()

    private fun count() = list.adapter!!.itemCount

    /**
     * Header controls live inside row 0, which row scrolls into view first.
     */
    private fun <T : View> header(id: Int) = list.row(0).findViewById<T>(id)

    /**
     * Dispatches ACTION_DOWN and then ACTION_UP at (1,1) so the view's own click handling runs. It
     * then drains the looper, takes the next started intent, checks that the intent targets T and
     * that each given extra matches, and returns the intent.
     */
    private inline fun <reified T> tap(view: View, vararg extras: Pair<String, Any>) = listOf(ACTION_DOWN, ACTION_UP).forEach { view.dispatchTouchEvent(obtain(0, 0, it, 1f, 1f, 0)) }.let {
        shadowOf(getMainLooper()).idle()
        val intent = shadowOf(list.context as DealActivity).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        for ((key, value) in extras) assertEquals(value, intent.extras!!.get(key))
        intent
    }

    /**
     * A 2000dp-tall screen fits all of page one, so scrolling never reaches the end and the server
     * should see exactly one request.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    fun opensWithPageOneAndTopStripAndLoadsNoMoreWhenItFits() {
        val row = list.row(1)
        assertEquals("Fire Monk | S3 | Posted on 2026-12-07 | ¥210 | Total recharge ¥500",
            row.text(R.id.tvName, R.id.tvServer, R.id.tvTime, R.id.tvMoney, R.id.tvAllMoney))
        waitFor { row.findViewById<ImageView>(R.id.ivIcon).drawable != null }
        // Only row 1 is expected to have images, so only its image strip is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row, list.row(2)).map { it.findViewById<View>(R.id.rvImages).visibility })
        assertEquals("Sky Lord", header<RecyclerView>(R.id.rvTop).row(0).text(R.id.tvName))
        assertEquals(1, server.requests)
    }

    @Test
    fun sortReloadsInChosenOrder() {
        header<View>(R.id.tvSort).performClick()
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(null, 1, 0)
        waitFor { list.row(1).text(R.id.tvName) == "Moon Mage" }
        assertEquals("Price: low to high", header<View>(R.id.tvSort).text(R.id.tvSort))
    }

    @Test
    fun searchNarrowsAndClearBringsAllBack() {
        // onEditorAction submits the search as if the keyboard action key were pressed. The server
        // then keeps only deals whose name or sname contains "Dragon".
        header<EditText>(R.id.etSearch).apply { setText("Dragon") }.onEditorAction(0)
        waitFor { count() == 3 }
        header<View>(R.id.ivClose).performClick()
        // Closing the search clears the field and reloads, giving the header plus a full page of
        // four rows, which is 5.
        waitFor { count() == 5 && header<View>(R.id.etSearch).text(R.id.etSearch) == "" }
    }

    @Test
    fun loadMoreAppendsUntilLastPageThenRefreshReplaces() {
        list.scrollBy(0, 9999)
        // Reaching the end loads page two, which holds one more row: 1 header + 4 + 1 = 6.
        waitFor { count() == 6 }
        list.scrollBy(0, 9999)
        // At the last page a second scroll must not request again. The sleep gives any stray
        // request time to arrive before the count of 2 is checked.
        Thread.sleep(200)
        assertEquals(2, server.requests)
        val refresh = (list.parent as SwipeRefreshLayout).apply { isRefreshing = true }
        // The listener is taken from SwipeRefreshLayout's private mListener field by reflection
        // and invoked directly. Refreshing should turn the spinner off at once and reload page one
        // alone, which brings the count back to 5.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        assertFalse(refresh.isRefreshing)
        waitFor { count() == 5 }
    }

    @Test
    fun noticeAndServiceOpenTheBrowser() {
        tap<BrowserActivity>(header(R.id.btService), "title" to "Service centre",
            "url" to "${server.url}?ct=app&ac=kefu&token=tk&member_id=7&language=en")
        // The intent captured by tap is used to build a real BrowserActivity, so the test can
        // check what that screen shows.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, tap<BrowserActivity>(header(R.id.btDealKnow))).setup().get()
        assertEquals("Trading notice", browser.title)
        // Two shadows are needed: one for the activity's content view, then one for the WebView's
        // last loaded URL.
        assertEquals("${server.url}?ct=trade&ac=Notice&app=1&language=en", shadowOf(shadowOf(browser).contentView as WebView).lastLoadedUrl)
    }

    @Test
    fun buttonsRowsAndTopDealsOpenTheirScreens() {
        tap<SmallActivity>(header(R.id.btSold))
        tap<BaseFragmentActivity>(header(R.id.btHistory), "type" to 6)
        // Tapping a row, its image strip or a top deal opens the type 9 screen with that deal's
        // id.
        tap<BaseFragmentActivity>(list.row(1), "type" to 9, "id" to "5")
        tap<BaseFragmentActivity>(list.row(1).findViewById(R.id.rvImages), "type" to 9, "id" to "5")
        tap<BaseFragmentActivity>(header<RecyclerView>(R.id.rvTop).row(0), "type" to 9, "id" to "7")
    }

    @Test
    fun signedOutTapsOpenNothing() {
        // Forces launch first, because launch sets the token to "tk" and would otherwise undo the
        // clearing below.
        list.row(0)
        UserInfo.token = ""
        // With an empty token each button only shows a toast, so no activity should start.
        for (id in listOf(R.id.btSold, R.id.btHistory, R.id.btService)) header<View>(id).performClick()
        assertNull(shadowOf(list.context as DealActivity).nextStartedActivity)
    }
}
