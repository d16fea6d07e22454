/*
 * Asks for the contacts read permission from the page's Activity and, once it is granted, loads
 * the contacts and returns them to the web page as JSON. A denial replies with buildResult(1, ...)
 * and a fixed message. A loading failure replies with status 1 and the loader's own message. Every
 * reply is sent from an asynchronous callback, never directly from handle.
 */
package club.daltelio.ui.web.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import club.daltelio.baselibrary.model.MyContacts
import club.daltelio.baselibrary.utils.ContactUtils
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class ContactsHandler : JsHandler<String> {

    @SuppressLint("CheckResult")
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        // RxPermissions needs an Activity, so the page's context is cast to one.
        val rxPermission = RxPermissions(baseView.context as Activity)
        rxPermission.request(Manifest.permission.READ_CONTACTS)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted) {
                        loadContacts(callback)
                    } else {
                        val rlt = buildResult(1, "权限异常")
                        callback?.onCallBack(rlt.toString())
                    }
                }
            })
    }

    private fun loadContacts(callback: CallBackFunction?) {
        ContactUtils.loadContacts(object : ContactUtils.ContactCallback {
            override fun onSuccess(list: ArrayList<MyContacts>) {
                // Gson turns the whole MyContacts list into a JSON array tree, added under "data"
                // as structured JSON rather than as a quoted string.
                val contacts = Gson().toJsonTree(list)
                val rlt = buildResult(0, "")
                rlt.add("data", contacts)
                callback?.onCallBack(rlt.toString())
            }

            override fun onError(message: String) {
                val rlt = buildResult(1, message)
                callback?.onCallBack(rlt.toString())
            }
        })
    }

}
