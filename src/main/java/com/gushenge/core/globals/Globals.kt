/*
 * Intent extra keys, plus the mutable session state (token, member id, language) that requests and
 * screens read.
 */
package com.gushenge.core.globals

import java.util.Locale

object GlobalKeys {
    const val TYPE = "type"
    const val ID = "id"
    const val URL = "url"
    const val TITLE = "title"
}

object UserInfo {
    var token = ""
    var memberId = ""
    /**
     * Starts as the device locale's language code, for example "en", and is appended to request
     * URLs.
     */
    var language: String = Locale.getDefault().language
}
