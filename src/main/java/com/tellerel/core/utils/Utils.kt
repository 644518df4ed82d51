/*
 * UI helpers: starting an activity with extras, gating clicks on being signed in, converting dp to
 * pixels, and loading an image from a URL off the main thread.
 */
package com.tellerel.core.utils

import android.content.*
import android.graphics.BitmapFactory
import android.view.View
import android.widget.*
import com.gushenge.core.globals.UserInfo
import com.tellerel.core.R
import java.net.URL
import kotlin.concurrent.thread

fun openActivity(context: Context, cls: Class<*>, vararg extras: Pair<String, Any>) {
    val intent = Intent(context, cls)
    // Int values stay Int extras and every other value is stored as its string form, so a Long 5
    // arrives as the String "5".
    for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, "$value")
    context.startActivity(intent)
}

fun View.onLoginClick(context: Context, block: () -> Unit) = setOnClickListener {
    // An empty token counts as signed out: a toast is shown and block is not run.
    if (UserInfo.token.isEmpty()) Toast.makeText(context, R.string.pleaseLogin, Toast.LENGTH_SHORT).show() else block()
}

/**
 * The result is truncated, so 3 dp at density 1.5 gives 4, because 4.5 becomes 4.
 */
fun dip(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density).toInt()

fun loadImage(imageView: ImageView, url: String) = thread {
    // A failed download, or a null bitmap turned into an exception by !!, is dropped and leaves
    // the view unchanged. A decoded bitmap is set through post, so the view is updated on its own
    // UI thread.
    runCatching { URL(url).openStream().use(BitmapFactory::decodeStream)!! }
        .onSuccess { imageView.post { imageView.setImageBitmap(it) } }
}
