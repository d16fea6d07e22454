/*
 * Base for React Native modules, with helpers that find the activity owning a JavaScript page and
 * build response maps.
 */
package club.daltelio.rn.modules

import android.app.Activity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.reactnative.RootViewRegistry

abstract class ReactBaseModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    fun getTopActivity(tag: Int = 0): Activity? {
        // A tag of 0 or below, or a root view whose context is not a BaseActivity, falls back to
        // the static BaseActivity.activity.
        if (tag > 0) {

            val rootView = RootViewRegistry.findByTag(tag)
            if (rootView?.context is BaseActivity) {
                return rootView.context as BaseActivity
            }
        }
        return BaseActivity.activity
    }

    fun getRootTag(params: ReadableMap): Int {
        // A missing "rootTag" gives 0, which makes getTopActivity use its fallback.
        return if (params.hasKey("rootTag")) params.getInt("rootTag") else 0
    }

    fun getResponse(code: Int, message: String = ""): WritableMap {
        val response = Arguments.createMap()
        response.putInt("code", code)
        response.putString("message", message)
        return response
    }
}
