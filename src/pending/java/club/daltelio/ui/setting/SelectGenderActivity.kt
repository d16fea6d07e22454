/*
 * Shows a two-choice gender screen where tapping either container reports a click and then saves
 * "F" or "M". Saving stores the gender, syncs cookies and marks the gender as selected. Depending
 * on jumpType, it then either opens the next route or hands the gender back to the caller, and in
 * both cases it clears the need-to-select flag and finishes. The back key only finishes the
 * activity and saves nothing.
 */
package club.daltelio.ui.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.webkit.CookieSyncManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import club.daltelio.R
import club.daltelio.annotation.RouterPath
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.router.RouterUrls
import club.daltelio.baselibrary.router.RouterUtils
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatClickUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.setting.contract.SelectGenderContract
import club.daltelio.ui.setting.presenter.SelectGenderPresenter

@PageId(34)
@RouterPath("/select_gender")
class SelectGenderActivity : BaseMVPActivity(), SelectGenderContract.View {

    // 0 opens the next page after saving; any other value returns the gender to the caller
    @JvmField
    var jumpType: Int = 0

    override fun createPresenter(): SelectGenderContract.Presenter = SelectGenderPresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_select_gender
    override fun isSwipeBackEnable(): Boolean = false

    override fun initView() {
        super.initView()
        findViewById<FrameLayout>(R.id.select_gender_female_container).setOnClickListener {
            StatClickUtils.reportClick(it, 2, this)
            saveGender("F")
        }
        findViewById<FrameLayout>(R.id.select_gender_male_container).setOnClickListener {
            StatClickUtils.reportClick(it, 1, this)
            saveGender("M")
        }

    }

    override fun initStatModule() {
        super.initStatModule()
        findViewById<LinearLayout>(R.id.select_gender_container)?.setTag(R.id.module_id, 1)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun saveGender(gender: String) {
        AppPrefs.getInstance().setGender(gender)
        // Below API 21, CookieSyncManager has to be created before the cookie sync that follows;
        // newer API levels skip this step.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this)
        }
        NetUtils.syncCookies()
        AppPrefs.getInstance().setGenderSelected(true)
        // With jumpType 0, the next page opens and no result is set. With any other value, such as
        // 1, the caller gets RESULT_OK with a "gender" extra holding "F" or "M".
        if (jumpType == 0) {
            RouterUtils.open(this, RouterUrls.afterGenderSelectUrl())
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("gender", gender))
        }
        AppPrefs.getInstance().setNeedSelectGender(false)
        finish()
    }

    /**
     * Back is consumed and closes the screen without saving, so no gender is stored and the
     * selected and need-to-select flags keep their values.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
