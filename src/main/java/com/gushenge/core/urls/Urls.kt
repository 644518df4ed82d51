/*
 * Server base addresses. Both are empty until assigned, and requests append their query to
 * baseUrl.
 */
package com.gushenge.core.urls

object Urls {
    var baseUrl = ""
    var appBaseUrl = ""
}
