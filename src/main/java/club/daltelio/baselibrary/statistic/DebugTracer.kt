/*
 * Collects page-load and start/end timestamps and sends each set as a "performance" event through
 * StatEventManager.recordEvent. ViewTracker is fed by the chained markNativeStart/markNativeEnd
 * calls and by the PageLoadListener callbacks, and onRenderEnd triggers its report. Any timestamp
 * that was never set stays at -1. Before sending, a network or webview pair is dropped unless both
 * of its ends were recorded. PerformanceTimer reports once on every setEndTime call, and the log
 * method has an empty body, so its calls do nothing.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.view.TracedPage
import java.util.Hashtable

class DebugTracer {

  private fun log(s: String) {
  }

  class ViewTracker(private val baseView: TracedPage) : PageLoadListener {
    private var nativeStart = -1L
    private var nativeEnd = -1L
    private var networkStart = -1L
    private var networkEnd = -1L
    private var webViewStart = -1L
    private var webViewEnd = -1L
    private var renderStart = -1L
    private var renderEnd = -1L

    fun markNativeStart(): ViewTracker {
      nativeStart = System.currentTimeMillis()
      return this
    }

    fun markNativeEnd(): ViewTracker {
      nativeEnd = System.currentTimeMillis()
      return this
    }

    override fun onNetworkStart() {
      networkStart = System.currentTimeMillis()
    }

    override fun onNetworkEnd() {
      networkEnd = System.currentTimeMillis()
      // If render has not started when the network finishes, render time is counted from the
      // network end. A later onRenderStart overwrites that value.
      if (renderStart == -1L) {
        renderStart = networkEnd
      }
    }

    override fun onWebViewStart() {
      webViewStart = System.currentTimeMillis()
    }

    override fun onWebViewEnd() {
      webViewEnd = System.currentTimeMillis()
    }

    override fun onRenderStart() {
      renderStart = System.currentTimeMillis()
    }

    override fun onRenderEnd() {
      renderEnd = System.currentTimeMillis()
      report()
    }

    /**
     * This flag is set only after the page-id check passes, so a report made while the id is 0
     * sends nothing and can be tried again later.
     */
    private var reported = false

    override fun report() {
      if (reported) return
      if (baseView.getPageId() == 0) return

      reported = true
      val attributes: Hashtable<String, Any> = Hashtable()
      attributes["et"] = "performance"
      // For example, page id 42 gives "1.42".
      attributes["mid"] = "1." + baseView.getPageId()
      attributes["native_start_time"] = nativeStart
      attributes["native_end_time"] = nativeEnd
      attributes["network_start_time"] = networkStart
      attributes["network_end_time"] = networkEnd
      attributes["webview_start_time"] = webViewStart
      attributes["webview_end_time"] = webViewEnd
      attributes["page_render_start_time"] = renderStart
      attributes["page_render_end_time"] = renderEnd

      // The first two checks drop pairs that were never touched. The next two drop pairs with only
      // one end set, for example networkStart=1000 with networkEnd=-1.
      if (networkStart == -1L && networkEnd == -1L) {
        removeNetworkTimes(attributes)
      }

      if (webViewStart == -1L && webViewEnd == -1L) {
        removeWebViewTimes(attributes)
      }

      if ((networkStart == -1L && networkEnd > -1) || (networkStart > -1 && networkEnd == -1L)) {
        removeNetworkTimes(attributes)
      }

      if ((webViewStart == -1L && webViewEnd > -1) || (webViewStart > -1 && webViewEnd == -1L)) {
        removeWebViewTimes(attributes)
      }

      // The render end is kept even when it is still -1, which happens if report is called before
      // onRenderEnd.
      if (renderStart == -1L) attributes.remove("page_render_start_time")

      StatEventManager.recordEvent(attributes, baseView)
    }

    private fun removeNetworkTimes(attributes: Hashtable<String, Any>) {
      attributes.remove("network_start_time")
      attributes.remove("network_end_time")
    }

    private fun removeWebViewTimes(attributes: Hashtable<String, Any>) {
      attributes.remove("webview_start_time")
      attributes.remove("webview_end_time")
    }
  }

  class PerformanceTimer {

    private var startTime = -1L
    private var endTime = -1L

    /**
     * The default time is read at call time. Returning this lets setEndTime be chained later.
     */
    fun setStartTime(time: Long = System.currentTimeMillis()): PerformanceTimer {
      DebugTracer().log("setStartTime")
      startTime = time
      return this
    }

    /**
     * Each call sends a new event. If setStartTime was never called, start_time goes out as -1.
     */
    fun setEndTime(time: Long = System.currentTimeMillis()) {
      DebugTracer().log("setEndTime")
      endTime = time
      report()
    }

    private fun report() {
      val attributes: MutableMap<String, Any> = Hashtable()
      attributes["et"] = "performance"
      attributes["mid"] = "1"
      attributes["start_time"] = startTime
      attributes["end_time"] = endTime
      StatEventManager.recordEvent(attributes)
    }
  }
}
