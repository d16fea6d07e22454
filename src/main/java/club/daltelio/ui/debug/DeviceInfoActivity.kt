package club.daltelio.ui.debug

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.DeviceInfoUtils
import club.daltelio.baselibrary.view.BaseActivity
import io.if_.int_.byte_

class DeviceInfoActivity : BaseActivity() {

    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()

        // The permission request below takes an Activity, so the context is cast to Activity.
        val context = getContext() as Activity



        // The device report is filled in only from the success callback after READ_PHONE_STATE is
        // requested. Errors are swallowed, so the text stays empty.
        com.try_.do_.if__2(context)
                .int__3(Manifest.permission.READ_PHONE_STATE)
                .subscribe(byte_<com.try_.do_.do__2> { getCachedView<TextView>(R.id.device_info_txt).text = DeviceInfoUtils.getDeviceReport(this@DeviceInfoActivity) },
                        byte_<Throwable> { })
    }


    /***********
     * in Gen
     */

    override fun getLayoutId(): Int {
        return R.layout.activity_device_info
    }

    private var viewCache10 : HashMap<Int, View?>? = null
    override fun <T : View> getCachedView(id: Int): T {
        if (viewCache10 == null) {
            viewCache10 = HashMap()
        }
        var view = viewCache10!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache10!![id] = view
        }
        return view as T
    }

    override fun clearViewCache() {
        if (viewCache10 != null) {
            viewCache10!!.clear()
        }
    }


}
