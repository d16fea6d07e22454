package club.daltelio.baselibrary.statistic

interface PageLoadListener {
  fun onNetworkStart()
  fun onNetworkEnd()
  fun onWebViewStart()
  fun onWebViewEnd()
  /**
   * The render start may already be set by onNetworkEnd.
   */
  fun onRenderStart()
  /**
   * 触发上报
   */
  fun onRenderEnd()

  /**
   * Sends the page-load timings gathered so far.
   */
  fun report()
}
