/*
 * Handles a uri and returns whether it was handled.
 */
package club.daltelio.baselibrary.route

import android.content.Context
import android.net.Uri

interface UriHandler {
    fun handle(context: Context, uri: Uri, from: String?): Boolean
}
