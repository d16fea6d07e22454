/*
 * Wires named JavaScript bridge calls from an FFWebView to native work. The init block registers
 * one handler per call name, and most handlers wrap their work in a Runnable posted through
 * TaskRunner, so the handler itself returns right away. The posted work mostly forwards the raw
 * payload string, and often the CallBackFunction for a later reply, to the matching WebJsHandler
 * method. A few handlers first parse JSON or numbers and record failures in XlogManager plus
 * Crashlytics or ExceptionReporter. Four call names go to shared singleton handlers that write
 * AppPrefs, notify Adjust or post to EventBus.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.analytics.ExceptionReporter
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.udesk.OrderMessage
import club.daltelio.ui.web.model.PaymentInfo

import com.crashlytics.android.Crashlytics
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.google.gson.JsonParser

/**
 * Registers the JS bridge handlers of the web view; each call is posted through
 * [TaskRunner] and forwarded to [callback] when one is set.
 */
internal class WebBridge(private val webView: FFWebView, private val callback: WebJsHandler?) {

    /**
     * Registration happens once, at construction. Each string is the exact name the page's script
     * calls, so a name changed here must also change in the page script.
     */
    init {
        webView.apply {
            // This is the handler shape used below: the lambda receives the payload and a reply
            // function, builds a Runnable and posts it. The WebJsHandler call then runs later
            // through TaskRunner, not inside the bridge dispatch, and when callback is null it
            // reaches no host method.
            registerHandler("selectCountry", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.openCountrySelector()
                })
            })
            registerHandler("selectLanguage", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.openLanguageSelection()
                })
            })
            // errorReload and goBack map onto the host's onStart and onStop; the payload is not
            // passed on.
            registerHandler("errorReload", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.onStart()
                })
            })
            registerHandler("goBack", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.onStop()
                })
            })
            // The payload is expected to be a JSON object such as
            // {"url":"/home","config":{"a":1}}. That gives logEvent the array ["/home",
            // "{\"a\":1}"], with the config object re-serialized to a string.
            registerHandler("url_changed", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    try {
                        val rootObject = JsonParser().parse(s).asJsonObject
                        val url = rootObject.get("url").asString
                        val storage = rootObject.get("config").asJsonObject.toString()
                        callback?.logEvent(arrayOf(url, storage))
                    } catch (e: Exception) {
                        // This is reached on malformed JSON, a missing url or config key (Gson get
                        // returns null), or a config that is not an object. The raw payload is
                        // appended to the message so the bad input shows in the log, and logEvent
                        // is skipped.
                        XlogManager.logInfo("url_changed", e.message + s)
                        Crashlytics.logException(e)
                    }
                })
            })
            // fb_logout, login_succeed and backToHome carry no data to the host; each only
            // triggers one host action when the page signals it.
            registerHandler("fb_logout", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.logoutUser()
                })
            })
            registerHandler("login_succeed", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.onDestroyHost()
                })
            })
            registerHandler("backToHome", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.openLoginAndFinish()
                })
            })
            registerHandler("show_loading", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    try {
                        // toBoolean is true only for "true" in any letter case. The values "1",
                        // "yes", an empty string or null all give false, so the page must send the
                        // literal word.
                        callback?.onVisibilityChanged(s.toBoolean())
                    } catch (e: Exception) {
                        XlogManager.logInfo("show_loading", e.message + s)
                        Crashlytics.logException(e)
                    }
                })
            })

            // change_gender and set_local_storage use shared singleton handlers that post their
            // own tasks and never touch callback, so they take effect even when callback is null.
            registerHandler("change_gender", ChangeGenderHandler)

            registerHandler("set_local_storage", SetLocalStorageHandler)

            // The share calls forward the reply function together with the payload, so the host
            // method holds the means to answer the page later.
            registerHandler("share_facebook", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.shareFacebook(data, function)
                })
            })
            registerHandler("share_messenger", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.shareMessenger(data, function)
                })
            })
            registerHandler("share_whatsapp", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.shareWhatsapp(data, function)
                })
            })
            registerHandler("report_event", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.reportEvent(data, function)
                })
            })
            registerHandler("show_toast", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.showToast(data)
                })
            })
            // goToScore and goSettingPage only trigger host navigation; neither the payload nor
            // the reply function is passed on.
            registerHandler("goToScore", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.openMarket()
                })
            })
            // These two notification calls hand only the reply function to the host, so any result
            // the page receives comes back through it.
            registerHandler("isNotificationEnabled", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.handleLegacyCall(function)
                })
            })
            registerHandler("requestNotificationPermission", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.handleSuperCall(function)
                })
            })
            registerHandler("goSettingPage", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.openAppSettings()
                })
            })

            registerHandler("open_payment", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    try {
                        // The JsonUtils mapping to PaymentInfo and the openPayment call both sit
                        // inside the try. An exception from either is logged and reported with the
                        // raw data as context, instead of escaping the posted task.
                        val paymentInfo = JsonUtils.getInstance().fromJsonClass(data, PaymentInfo::class.java)
                        callback?.openPayment(paymentInfo)
                    } catch (e: Exception) {
                        XlogManager.logInfo("open_payment", e.message + data)
                        // When the exception has no message, e.toString() supplies the reason, so
                        // the report still names the exception class.
                        ExceptionReporter.reportFormattedException("open payment failed", e.message
                                ?: e.toString(), data)
                    }
                })
            })

            registerHandler("isGooglePayReady", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    try {
                        // Only the host method is guarded here: an exception it throws
                        // synchronously is caught. Both Google Pay calls report under the title
                        // "google pay failed", so the XlogManager tag is what tells them apart.
                        callback?.isGooglePayReady(data, function)
                    } catch (e: Exception) {
                        XlogManager.logInfo("isGooglePayReady", e.message + data)
                        ExceptionReporter.reportFormattedException("google pay failed", e.message
                                ?: e.toString(), data)
                    }
                })
            })

            registerHandler("triggerGooglePay", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    try {
                        callback?.triggerGooglePay(data, function)
                    } catch (e: Exception) {
                        XlogManager.logInfo("triggerGooglePay", e.message + data)
                        ExceptionReporter.reportFormattedException("google pay failed", e.message
                                ?: e.toString(), data)
                    }
                })
            })
            registerHandler("change_cart_num", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    try {
                        callback?.sendEventAndRespond(function)
                    } catch (e: Exception) {
                        // Unlike the other guarded handlers, this log line carries only the
                        // exception message, not the payload.
                        XlogManager.logInfo("change_cart_num", e.message)
                        Crashlytics.logException(e)
                    }
                })
            })
            registerHandler("login", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.handleLogin(data, function)
                })
            })
            registerHandler("close_webview_page", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.finishHost()
                })
            })

            // adjust_open_url goes to the singleton AdjustOpenUrlHandler, which forwards the URL
            // to Adjust in its own posted task without involving callback.
            registerHandler("adjust_open_url", AdjustOpenUrlHandler)

            registerHandler("getLocation", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    try {
                        // The payload must be a plain integer string: "3000" becomes 3000. Values
                        // such as "3000.5", "abc" or null throw inside the try and are logged with
                        // the payload, and the host is not called.
                        callback?.handleIndexedRequest(data.toInt(), function)
                    } catch (e: Exception) {
                        XlogManager.logInfo("getLocation", e.message + data)
                        Crashlytics.logException(e)
                    }
                })
            })
            registerHandler("requestLocation", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    try {
                        // This uses the same host method as getLocation, but the integer comes
                        // from a JSON object: {"timeout":5000} passes 5000. A missing timeout key
                        // makes get return null, the chained call throws, and control ends in the
                        // catch.
                        val timeout = JsonParser().parse(data).asJsonObject
                                .get("timeout").asInt
                        callback?.handleIndexedRequest(timeout, function)
                    } catch (e: Exception) {
                        XlogManager.logInfo("requestLocation", e.message + data)
                        Crashlytics.logException(e)
                    }
                })
            })
            registerHandler("add_event", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.addEvent(data, function)
                })
            })
            // The image and avatar calls forward the payload and reply function unchanged, leaving
            // all media work and the answer to the host.
            registerHandler("getAlbumImages", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getAlbumImages(data, function)
                })
            })
            // onRenderStart drives onResumeHost and onRenderFinish drives onPauseHost. Each is
            // posted separately, so they run in the order the page sends them, as far as
            // TaskRunner keeps posting order.
            registerHandler("onRenderStart", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable {
                    callback?.onResumeHost()
                })
            })
            registerHandler("onRenderFinish", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable { callback?.onPauseHost() })
            })
            // register_pageid and track_event take no reply function; the page string is all they
            // forward.
            registerHandler("register_pageid", BridgeHandler { s, _ ->
                TaskRunner.post(Runnable { callback?.onTitleUpdate(s) })
            })
            registerHandler("track_event", BridgeHandler { s, _ ->
                TaskRunner.post(Runnable { callback?.sendPushEvent(s) })
            })
            // The reply function is forwarded with the payload, so any encrypted result the page
            // sees has to come back through bridgeCallback.
            registerHandler("encrypt", BridgeHandler { s, bridgeCallback ->
                TaskRunner.post(Runnable { callback?.encrypt(s, bridgeCallback) })
            })
            registerHandler("downloadImage", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.downloadImage(data, function)
                })
            })
            registerHandler("getImageFromCamera", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getImageFromCamera(data, function)
                })
            })
            registerHandler("uploadAvatar", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.uploadAvatar(data, function)
                })
            })

            // native_rn forwards the raw payload untouched; any parsing of its format happens in
            // the host.
            registerHandler("native_rn", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.handleNativeRn(data, function)
                })
            })
            // setCache and getCache are separate posts. A getCache sent right after a setCache
            // runs after it only if TaskRunner keeps posting order.
            registerHandler("setCache", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.setCache(data, function)
                })
            })
            registerHandler("getCache", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getCache(data, function)
                })
            })
            // getStatusBarHeight and openBrowser forward the reply function as well, so a value or
            // status can be returned to the page.
            registerHandler("getStatusBarHeight", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getStatusBarHeight(data, function)
                })
            })
            registerHandler("openBrowser", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.openBrowser(data, function)
                })
            })
            registerHandler("securityCheck", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.securityCheck(data, function)
                })
            })

            // The token calls forward the reply function, so the token can be returned to the page
            // after the host obtains it.
            registerHandler("getFacebookToken", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getFacebookToken(data, function)
                })
            })
            registerHandler("getGoogleToken", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getGoogleToken(data, function)
                })
            })
            // The payload is parsed right away on the calling thread, before the task is posted.
            // A payload that does not parse gives null (JsonUtils logs it) and nothing is posted.
            // Only the parsed object crosses into the posted runnable.
            registerHandler("sendUdeskMessage", BridgeHandler { data, _ ->
                val orderMessage = JsonUtils.getInstance().fromJsonClass(data, OrderMessage::class.java)
                        ?: return@BridgeHandler
                // Whenever this runs, orderMessage is non-null, because the early return above has
                // already handled the failed parse.
                TaskRunner.post(Runnable {
                    callback?.onOrderMessage(orderMessage)
                })
            })
            // Any payload leads to disableLongClick; the value the page sends is not examined.
            registerHandler("setPasteAvailable", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.disableLongClick()
                })
            })
            // sendAddressBook, getLastLoginInfo, logout and getUdeskInfo forward only the reply
            // function, so the host produces each result without input from the page.
            registerHandler("sendAddressBook", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.sendAddressBook(function)
                })
            })
            // The payload is forwarded as is, and the reply function carries the host's answer
            // back to the page.
            registerHandler("getPackageIsExist", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getPackageIsExist(data, function)
                })
            })
            // onCaptchaVerified uses the singleton that posts a LoginPlaceholder straight to
            // EventBus. It is the only registration here that never posts through TaskRunner.
            registerHandler("onCaptchaVerified", CaptchaVerifiedHandler)
            registerHandler("getLastLoginInfo", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getLastLoginInfo(function)
                })
            })
            registerHandler("logout", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.logout(function)
                })
            })
            registerHandler("getUdeskInfo", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.getUdeskInfo(function)
                })
            })

            // share_twitter and share_snapchat follow the same payload-plus-reply pattern as the
            // share calls registered earlier.
            registerHandler("share_twitter", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.shareTwitter(data, function)
                })
            })
            registerHandler("share_snapchat", BridgeHandler { data, function ->
                TaskRunner.post(Runnable {
                    callback?.shareSnapchat(data, function)
                })
            })
        }
    }
}
