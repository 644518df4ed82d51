/*
 * Fetches one page of the trade list on a background thread and parses the JSON reply with Gson
 * into a DealList. It then posts the caller's block to the main thread, with that DealList as its
 * receiver.
 */
package com.gushenge.core.requests

import android.os.*
import com.google.gson.Gson
import com.gushenge.core.beans.Deal
import com.gushenge.core.globals.UserInfo
import com.gushenge.core.urls.Urls
import java.net.*
import kotlin.concurrent.thread

/** p is the next page to ask for, max_p the last page. */
class DealList(val p: Int, val max_p: Int, val top: ArrayList<Deal>, val list: ArrayList<Deal>)

object DealRequest {
    /**
     * keyword is URL-encoded, so "Fire Monk" is sent as "Fire+Monk". sort, type and page go into
     * the query unchanged.
     */
    fun dealList(sort: Int, type: Int, page: Int, keyword: String, block: DealList.() -> Unit) = thread {
        val url = "${Urls.baseUrl}?ct=trade&ac=list&sort=$sort&type=$type&p=$page" +
            "&keyword=${URLEncoder.encode(keyword, "UTF-8")}&language=${UserInfo.language}"
        // runCatching swallows any network or parsing failure, and in that case block is never
        // called.
        runCatching { Gson().fromJson(URL(url).readText(), DealList::class.java) }
            .onSuccess { Handler(Looper.getMainLooper()).post { it.block() } }
    }
}
