package club.daltelio.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import club.daltelio.R
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.ToastUtils

/**
 * Opens this app's own store listing through the market scheme; with no store app installed,
 * startActivity throws and the user sees a toast instead.
 */
object MarketLauncher {
    fun openMarket(context: Context) {
        try {
            val uri = Uri.parse("market://details?id=" + context.packageName)

            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            XlogManager.logInfo("market_to", e.message)
            ToastUtils.showToast(context.resources.getString(R.string.prompt_have_no_market))
            e.printStackTrace()
        }

    }

}
