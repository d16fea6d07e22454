/*
 * Opens a React Native screen at a page's request and relays its outcome. handle decodes the
 * argument into a map, starts RNActivity with initialPage and optional properties, and replies
 * through the stored callback when that activity returns.
 */
package club.daltelio.ui.web.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.reactnative.RNActivity
import com.facebook.react.bridge.Arguments
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.google.gson.JsonParser

class RnPageLauncher : JsHandler<String> {
    /**
     * Replaced on every handle call; the reply reads this field when the result arrives.
     */
    private var callback: CallBackFunction? = null

    @SuppressLint("CheckResult")
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {

        this.callback = callback
        val gson = Gson()
        // A null argument decodes to null and returns with no reply; Gson decodes JSON numbers in
        // this map as Double.
        val json: Map<String, Any> = gson.fromJson<Map<String, Any>?>(data, MapTypeToken().type) ?: return
        val initialPage = json["initialPage"] as? String
        if (initialPage != null) {
            val intent = Intent(baseView.context, RNActivity::class.java)
            intent.putExtra("initialPage", initialPage)
            if (json.containsKey("initialProperties")) {
                // The whole map, initialPage included, is converted to extras, not just
                // initialProperties.
                val rnMap = Arguments.makeNativeMap(json)
                val bundle = Arguments.toBundle(rnMap)
                intent.putExtras(bundle)
            }

            ActivityResultLauncher(baseView.context as BaseActivity).startForResult(intent, 99).subscribe(
                    { info ->
                        if (info.resultCode == Activity.RESULT_OK) {
                            val json = buildResult(0, "")
                            val ret = info.data?.getStringExtra("data")
                            if (ret != null) {
                                json.add("data", JsonParser().parse(ret))
                            }
                            this.callback?.onCallBack(json.toString())
                        } else {
                            val json = buildResult(1, "")
                            this.callback?.onCallBack(json.toString())
                        }
                    },
                    { throwable ->
                        XlogManager.logInfo("rn_excute", throwable.message)
                        val json = buildResult(1, "")
                        this.callback?.onCallBack(json.toString())

                    })
        }
    }
}
