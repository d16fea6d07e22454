/*
 * Builds a debug settings screen whose switches and rows edit the API host, the tracking host,
 * debug mode, web cache and several stored flags. onPostInit wires every view, then loadSettings
 * fills them from NetworkHelper, DebugFlags and AppPrefs. Some toggles write through at once,
 * while host, tracking URL and web cache are only staged in the views or in webCacheEnabled. The
 * title's right button runs applyChanges, which writes any staged value that differs from the live
 * one. Results from child screens arrive in onActivityResult by request code and feed the same
 * views or the changed flag, which decides whether a relaunch is offered.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.DebugFlags
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.system.ConfirmDialog
import club.daltelio.system.UriRouter
import club.daltelio.ui.debug.presenter.HostPresenter
import club.daltelio.ui.debug.contract.HostContract
import club.daltelio.widget.CustomTitleLinearLayout

class DebugPanelActivity : BaseMVPActivity<HostContract.HostView>(), HostContract.HostPresenterContract {

    companion object

    /**
     * Set from HostSelectDialog.show in onPostInit and dismissed in onDestroy.
     */
    private var hostDialog: HostSelectDialog? = null

    /**
     * Set by any edit that needs a relaunch; applyChanges reads it to choose between the relaunch
     * dialog and the "no change" toast.
     */
    private var changed = false

    /**
     * Staged web cache choice; it reaches AppPrefs only in applyChanges, and only when it differs
     * from the stored value.
     */
    private var webCacheEnabled: Boolean = true

    override fun readIntentExtras() {
        super.readIntentExtras()

        // Runs only when the project-env cookie reads as null or empty; it writes an empty value
        // for it and flushes the cookie store.
        if (TextUtils.isEmpty(CookieHelper.getCookieValue("project-env"))) {
            CookieHelper.setCookie("project-env", "")
            CookieHelper.flushCookies()
        }
    }

    override fun createPresenter(): HostContract.HostView {
        return createHostPresenter()
    }

    fun createHostPresenter(): HostContract.HostView {
        return HostPresenter(this)
    }

    override fun onPostInit() {
        super.onPostInit()

        // The right-hand title view is the only path to applyChanges, so staged host, tracking URL
        // and web cache edits are lost if the user leaves another way.
        getCachedView<CustomTitleLinearLayout>(R.id.ctl_title).setRightView(R.layout.edit_introduce_save)

        getCachedView<CustomTitleLinearLayout>(R.id.ctl_title).setRightVisible(true)

        getCachedView<CustomTitleLinearLayout>(R.id.ctl_title).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }

            override fun onRightClicked() {
                super.onRightClicked()
                applyChanges()
            }
        })

        val httpsSwitch = getCachedView<Switch>(R.id.debug_panel_https)
        val baseUrl = Uri.parse(NetworkHelper.baseUrl)
        // The switch state is set before its listener is attached further down, so this does not
        // rewrite the host text.
        httpsSwitch.isChecked = baseUrl.scheme == "https"

        hostDialog = HostSelectDialog().show(this, object : HostSelectDialog.HostSelectCallback {
            override fun onSelectDefine() {
                val intent = Intent(this@DebugPanelActivity, InputContentActivity::class.java)
                intent.putExtra("title", "host")
                // The input screen gets a pattern accepting http, https or ftp URLs, with
                // case-insensitive schemes; its result returns as request 102 and goes through
                // applyHost.
                intent.putExtra("regex", "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$")
                intent.putExtra("content", getCachedView<TextView>(R.id.debug_panel_txt_host).text.toString())
                startActivityForResult(intent, 102)
            }

            override fun onHostSelected(selected: String) {
                // A preset picked in the dialog goes through the same applyHost path as typed
                // input.
                applyHost(selected)
            }

        })

        // debug mode
        getCachedView<Switch>(R.id.debug_panel_mode).setOnCheckedChangeListener(DebugModeListener)

        // https
        getCachedView<Switch>(R.id.debug_panel_https).setOnCheckedChangeListener { buttonView, isChecked ->
            val originalValue = Uri.parse(getCachedView<TextView>(R.id.debug_panel_txt_host).text.toString())
            val builder = originalValue.buildUpon()
            builder.scheme(if (isChecked) "https" else "http")
            getCachedView<TextView>(R.id.debug_panel_txt_host).text = builder.build().toString()
        }

        // web cache
        getCachedView<Switch>(R.id.debug_panel_web_cache).setOnCheckedChangeListener { buttonView, isChecked -> webCacheEnabled = isChecked }

        val newProducts = getCachedView<Switch>(R.id.debug_new_product)
        val appPrefs = AppPrefs.getInstance()

        val newProduct = appPrefs.newProduct
        newProducts.isChecked = newProduct

        // Unlike the host edits, this writes AppPrefs immediately and only marks that a relaunch
        // is wanted.
        getCachedView<Switch>(R.id.debug_new_product).setOnCheckedChangeListener { compoundButton, b ->
            changed = true
            AppPrefs.getInstance().newProduct = b
        }

        getCachedView<RelativeLayout>(R.id.debug_panel_rl_cookie).setOnClickListener {
            // A RESULT_OK from this screen, request 101, sets changed.
            startActivityForResult(Intent(this@DebugPanelActivity, CookieShowActivity::class.java), 101)
        }

        getCachedView<LinearLayout>(R.id.debug_panel_ly_host).setOnClickListener { hostDialog?.showHostDialog(this@DebugPanelActivity) }

        getCachedView<RelativeLayout>(R.id.debug_panel_rl_other_setting).setOnClickListener {
            // A RESULT_OK from this screen, request 103, sets changed.
            startActivityForResult(Intent(this@DebugPanelActivity, OtherSettingActivity::class.java), 103)
        }

        val cflogSwitch = getCachedView<Switch>(R.id.switch_cflog)
        // The stored state is applied before CflogSwitchListener is attached, so setting it does
        // not write the preference back.
        cflogSwitch.isChecked = AppPrefs.getInstance().isCflogState
        getCachedView<Switch>(R.id.switch_cflog).setOnCheckedChangeListener(CflogSwitchListener)

        val deviceSwitch = getCachedView<Switch>(R.id.switch_device_test_url)
        deviceSwitch.setOnCheckedChangeListener { _, isChecked ->
            getCachedView<TextView>(R.id.debug_panel_txt_devices_url).text = if (isChecked) "http://203.0.113.10/" else "http://track.shop.example/"
        }
        val trackUrl = NetworkHelper.trackUrl
        // The switch is checked when the live tracking URL is not the default. Because the
        // listener is already attached, this can overwrite the text, but loadSettings later resets
        // it to NetworkHelper.trackUrl.
        deviceSwitch.isChecked = trackUrl != "http://track.shop.example/"

        getCachedView<LinearLayout>(R.id.debug_panel_rl_devices_url).setOnClickListener {
            val intent = Intent(this@DebugPanelActivity, InputContentActivity::class.java)
            intent.putExtra("title", "track host")
            intent.putExtra("regex", "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$")
            intent.putExtra("content", getCachedView<TextView>(R.id.debug_panel_txt_devices_url).text.toString())
            // The result returns as request 104 and only replaces the displayed URL, which
            // syncDevicesUrl commits later.
            startActivityForResult(intent, 104)
        }

        applyStatusBarStyle()
        // Must run after the listeners above so that the live host and tracking URL are what end
        // up displayed.
        loadSettings()

        getCachedView<LinearLayout>(R.id.layout_rn_bridge).setOnClickListener {
            val text = getCachedView<EditText>(R.id.et_bridge).text.toString()
            // An empty field opens the BridgeTest page; any other text is used as the page name.
            val initialPage = if (TextUtils.isEmpty(text)) "BridgeTest" else text

            // The page name is appended to the query string unencoded.
            UriRouter.openUrl(context, "fromfactory://app.shop.example/native_rn?initialPage=$initialPage")
        }

        getCachedView<LinearLayout>(R.id.layout_restart_splash).setOnClickListener(SplashResetListener)
    }

    /**
     * Shows the stored cflog host and makes its row open an edit dialog; it also shows the
     * android_id cookie value.
     */
    private fun applyStatusBarStyle() {
        getCachedView<TextView>(R.id.tv_cflog_host).text = AppPrefs.getInstance().cflogHost
        getCachedView<LinearLayout>(R.id.layout_cflog_host).setOnClickListener {
            val editText = EditText(this@DebugPanelActivity)
            editText.setText(AppPrefs.getInstance().cflogHost)
            AlertDialog.Builder(this@DebugPanelActivity)
                    .setView(editText)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        val newValue = editText.text.toString()
                        // The label always shows the entry, but an empty entry is not saved, so
                        // the label and the stored host can differ until the screen is reopened.
                        getCachedView<TextView>(R.id.tv_cflog_host).text = newValue
                        if (newValue.isNotEmpty()) {
                            AppPrefs.getInstance().cflogHost = newValue
                        }
                    }
                    .show()
        }

        getCachedView<TextView>(R.id.tv_did).text = CookieHelper.getCookieValue("android_id")
    }


    /**
     * The switches whose listeners are attached by now receive the same values they already hold,
     * so their listeners write back unchanged state.
     */
    private fun loadSettings() {
        getCachedView<Switch>(R.id.debug_panel_mode).isChecked = DebugFlags.debugEnabled
        webCacheEnabled = AppPrefs.getInstance().isWebCacheEnabled
        getCachedView<Switch>(R.id.debug_panel_web_cache).isChecked = webCacheEnabled
        getCachedView<TextView>(R.id.debug_panel_txt_host).text = NetworkHelper.baseUrl
        getCachedView<TextView>(R.id.debug_panel_txt_devices_url).text = NetworkHelper.trackUrl
    }

    /**
     * Compares the displayed host with the live base URL. On a difference it switches
     * NetworkHelper and the stored host, copies every cookie onto the new host and flushes. It
     * then blocks the calling thread for 500 ms.
     */
    private fun syncHostToPrefs() {
        val host = getCachedView<TextView>(R.id.debug_panel_txt_host).text.toString()
        // Cookies are read before baseUrl changes, so the set copied onto the new host is the one
        // that existed before the switch.
        val allCookies = CookieHelper.getAllCookies()

        if (NetworkHelper.baseUrl != host) {
            changed = true

            NetworkHelper.baseUrl = host
            AppPrefs.getInstance().setChangeHost(host)

            CookieHelper.setCookies(host, allCookies)
            CookieHelper.flushCookies()

            Thread.sleep(500)

        }
    }

    /**
     * 同步统计地址
     */
    private fun syncDevicesUrl() {
        // Commits the displayed tracking URL to NetworkHelper and AppPrefs only when it differs
        // from the live one.
        val trackUrl = getCachedView<TextView>(R.id.debug_panel_txt_devices_url).text.toString()

        if (NetworkHelper.trackUrl != trackUrl) {
            changed = true

            NetworkHelper.trackUrl = trackUrl

            AppPrefs.getInstance().setTrackHost(trackUrl)
        }
    }

    /**
     * 更新changes，并判断是否需要重启
     */
    private fun applyChanges() {
        // Checks web cache, then host, then tracking URL, and each can set changed. Any earlier
        // immediate edit or child-screen result already counts, so the dialog can appear even when
        // none of these three differ.
        val appPrefs = AppPrefs.getInstance()

        if (webCacheEnabled != appPrefs.isWebCacheEnabled) {
            changed = true
            AppPrefs.getInstance().setWebCacheEnabled(webCacheEnabled)
        }

        syncHostToPrefs()
        syncDevicesUrl()

        if (changed) {
            ConfirmDialog.showConfirmDialog(this, "是否重启App(host切换必须重启生效)",
                    "Yes", "No", object : ConfirmDialog.Callback2 {
                override fun onConfirm() {
                    ToastUtils.showToast("稍后自动重启App")

                    // Both dialog buttons close the screen; only confirm relaunches, after the
                    // settings above are already written.
                    clearCache()

                    finish()
                }

                override fun onCancel() {
                    finish()
                }
            })
        } else {
            // With nothing changed, the screen stays open.
            ToastUtils.showToast("no change")
        }
    }

    private fun clearCache() {
        // Relaunches the whole app; nothing is cleared here directly.
        com.blankj.utilcode.util.AppUtils.relaunchApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed child results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                103 -> changed = true
                // A missing content extra reaches applyHost as null and shows the failure toast.
                102 -> applyHost(data?.getStringExtra("content"))
                104 -> {
                    val url = data?.getStringExtra("content")
                    // A null result leaves the displayed tracking URL unchanged.
                    if (url != null) {
                        getCachedView<TextView>(R.id.debug_panel_txt_devices_url).text = url
                    }
                }
                101 -> changed = true
            }
        }
    }

    private fun applyHost(host: String?) {
        if (StringUtils.isNotEmpty(host)) {
            if (host!!.startsWith("http")) {
                getCachedView<TextView>(R.id.debug_panel_txt_host).text = host
            } else {
                getCachedView<TextView>(R.id.debug_panel_txt_host).text = (if (getCachedView<Switch>(R.id.debug_panel_https).isChecked)
                    "https://"
                else
                    "http://") + host
            }
        } else {
            ToastUtils.showToast("alter failed")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back closes the screen without committing staged edits, the same as the title's back
            // button.
            KeyEvent.KEYCODE_BACK -> {
                finish()
                false
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host dialog is dismissed after the base class has handled destruction.
        hostDialog?.dismissHostDialog(this)
    }

    private object SplashResetListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Clears the stored splash response and marks the next start as a first install, so
            // the splash flow runs again.
            AppPrefs.getInstance().splashAdsLocalResponse = ""
            AppPrefs.getInstance().isFirstInstall = true
            ToastUtils.showToast("设置成功")
        }
    }

    private object DebugModeListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Debug mode takes effect at once in both the runtime flag and the preference; it is
            // not staged and does not set changed.
            DebugFlags.debugEnabled = isChecked
            AppPrefs.getInstance().setDebugState(isChecked)
        }
    }

    private object CflogSwitchListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val appPrefs = AppPrefs.getInstance()

            // Written at once and does not set changed, so it alone never triggers the relaunch
            // dialog.
            appPrefs.isCflogState = isChecked
        }
    }

    /*************
     * in Gen
     */

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_pannel
    }

    private var viewCache9 : HashMap<Int, View?>? = null
    /**
     * Looks each id up with findViewById once and caches it in a lazily created map. A null lookup
     * is not kept, so it is retried next time. The cast to T is unchecked, and a wrong type fails
     * at the caller.
     */
    fun <T : View> getCachedView(id: Int): T {
        if (viewCache9 == null) {
            viewCache9 = HashMap()
        }
        var view = viewCache9!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache9!![id] = view
        }
        return view as T
    }

    fun clearViewCache() {
        // After clearing, each id is looked up again on its next use.
        if (viewCache9 != null) {
            viewCache9!!.clear()
        }
    }

}
