/*
 * Decides whether a link is the app's own from its scheme and host, comparing the host with the
 * API base URL's host and also running the NetworkUtils.isFromFactoryHost check.
 */
package club.daltelio.baselibrary.utils

import android.net.Uri
import club.daltelio.baselibrary.net.NetworkHelper

/**
 * Which web links belong to the app itself, so that their paths may open native pages.
 */
object UrlUtils {

    /**
     * True for http(s) links on the app's API host or on the app's own domain.
     */
    fun isWhitelisted(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        val scheme = uri.scheme
        if (scheme != "http" && scheme != "https") {
            return false
        }
        val host = uri.host ?: return false
        // The base URL is parsed on every call, so the current NetworkHelper.baseUrl is always
        // used. A host that differs only in letter case still matches.
        val appHost = Uri.parse(NetworkHelper.baseUrl).host
        return host.equals(appHost, ignoreCase = true) || NetworkUtils.isFromFactoryHost(uri.toString())
    }
}
