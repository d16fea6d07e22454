/*
 * Keeps a stack of visited web pages, each paired with its TraceInfo, so the top entry gives the
 * current page id and trace. pushPage stores a given trace; pushPageWithId derives a new trace
 * from the top entry. popPageByUrl unwinds the stack back to a url. A separate last-pushed trace
 * is the fallback when the stack is empty.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.ui.web.model.WebPageTraceInfo

import java.util.Stack

class WebTraceStack {

    private val pageStack = Stack<WebPageTraceInfo>()

    private var currentTraceInfo: TraceInfo? = null

    private var traceEnabled = true

    fun pushPage(url: String?, traceInfo: TraceInfo) {
        // A null url is ignored. Otherwise the trace is also kept as the fallback used while the
        // stack is empty.
        if (url != null) {
            currentTraceInfo = traceInfo
            val webViewPageTraceInfo = WebPageTraceInfo(url, traceInfo)

            pageStack.push(webViewPageTraceInfo)
        }
    }

    /**
     * A negative eventId is ignored.
     */
    fun pushPageWithId(url: String?, eventId: Int) {
        if (url != null && eventId >= 0) {
            var lastTraceInfo = currentTraceInfo

            // The new trace keeps the top entry's pageId, takes eventId, and uses the top entry's
            // url (or empty) and the new url. With an empty stack the fallback trace is reused
            // unchanged, and nothing is pushed if that is null too.
            if (!pageStack.isEmpty()) {
                lastTraceInfo = pageStack.peek().traceInfo
                lastTraceInfo = TraceInfo(lastTraceInfo.pageId, eventId, lastTraceInfo.url ?: "", url)
            }

            if (lastTraceInfo != null) {
                val webViewPageTraceInfo = WebPageTraceInfo(url, lastTraceInfo)

                pageStack.push(webViewPageTraceInfo)
            }
        }
    }

    fun popPageByUrl(url: String?) {
        if (url != null) {
            // Pops until the top entry's url matches. For example, stack [a, b, c] with url "b"
            // leaves [a, b]; a url not on the stack empties it.
            while (!pageStack.isEmpty() && url != pageStack.peek().url) {
                pageStack.pop()
            }
        }
    }

    private fun peekPage(): WebPageTraceInfo? {
        if (!pageStack.isEmpty()) {
            return pageStack.peek()
        }

        return null
    }

    /**
     * Returns the page id of the top page, or 0 when the stack is empty.
     */
    fun getCurrentPageId(): Int {
        val webViewPageTraceInfo = peekPage()

        if (webViewPageTraceInfo != null) {
            return webViewPageTraceInfo.traceInfo.pageId
        }

        return 0
    }

    fun getCurrentTraceInfo(): TraceInfo? {
        val webViewPageTraceInfo = peekPage()

        if (webViewPageTraceInfo != null && webViewPageTraceInfo.traceInfo != null) {
            return webViewPageTraceInfo.traceInfo
        }

        return currentTraceInfo

    }

}
