/*
 * Shows a device report once the READ_PHONE_STATE request has been answered. onPostInit asks
 * through RxPermissions and, for each result, granted or denied, fills device_info_txt from
 * DeviceInfoUtils.getDeviceReport. Errors are swallowed.
 */
package club.daltelio.ui.debug

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.DeviceInfoUtils
import club.daltelio.baselibrary.view.BaseActivity
import io.reactivex.functions.Consumer

class DeviceInfoActivity : BaseActivity() {

    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()

        val context = getContext() as Activity



        // The report is written whether or not the permission was granted, since the Permission
        // value is never inspected.
        com.tbruyelle.rxpermissions2.RxPermissions(context)
                .requestEach(Manifest.permission.READ_PHONE_STATE)
                .subscribe(Consumer<com.tbruyelle.rxpermissions2.Permission> { getCachedView<TextView>(R.id.device_info_txt).text = DeviceInfoUtils.getDeviceReport(this@DeviceInfoActivity) },
                        Consumer<Throwable> { })
    }


    /***********
     * in Gen
     */

    override fun getLayoutId(): Int {
        return R.layout.activity_device_info
    }

    private var viewCache10 : HashMap<Int, View?>? = null
    /**
     * Caches views by id the same way as the debug panel: null lookups are retried and the cast is
     * unchecked.
     */
    fun <T : View> getCachedView(id: Int): T {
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

    fun clearViewCache() {
        if (viewCache10 != null) {
            viewCache10!!.clear()
        }
    }


}
