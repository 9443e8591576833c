/*
 * Redirects absolute URLs to a path under base when base is set, keeping host, port, path and
 * query.
 */
package com.evvolia.app.api

/**
 * The one setting that points every outside host the app calls somewhere else (tests and the start command set
 * it to the local stub server). Empty: the code's own URLs are used unchanged.
 */
object HostConfig {
    /** Base such as "http://127.0.0.1:8080"; the original host becomes the first path segment. */
    @JvmField
    var base: String = ""

    @JvmStatic
    fun url(original: String): String {
        if (base.isEmpty()) return original
        val match = Regex("^[a-zA-Z]+://([^/?#]+)(.*)$").find(original) ?: return original
        return base.trimEnd('/') + "/" + match.groupValues[1] + match.groupValues[2]
    }
}
