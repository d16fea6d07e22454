/*
 * A shared observer list that released FFWebView instances are dispatched to.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.observer.ObserverList

object WebViewPool : ObserverList<FFWebView>()
