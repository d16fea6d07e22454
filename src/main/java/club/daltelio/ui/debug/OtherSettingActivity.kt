/*
 * Debug settings screen whose onPostInit wires each row of the layout to a handler that flips a
 * stored setting, shows a dialog, or deletes files. Settings live in BundleStorage, AppPrefs and
 * the SpHelper item preferences, and most changes are written the moment they are made. The
 * latitude and longitude fields are the exception: they are written only when the title's right
 * button is tapped. The three log rows read JSON arrays from cache files and clear them through
 * the Delete listener objects, which target the same file names. Choosing an RN environment stores
 * it and then restarts the process through RestartAppRunnable.
 */
package club.daltelio.ui.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.DateUtils
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.SpHelper
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.VectorCompatTextView
import club.daltelio.rn.update.BundleStorage
import club.daltelio.system.ConfirmDialog
import club.daltelio.system.FileUtils
import club.daltelio.system.StoragePaths
import club.daltelio.ui.debug.contract.DebugContract
import club.daltelio.ui.debug.presenter.DebugPresenter
import club.daltelio.widget.CustomTitleLinearLayout
import club.daltelio.widget.IconFontTextView

import java.io.File
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

class OtherSettingActivity : BaseMVPActivity<DebugContract.DebugView>(), DebugContract.DebugPresenterContract {
    /**
     * Set only when the full data clear is confirmed; saveLocationAndFinish reads it to decide
     * whether to set RESULT_OK, otherwise no result is set at all.
     */
    private var changed: Boolean = false
    /**
     * The presenter is a DebugPresenter bound to this activity, built through newPresenter.
     */
    override fun createPresenter(): DebugContract.DebugView {
        return newPresenter()
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        // If the layout has no title bar, this returns before any row gets a listener, so none of
        // the rows respond and the version label stays unfilled.
        if (findViewById<CustomTitleLinearLayout>(R.id.other_setting_ctl_title) == null) {
            return
        }
        findViewById<CustomTitleLinearLayout>(R.id.other_setting_ctl_title)!!.setRightView(R.layout.edit_introduce_save)
        findViewById<CustomTitleLinearLayout>(R.id.other_setting_ctl_title)!!.setRightVisible(true)
        // Back finishes without storing the coordinate fields, while the right button stores them
        // first; both hide the soft keyboard before the activity ends.
        findViewById<CustomTitleLinearLayout>(R.id.other_setting_ctl_title)!!.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this@OtherSettingActivity)
                finish()
            }

            override fun onRightClicked() {
                super.onRightClicked()
                com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this@OtherSettingActivity)
                saveLocationAndFinish()
            }
        })
        val tvGrayScale = findViewById<TextView>(R.id.rn_gray_scale_value)
        // The label is read once here; the refresh icon and the input dialog below update it from
        // the value they receive or store.
        tvGrayScale.text = BundleStorage.getGrayScale().toString()
        findViewById<IconFontTextView>(R.id.rn_gray_refresh).setOnClickListener {
            // The refreshed value is only displayed here; whether resetGrayScale also stores it
            // is up to BundleStorage.
            tvGrayScale.text = BundleStorage.resetGrayScale().toString()
        }
        // The dialog variable is assigned before any button can be tapped, so the dismiss call
        // inside the lambda reaches the created dialog.
        findViewById<RelativeLayout>(R.id.rn_gray_scale).setOnClickListener {
            val editText = EditText(this)
            editText.setPadding(0, 60, 0, 60)
            editText.gravity = Gravity.CENTER
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.hint = "请输入1-100的数字"
            var dialog: AlertDialog? = null
            dialog = AlertDialog.Builder(this)
                .setView(editText)
                .setPositiveButton("Confirm") { _, _ ->
                    val text = editText.text.toString()
                    // Empty input changes nothing; the dialog simply closes.
                    if (!TextUtils.isEmpty(text)) {
                        // Number input still allows digit strings too long for Int; those parse
                        // to null here and are rejected like other out-of-range values.
                        val grayScale = text.toIntOrNull()
                        // Only 1 to 100 inclusive is stored. For example, "42" is saved and shown,
                        // while "0" or "150" leave both the stored value and the label unchanged
                        // and show a toast.
                        if (grayScale != null && grayScale in 1..100) {
                            BundleStorage.setGrayScale(grayScale)
                            tvGrayScale.text = grayScale.toString()
                        } else {
                            ToastUtils.showToast("请输入1-100的数字")
                        }
                    }
                    dialog?.dismiss()
                }
                .create()
            dialog?.show()
        }

        // Reads the stored flag, stores its negation, and colors the switch from that new value,
        // so the color always follows storage rather than the previous color.
        findViewById<RelativeLayout>(R.id.rn_auto_update).setOnClickListener {
            val isAutoUpdate = !BundleStorage.isAutoUpdateEnabled()
            BundleStorage.setAutoUpdateEnabled(isAutoUpdate)
            val color = if (isAutoUpdate) Color.parseColor("#f15440") else Color.parseColor("#dddddd")
            findViewById<VectorCompatTextView>(R.id.rn_auto_update_switch).setDrawableCompatColor(color)
        }

        // The initial switch color mirrors the stored flag: the first color when enabled, the grey
        // one when disabled.
        val color = if (BundleStorage.isAutoUpdateEnabled()) {
            Color.parseColor("#f15440")
        } else {
            Color.parseColor("#dddddd")
        }
        findViewById<VectorCompatTextView>(R.id.rn_auto_update_switch).setDrawableCompatColor(color)

        setupPatchUpdate()

        // Unset coordinates default to 0, so the fields show "0.0" until a value has been saved.
        val latitude = SpHelper.getItemPrefs().getFloat("latitude", 0f)
        val longitude = SpHelper.getItemPrefs().getFloat("longitude", 0f)

        findViewById<EditText>(R.id.latitude).setText(latitude.toString())
        findViewById<EditText>(R.id.longitude).setText(longitude.toString())

        // Blanking the stored config path makes loadLatestConfigJson return null from then on, so
        // the package list and version label find nothing until a new path is stored. The rn
        // folder beside filesDir is also deleted.
        findViewById<RelativeLayout>(R.id.clear_rn_cache).setOnClickListener {
            SpHelper.getItemPrefs().putString2("prefLatestConfigPath", "")
            StoragePaths.deletePath(File(context.filesDir.parent, "rn").absolutePath)
            ToastUtils.showToast("清理成功")
        }

        findViewById<RelativeLayout>(R.id.show_rn_packages).setOnClickListener {
            // appVersion and env are null only when no config file was loaded, because optString
            // with a default never returns null.
            val jsonObj = loadLatestConfigJson()
            val appVersion = jsonObj?.optString("appVersion", "")
            val env = jsonObj?.optString("env", "")
            if (appVersion == null || env == null) {
                ToastUtils.showToast("未找到RN组件包")
                return@setOnClickListener
            }
            // With config appVersion "1.2" and env "staging", this lists the entries of the
            // rn/1.2/staging folder under the parent of filesDir.
            val file = File(context.filesDir.parent, "rn/$appVersion/$env")
            if (file.isDirectory && file.list().isNotEmpty()) {
                var dialog: AlertDialog? = null
                // The list is view-only: picking an item does nothing, and both buttons only close
                // the dialog.
                dialog = AlertDialog.Builder(this)
                    .setTitle("Show RN Packages")
                    .setSingleChoiceItems(file.list(), 0) { _, _ ->
                    }
                    .setPositiveButton("Confirm") { _, _ ->
                        dialog?.dismiss()
                    }
                    .setNegativeButton("Cancel") { _, _ ->
                        dialog?.dismiss()
                    }
                    .create()
                dialog?.show()
            } else {
                ToastUtils.showToast("未找到RN组件包")
            }
        }

        // Confirming deletes the entire parent of filesDir, not only the rn folder, and sets
        // changed so that leaving through the save button returns RESULT_OK.
        findViewById<RelativeLayout>(R.id.other_setting_clear_cache).setOnClickListener {
            ConfirmDialog.showConfirmDialog(this@OtherSettingActivity, "是否清除缓存",
                "yes", "no", object : ConfirmDialog.Callback2 {
                    override fun onConfirm() {
                        StoragePaths.deletePath(context.filesDir.parent)
                        ToastUtils.showToast("清理成功")
                        changed = true
                    }

                    override fun onCancel() {
                    }

                })
        }

        // The log view is built once when the dialog opens, so the neutral button deletes the file
        // but the entries stay visible until the dialog is opened again.
        findViewById<RelativeLayout>(R.id.show_js_exception).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("JS异常")
            builder.setView(buildJsExceptionView())
            builder.setPositiveButton("确定", null)
            builder.setNeutralButton("清空", DeleteJsExceptionLogListener)
            builder.create().show()
        }

        // Same dialog pattern as the JS exception log, backed by the React context restart log
        // file.
        findViewById<RelativeLayout>(R.id.show_react_context_log).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("React Context重启日志")
            builder.setView(buildReactContextLogView())
            builder.setPositiveButton("确定", null)
            builder.setNeutralButton("清空", DeleteReactContextLogListener)
            builder.create().show()
        }
        // Same dialog pattern again, backed by the RN rollback history file.
        findViewById<RelativeLayout>(R.id.rn_rollback_history).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("RN回滚记录")
            builder.setView(buildRollbackHistoryView())
            builder.setPositiveButton("确定", null)
            builder.setNeutralButton("清空", DeleteRollbackHistoryListener)
            builder.create().show()
        }
        findViewById<RelativeLayout>(R.id.rn_version).setOnClickListener {
            showEnvChooser()
        }
        // The version label is filled once here; choosing a new environment restarts the app
        // instead of refreshing the label.
        showRnVersion()

        findViewById<RelativeLayout>(R.id.show_device_info).setOnClickListener {
            startActivity(Intent(this@OtherSettingActivity, DeviceInfoActivity::class.java))
        }
    }

    /**
     * Same toggle pattern as auto-update, but backed by AppPrefs.isRnUpdateNeedPatch; the switch
     * is colored before the listener is attached so it matches storage from the start.
     */
    private fun setupPatchUpdate() {
        refreshPatchSwitch(AppPrefs.getInstance().isRnUpdateNeedPatch)
        findViewById<RelativeLayout>(R.id.rn_patch_update).setOnClickListener {
            val newValue = !AppPrefs.getInstance().isRnUpdateNeedPatch
            AppPrefs.getInstance().isRnUpdateNeedPatch = newValue
            refreshPatchSwitch(newValue)
        }
    }

    private fun refreshPatchSwitch(isEnabled: Boolean) {
        val color = if (isEnabled) Color.parseColor("#f15440") else Color.parseColor("#dddddd")
        findViewById<VectorCompatTextView>(R.id.rn_patch_update_switch).setDrawableCompatColor(color)
    }

    /**
     * Each log entry is shown as its formatted timeStamp followed by its errorInfo. A missing or
     * empty file yields a single placeholder line instead.
     */
    private fun buildJsExceptionView(): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val margin = DensityUtils.dp2px(this, 16)
        layout.setPadding(margin, margin, margin, margin)

        val json = FileUtils.readCacheFile("local_js_exception.txt")
        if (TextUtils.isEmpty(json)) {
            val tv = TextView(this)
            tv.text = "\n\n无js异常\n\n"
            layout.addView(tv)
        } else {
            // The JSONArray constructor throws on malformed content, which ends the click handler
            // before the dialog is shown.
            val logs = JSONArray(json)
            for (i in 0 until logs.length()) {
                val log = logs.optJSONObject(i)
                val time = log.optLong("timeStamp")
                val timeFormat = DateUtils.formatDate(time)
                val errorInfo = log.optString("errorInfo")

                val tv = TextView(this)
                tv.text = "$timeFormat\n\n$errorInfo\n\n\n"
                layout.addView(tv)
            }
        }

        // The ScrollView wrapper keeps long stack traces reachable inside the dialog.
        val scrollView = ScrollView(this)
        scrollView.addView(layout)
        return scrollView
    }

    /**
     * Same layout as buildJsExceptionView, but it reads local_react_context.txt and shows each
     * entry's stackTrace.
     */
    private fun buildReactContextLogView(): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val margin = DensityUtils.dp2px(this, 16)
        layout.setPadding(margin, margin, margin, margin)

        val json = FileUtils.readCacheFile("local_react_context.txt")
        if (TextUtils.isEmpty(json)) {
            val tv = TextView(this)
            tv.text = "\n\n无重启日志\n\n"
            layout.addView(tv)
        } else {
            val logs = JSONArray(json)
            for (i in 0 until logs.length()) {
                val log = logs.optJSONObject(i)
                val time = log.optLong("timeStamp")
                val timeFormat = DateUtils.formatDate(time)
                val errorInfo = log.optString("stackTrace")

                val tv = TextView(this)
                tv.text = "$timeFormat\n\n$errorInfo\n\n\n"
                layout.addView(tv)
            }
        }

        val scrollView = ScrollView(this)
        scrollView.addView(layout)
        return scrollView
    }

    /**
     * Same layout again for rn_rollback_history.txt, showing each entry's reason.
     */
    private fun buildRollbackHistoryView(): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val margin = DensityUtils.dp2px(this, 16)
        layout.setPadding(margin, margin, margin, margin)

        val json = FileUtils.readCacheFile("rn_rollback_history.txt")
        if (TextUtils.isEmpty(json)) {
            val tv = TextView(this)
            tv.text = "\n\n无回滚记录\n\n"
            layout.addView(tv)
        } else {
            val logs = JSONArray(json)
            for (i in 0 until logs.length()) {
                val log = logs.optJSONObject(i)
                val time = log.optLong("timeStamp")
                val timeFormat = DateUtils.formatDate(time)
                val reason = log.optString("reason")

                val tv = TextView(this)
                tv.text = "$timeFormat\n\n$reason\n\n\n"
                layout.addView(tv)
            }
        }

        val scrollView = ScrollView(this)
        scrollView.addView(layout)
        return scrollView
    }

    /**
     * Builds appVersion_env_vversion from the latest config. For example, "1.2", "staging" and "5"
     * give 1.2_staging_v5, and a stored staging name "s1" makes it 1.2_staging_v5/s1. The env
     * check compares against lowercase "staging", so "Staging" gets no suffix. Without a config
     * file, all three parts print as null.
     */
    @SuppressLint("SetTextI18n")
    private fun showRnVersion() {
        val jsonObj = loadLatestConfigJson()
        val appVersion = jsonObj?.optString("appVersion", "")
        val bundleVersion = jsonObj?.optString("version", "")
        val env = jsonObj?.optString("env", "")
        // Staging bundles also show the staging version name that was entered
        val stagingVersion = if (env == "Staging".toLowerCase()) {
            "/${AppPrefs.getInstance().rnStagingVersion}"
        } else {
            ""
        }
        findViewById<TextView>(R.id.rn_version_value).text = "${appVersion}_${env}_v${bundleVersion}${stagingVersion}"
    }

    /**
     * Reads the path stored under prefLatestConfigPath and returns null when that path is blank or
     * the file is missing. The whole file is read as UTF-8, and the JSONObject constructor throws
     * if it is not valid JSON.
     */
    private fun loadLatestConfigJson(): JSONObject? {
        val latestConfigPath = SpHelper.getItemPrefs().getStringOrEmpty("prefLatestConfigPath")
        if (latestConfigPath != "") {
            val file = File(latestConfigPath)
            if (file.exists()) {
                val json = file.inputStream().readBytes().toString(Charsets.UTF_8)
                return JSONObject(json)
            }
        }
        return null
    }

    private fun showEnvChooser() {
        // Preselects the stored environment: Local maps to 0, Staging to 1, Production to 2 and
        // any other stored value to 0. Production is preselected when nothing is stored.
        val origin = if (AppPrefs.getInstance().hasRnNativeEnvironment()) {
            when (AppPrefs.getInstance().rnNativeEnvironment) {
                "Local" -> 0
                "Staging" -> 1
                "Production" -> 2
                else -> 0
            }
        } else {
            2
        }
        val envs = arrayOf("Local", "Staging", "Production")
        // Stays empty until an item is tapped, so confirming without touching the list saves
        // nothing and only closes the dialog, even though an item looks selected.
        var env = ""
        var dialog: AlertDialog? = null
        dialog = AlertDialog.Builder(this)
            .setTitle("Choose RN Environment")
            .setSingleChoiceItems(envs, origin) { _, which ->
                env = envs[which]
            }
            .setPositiveButton("Confirm") { _, _ ->
                if (env != "") {
                    // The environment is saved before any follow-up. For Staging, the relaunch
                    // waits until the name dialog is confirmed.
                    AppPrefs.getInstance().rnNativeEnvironment = env
                    if (env != "Staging") {
                        relaunchAppDelayed()
                    } else {
                        showStagingNameDialog()
                    }
                }
                dialog?.dismiss()
            }
            .setNegativeButton("Cancel") { _, _ ->
                dialog?.dismiss()
            }
            .create()
        dialog.show()
    }

    private fun showStagingNameDialog() {
        val editText = EditText(this)
        val builder = AlertDialog.Builder(this)
        // The dialog has only a confirm button. If it is dismissed another way, Staging stays
        // saved but the app is not relaunched and the previous staging name is kept.
        builder.setTitle("请输入Staging版本名称").setView(editText)
        builder.setPositiveButton("确定") { _, _ ->
            AppPrefs.getInstance().rnStagingVersion = editText.text.toString()
            relaunchAppDelayed()
        }.show()
    }

    private fun relaunchAppDelayed() {
        // Hands RestartAppRunnable to TaskRunner with a 100 millisecond delay.
        TaskRunner.runNowOrPostDelayed(RestartAppRunnable, 100, TimeUnit.MILLISECONDS)
    }

    private fun saveLocationAndFinish() {
        // Both coordinates are parsed in one try block. Text that is not a float, such as an empty
        // field, throws there, so a bad latitude also skips saving longitude; the error is printed
        // and the screen still finishes.
        try {
            SpHelper.getItemPrefs().putFloat2("latitude", findViewById<EditText>(R.id.latitude).text.toString().toFloat())
            SpHelper.getItemPrefs().putFloat2("longitude", findViewById<EditText>(R.id.longitude).text.toString().toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (changed) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    fun newPresenter(): DebugContract.DebugView {
        return DebugPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_other_setting
    }
}
