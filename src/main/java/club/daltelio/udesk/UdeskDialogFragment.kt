/*
 * Dialog fragment anchored to the bottom of the screen that hosts an FFWebView loading the Udesk
 * page. The web view is created in initListeners and destroyed in onDestroyView. The given
 * OrderMessageListener goes to the page's JS handler so that page events can reach it.
 */
package club.daltelio.udesk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.ext.dip
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.ui.web.FFWebView
import club.daltelio.ui.web.WebJsHandler
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import kotlinx.android.synthetic.main.fragment_udesk_container.*

@SuppressLint("ValidFragment")
class UdeskDialogFragment(private val listener: OrderMessageListener? = null) : BaseFragment() {
    // lateinit: any access before initListeners has run throws.
    lateinit var webView: FFWebView //use WebView to load url address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.UdeskContainer)

    }

    override fun initListeners() {
        super.initListeners()

        dialog.window?.let {
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Full width, fixed at 487 dp tall.
            lp.height = dip(487)
            it.attributes = lp
        }

        webView = FFWebView(context)
        // Index 0 puts the web view beneath the layout's other children, such as the close button
        // and progress bar.
        rootLayout.addView(webView as View, 0)

        dialog?.window?.setGravity(Gravity.BOTTOM)

        val jsHandler: WebJsHandler = object : WebJsHandler(listener) {
            override fun onPauseHost() {
                super.onPauseHost()
                // Hides the loading indicator when the page pauses the host.
                progressBar.visibility = View.GONE
            }
        }

        iv_close.setOnClickListener { dismissAllowingStateLoss() }
        webView.setJsInterface(jsHandler)
        webView.loadUrl(getUdeskPageUrl())
        webView.webViewClient = BridgeWebViewClient(webView)
    }

    override fun onDestroyView() {
        // Detaches the web view from the layout before destroying it.
        rootLayout.removeAllViews()

        webView.destroy()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_udesk_container

    override fun getPageUrl(): String? = getUdeskPageUrl()

}
