/*
 * Generic launcher for fromfactory /native_rn URLs. The initialPage query parameter names the
 * screen, and every query parameter becomes a flat string entry of initialProperties.
 * openType=modal switches to RNTransparentActivity with a transparent flag. Otherwise, animType
 * picks the enter transition when the launch comes from an Activity.
 */
package club.daltelio.router2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.R
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity
import club.daltelio.reactnative.RNTransparentActivity

object NativeRnHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (url.scheme != "fromfactory" || path != "/native_rn") {
            return false
        }

        val openType = url.getQueryParameter("openType") ?: "default"
        val animType = url.getQueryParameter("animType") ?: "right"
        val initialPage = url.getQueryParameter("initialPage") ?: ""
        val paramKeys = url.queryParameterNames

        // A missing or empty initialPage returns false, leaving the URL unhandled.
        if (initialPage == "") {
            return false
        }

        val props = Bundle()
        // initialPage, openType and animType are copied into the props as well.
        paramKeys.forEach {
            props.putString(it, url.getQueryParameter(it))
        }

        val intent = Intent(context, RNActivity::class.java)
        intent.putExtra("initialProperties", props)
        intent.putExtra("initialPage", initialPage)

        if (openType == "modal") {
            intent.putExtra("transparent", true)
            intent.setClass(context, RNTransparentActivity::class.java)
        }

        val fromActivity = context is Activity
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and such
        // launches get no custom transition.
        if (!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

        if (openType != "modal" && fromActivity) {
            // An unknown animType leaves the system default transition. A missing animType
            // defaults to "right", which slides in from the right.
            when (animType) {
                "fade" -> (context as Activity).overridePendingTransition(R.anim.base_fade, R.anim.base_slide_no_change)
                "left" -> (context as Activity).overridePendingTransition(R.anim.base_slide_from_left, R.anim.base_slide_no_change)
                "right" -> (context as Activity).overridePendingTransition(R.anim.base_slide_from_right, R.anim.base_slide_no_change)
                "top" -> (context as Activity).overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
                "bottom" -> (context as Activity).overridePendingTransition(R.anim.base_slide_to_bottom, R.anim.base_slide_no_change)
            }
        }

        return true
    }
}
