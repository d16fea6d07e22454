/*
 * Lets the user pick a country and a language, then persists both and routes onward. initData asks
 * the presenter for guide info and the current country, and seeds the language from LanguageUtils.
 * Results come back through the show* overrides, and tapping a row requests a list that opens in a
 * selection dialog. Each dialog choice is saved at once and recorded in countryChosen or
 * languageChosen, so applyDefaultsAndFinish writes only what was not picked, falling back to
 * India/"in" and "en". That method also marks the step done, opens the next route and finishes.
 */
package club.daltelio.ui.splash

import android.graphics.BitmapFactory
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.annotation.RouterPath
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.country.CountryHelper as CountryUtils
import club.daltelio.baselibrary.language.LanguageInfo
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.router.RouterUrls
import club.daltelio.baselibrary.router.RouterUtils
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatParams
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.setting.dialog.CountrySelectCallback
import club.daltelio.ui.setting.dialog.CountrySelectDialog
import club.daltelio.ui.setting.dialog.LanguageSelectCallback
import club.daltelio.ui.setting.dialog.LanguageSelectDialog
import club.daltelio.ui.splash.contract.LanguageCountrySettingContract
import club.daltelio.ui.splash.model.UserGuideInfo
import club.daltelio.ui.splash.presenter.LanguageCountrySettingPresenter
import com.crashlytics.android.Crashlytics
import java.util.Locale

@PageId(55)
@RouterPath("/language_country_setting")
class LanguageCountrySettingActivity : BaseMVPActivity(), LanguageCountrySettingContract.View {
    /**
     * Becomes true only after a dialog pick; while false, applyDefaultsAndFinish saves
     * selectedCountry itself or a default.
     */
    private var countryChosen: Boolean = false
    /**
     * Starts from LanguageUtils.getCurrentLanguage in initData and is replaced by dialog picks;
     * updateTexts reads its code.
     */
    private var selectedLanguage: LanguageInfo? = null
    /**
     * Stays null until showCurrentCountry or a dialog pick sets it; applyDefaultsAndFinish fills
     * in India/"in" if it is still null.
     */
    private var selectedCountry: CountryCode? = null
    private var languageChosen: Boolean = false

    override fun createPresenter(): LanguageCountrySettingContract.Presenter = LanguageCountrySettingPresenter(this)

    /**
     * The rows only request lists; a dialog opens once showCountryList or showLanguageList is
     * called with the result.
     */
    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.lan_country_setting_select_country).setOnClickListener {
            (presenter as LanguageCountrySettingContract.Presenter).loadCountryList()
        }
        findViewById<LinearLayout>(R.id.lan_country_setting_select_language).setOnClickListener {
            (presenter as LanguageCountrySettingContract.Presenter).loadLanguageList()
        }
        findViewById<LinearLayout>(R.id.lan_country_setting_continue).setOnClickListener {
            applyDefaultsAndFinish()

        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_language_country_setting

    override fun initData() {
        super.initData()
        (presenter as LanguageCountrySettingContract.Presenter).loadUserGuideInfo()
        (presenter as LanguageCountrySettingContract.Presenter).loadCurrentCountry()
        selectedLanguage = LanguageUtils.getCurrentLanguage()
        updateTexts()
        // Requires getCurrentLanguage to return a value, because the !! throws on null.
        showLanguage(selectedLanguage!!)
    }

    override fun showUserGuideInfo(userGuideInfo: UserGuideInfo) {
        // When neither section is wanted, defaults are saved and the activity finishes at once;
        // the visibility updates below still run on the finishing activity.
        if (!userGuideInfo.isShowLanguage && !userGuideInfo.isShowCountry) {
            applyDefaultsAndFinish()
        }
        findViewById<LinearLayout>(R.id.lan_country_setting_title_country).visibility =
                if (userGuideInfo.isShowCountry) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.lan_country_setting_title_language).visibility =
                if (userGuideInfo.isShowLanguage) View.VISIBLE else View.GONE
    }

    override fun isSwipeBackEnable(): Boolean = false

    /**
     * Reloads the static titles from resources, then hides the four second-line captions only when
     * the selected code equals Locale.ENGLISH.language. For example, "en" hides them, while "hi"
     * or a null language shows them.
     */
    private fun updateTexts() {
        val code = selectedLanguage?.languageCode
        findViewById<TextView>(R.id.lan_country_setting_txt_first_title).text =
                resources.getString(R.string.select_your_country_and_language)
        findViewById<TextView>(R.id.lan_country_setting_txt_title_country).text =
                resources.getString(R.string.country)
        findViewById<TextView>(R.id.lan_country_setting_txt_title_language).text =
                resources.getString(R.string.language)
        if (Locale.ENGLISH.language == code) {
            findViewById<TextView>(R.id.lan_country_setting_txt_two_title).visibility = View.GONE
            findViewById<TextView>(R.id.lan_country_setting_txt_title_country_two).visibility =
                    View.GONE
            findViewById<TextView>(R.id.lan_country_setting_txt_title_language_two).visibility =
                    View.GONE
            findViewById<TextView>(R.id.lan_country_setting_txt_continue_two).visibility =
                    View.GONE
        } else {
            findViewById<TextView>(R.id.lan_country_setting_txt_two_title).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.lan_country_setting_txt_title_country_two).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.lan_country_setting_txt_title_language_two).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.lan_country_setting_txt_continue_two).visibility =
                    View.VISIBLE
        }

    }

    /**
     * Sets the name, then loads a flag from country_flags/<lowercased code>.png in assets, so "IN"
     * reads country_flags/in.png. A missing asset or a null code lands in the catch, which logs to
     * Crashlytics and leaves the previous image in place.
     */
    private fun showCountry(code: CountryCode) {
        findViewById<TextView>(R.id.lan_country_setting_txt_country).text = code.name
        try {
            val inputStream = FFApplication.getInstance().assets
                    .open("country_flags/" + code.countryCode!!.toLowerCase() + ".png")
            val bitmap = BitmapFactory.decodeStream(inputStream)
            findViewById<ImageView>(R.id.lan_country_setting_img_country).setImageBitmap(bitmap)
            inputStream.close()
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

    }

    private fun showLanguage(info: LanguageInfo) {
        findViewById<TextView>(R.id.lan_country_setting_txt_language).text = info.languageStr
    }

    /**
     * Keeps this country so the dialog can mark it and so applyDefaultsAndFinish can save it if
     * the user never picks one.
     */
    override fun showCurrentCountry(countryCode: CountryCode) {
        selectedCountry = countryCode
        showCountry(selectedCountry!!)
    }

    override fun showCountryList(countryList: List<CountryCode>) {
        // Marks entries whose code matches selectedCountry case-insensitively, so "IN" matches
        // "in". With no selected country, every entry is false.
        for (item in countryList) {
            item.isCurrent =
                    item.countryCode!!.toLowerCase() == selectedCountry?.countryCode?.toLowerCase()
        }
        CountrySelectDialog.show(this, object : CountrySelectCallback {
            override fun getCountryList(): MutableList<CountryCode>? {
                return countryList as MutableList<CountryCode>?
            }

            // A pick is persisted at once through CountryUtils, StatParams and NetUtils, so it
            // stays saved even if the user later leaves with back.
            override fun onCountrySelected(countryCode: CountryCode) {
                selectedCountry = countryCode
                showCountry(countryCode)
                // The array holds the name first and then the code, the same order
                // applyDefaultsAndFinish uses.
                val countryArray = arrayOf(selectedCountry?.name, selectedCountry?.countryCode)
                CountryUtils.saveCountry(countryArray)
                StatParams.setCountryCode(selectedCountry?.countryCode!!)
                NetUtils.setCountry(countryArray)
                countryChosen = true
            }

            // Returns the first marked index, or 0 when the list is empty or no entry matched.
            override fun getSelectedPosition(): Int {
                if (countryList.size > 0) {
                    for (i in 0 until countryList.size) {
                        if (countryList[i].isCurrent == true) {
                            return i
                        }
                    }
                }
                return 0
            }

        })
    }

    override fun showLanguageList(lanList: MutableList<LanguageInfo>) {
        // Matching here is exact on languageCode, unlike the case-insensitive country match.
        for (item in lanList) {
            item.isCurrentSelect = item.languageCode == selectedLanguage?.languageCode
        }
        LanguageSelectDialog.show(this, object : LanguageSelectCallback {
            override fun getSelectedPosition(): Int {
                if (lanList.size > 0) {
                    for (i in lanList.indices) {
                        if (lanList[i].isCurrentSelect) {
                            return i
                        }
                    }
                }
                return 0
            }

            override fun getLanguageList(): MutableList<LanguageInfo>? = lanList

            // updateTexts runs first so the captions follow the new code; the code is then saved
            // to AppPrefs, NetUtils and LanguageUtils.
            override fun onLanguageSelected(languageInfo: LanguageInfo) {
                selectedLanguage = languageInfo
                updateTexts()
                showLanguage(selectedLanguage!!)
                AppPrefs.getInstance().setLanguageCode(selectedLanguage?.languageCode)
                NetUtils.setLanguage(selectedLanguage?.languageCode)
                LanguageUtils.saveLanguage(selectedLanguage?.languageCode)
                languageChosen = true
            }

        })
    }

    /**
     * The visibility is changed only when it differs, and only after the base implementation has
     * run.
     */
    override fun showLoadingView() {
        super.showLoadingView()
        if (findViewById<View>(R.id.lan_country_setting_loading).visibility == View.GONE) {
            findViewById<View>(R.id.lan_country_setting_loading).visibility = View.VISIBLE
        }
    }

    override fun hideLoadingView() {
        super.hideLoadingView()
        if (findViewById<View>(R.id.lan_country_setting_loading).visibility == View.VISIBLE) {
            findViewById<View>(R.id.lan_country_setting_loading).visibility = View.GONE
        }
    }

    /**
     * Back finishes without calling applyDefaultsAndFinish, so the language-country-selected flag
     * is never set and nothing unpicked is saved. Dialog picks made earlier stay saved.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish()

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * For example, if the user picked a language but showCurrentCountry never arrived,
     * countryChosen is false and selectedCountry is null. India/"in" is then saved, while the
     * chosen language keeps the value the dialog already stored.
     */
    private fun applyDefaultsAndFinish() {
        if (!countryChosen) {
            if (selectedCountry == null) {
                selectedCountry = CountryCode()
                selectedCountry?.name = "India"
                selectedCountry?.countryCode = "in"
            }
            val countryArray = arrayOf(selectedCountry?.name, selectedCountry?.countryCode)
            CountryUtils.saveCountry(countryArray)
            StatParams.setCountryCode(selectedCountry?.countryCode!!)
            NetUtils.setCountry(countryArray)
        }
        if (!languageChosen) {
            if (selectedLanguage == null) {
                selectedLanguage = LanguageInfo()
                selectedLanguage?.languageCode = "en"
            }
            AppPrefs.getInstance().setLanguageCode(selectedLanguage?.languageCode)
            NetUtils.setLanguage(selectedLanguage?.languageCode)
            LanguageUtils.saveLanguage(selectedLanguage?.languageCode)
        }
        AppPrefs.getInstance().setLanguageCountrySelected(true)
        RouterUtils.open(this, RouterUrls.afterLanguageCountryUrl())
        finish()
    }

}
