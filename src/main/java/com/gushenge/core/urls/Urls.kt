package com.gushenge.core.urls

/** Set by whoever starts the app. */
object Urls {
    var baseUrl = ""
    var appBaseUrl = ""
}
