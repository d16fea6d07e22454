/*
 * Runs an onboarding screen where the user picks a gender and an interface language before
 * entering the main screen. onPostInit sets the screen's texts and click handlers and asks the
 * presenter for A/B test data. onLateInit shows a loading view and asks for the language
 * configuration, which comes back through showLanguage. showLanguage applies a language and then
 * either hides the language section or restarts this screen with the configuration attached;
 * onNewIntent rebuilds the views. The two choices live in selectedGender and selectedLanguage
 * until Continue saves them, records a click event and opens the main screen.
 */
package club.daltelio.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.DeviceInfoUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.home.DeferredDeeplinkHandler
import club.daltelio.ui.splash.contract.SplashContract
import club.daltelio.ui.splash.model.Language
import club.daltelio.ui.splash.presenter.SplashPresenter
import java.util.Hashtable
import java.util.Locale

@Route(paths = ["/language_country_setting"])
@EventId(eventCode = 34)
class LanguageGenderSettingActivity : BaseMVPActivity<SplashContract.Presenter>(), SplashContract.View2 {
    /**
     * Set only by selectLanguage; Continue goes ahead only when both this and selectedGender are
     * non-null.
     */
    private var selectedLanguage : LanguageItem? = null
    private var selectedGender: GenderItem? = null
    /**
     * Each entry pairs a row view with the code that is saved and reported for it; the select
     * methods find the clicked row by comparing views.
     */
    private val genderOptions = ArrayList<GenderItem>()
    private val languageOptions = ArrayList<LanguageItem>()
    /**
     * Configuration from showLanguage, null until it arrives; while null, requestLanguageList and
     * onLateInit send their requests and setupLanguageOptions keeps every row.
     */
    private var language: Language? = null
    /**
     * Set when the activity is constructed, so BaseApplication.instance must already exist;
     * showLanguage may replace it, and bindGenderTexts reads it to choose between bilingual and
     * English-only titles.
     */
    private var deviceLanguage: String = resolveDeviceLanguage()
    private var defaultLanguage: String = resolveDefaultLanguage()

    override fun getLayoutId(): Int {
        return R.layout.activity_language_country_setting
    }

    override fun onPostInit() {
        super.onPostInit()
        // Reset to false by Continue just before this screen leaves.
        BaseApplication.isInitialized = true
        AppPrefs.getInstance().isNeedShowLanguageGuideVersion = false
        bindGenderTexts()
        requestLanguageList()
    }

    @SuppressLint("SetTextI18n")
    private fun bindGenderTexts() {
        // Only the resolved code "hi" gets bilingual titles, e.g. "Select Language / " followed by
        // the localized string, and shows the male and female labels; every other code gets
        // English titles with those labels hidden.
        if (deviceLanguage == "hi") {
            findViewById<TextView>(R.id.gender_guide_title).text = "What is your gender? / ${getString(R.string.gender_guide_title)}"
            findViewById<TextView>(R.id.language_guide_title).text = "Select Language / ${getString(R.string.language_guide_title)}"
            findViewById<TextView>(R.id.gender_male).visibility = View.VISIBLE
            findViewById<TextView>(R.id.gender_female).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(R.id.gender_guide_title).text = "What is your gender?"
            findViewById<TextView>(R.id.language_guide_title).text = "Select Language"
            findViewById<TextView>(R.id.gender_male).visibility = View.GONE
            findViewById<TextView>(R.id.gender_female).visibility = View.GONE
        }

        // The option setups run on each bind, so they look up the views of the current layout
        // again.
        setupGenderOptions()
        setupLanguageOptions()
        setupContinueButton()
    }

    private fun requestLanguageList() {
        // The result comes back through showAbTestData.
        if (language == null) {
            (presenter as SplashContract.Presenter).loadAbTestData()
        }
    }

    /**
     * Maps the system language to the first LanguageHelper entry with the same code and falls back
     * to "en"; e.g. "pt_BR" becomes "pt", which is kept only if LanguageHelper lists it.
     */
    private fun resolveDefaultLanguage(): String {
        var supportedLanguage = "en"
        val systemLanguage = DeviceInfoUtils.getSystemLanguage()
        if (systemLanguage != null) {
            val language = toLanguageCode(systemLanguage)
            val availableLanguages = club.daltelio.baselibrary.language.LanguageHelper.getLanguages().filter { languageInfo ->
                languageInfo.languageCode == language
            }
            if (availableLanguages.isNotEmpty()) {
                // The matched entry's code equals the code searched for, so it is non-null here.
                supportedLanguage = availableLanguages[0].languageCode!!
            }
        }
        return supportedLanguage
    }

    private fun setupContinueButton() {
        findViewById<LinearLayout>(R.id.btn_continue)?.setOnClickListener {
            if (selectedGender != null && selectedLanguage != null) {
                BaseApplication.isInitialized = false
                // Applied in three places: the saved preference, the language cookie and
                // LanguageHelper.
                val language: String = selectedLanguage!!.language
                AppPrefs.getInstance().appSelectedLanguage = language;
                CookieHelper.setLanguageCode(language)
                club.daltelio.baselibrary.language.LanguageHelper.setLanguage(language)
                // Click event payload with fields "mid" and "et", plus an "info" map holding the
                // chosen gender and language codes.
                val infoMap = Hashtable<String, Any>()
                infoMap["mid"] = "1.34.3.1"
                infoMap["et"] = "click"
                val labMap = Hashtable<String, String>()
                labMap["gender"] = selectedGender!!.gender
                labMap["lang"] = selectedLanguage!!.language
                infoMap["info"] = labMap
                StatEventManager.recordEvent(infoMap)
                val gender = selectedGender!!.gender
                // The gender is saved before the cookie calls run.
                AppPrefs.getInstance().selectGender = gender;
                CookieHelper.setGender()
                CookieHelper.flushCookies()
                // After first install is cleared, the main deep link opens and finish removes this
                // screen from the back stack.
                AppPrefs.getInstance().isFirstInstall = false
                Router.open(this@LanguageGenderSettingActivity, DeepLinks.mainUrl())
                finish()
            } else {
                // Shown when either choice is still missing; nothing is saved.
                val msg = getString(R.string.guide_toast)
                ToastUtils.showToast(msg)
            }
        }
    }

    /**
     * Takes the language of the app's resource locale, or an empty string if any part is null, and
     * returns a matching LanguageHelper code or "en".
     */
    private fun resolveDeviceLanguage(): String {
        var language = BaseApplication.instance.resources?.configuration?.locale?.language ?: ""
        language = toLanguageCode(language)
        var supportedLanguage = "en"
        val availableLanguages = club.daltelio.baselibrary.language.LanguageHelper.getLanguages().filter { languageInfo ->
            languageInfo.languageCode == language.lowercase(Locale.getDefault())
        }
        if (availableLanguages.isNotEmpty()) {
            supportedLanguage = availableLanguages[0].languageCode!!
        }
        return supportedLanguage
    }

    @SuppressLint("SetTextI18n")
    private fun setupGenderOptions() {
        // "F" and "M" are the values stored in selectGender and sent as the event's gender label.
        genderOptions.add(GenderItem(findViewById(R.id.female_select), "F"))
        genderOptions.add(GenderItem(findViewById(R.id.male_select), "M"))
        findViewById<RelativeLayout>(R.id.female_select).setOnClickListener { view -> selectGender(view) }
        findViewById<RelativeLayout>(R.id.male_select).setOnClickListener { view -> selectGender(view) }
    }

    private fun setupLanguageOptions() {
        // Cleared so that a repeated bind does not leave duplicate rows that point to views from
        // an older layout.
        languageOptions.clear()
        languageOptions.add(LanguageItem(findViewById(R.id.en_select), "en"))
        languageOptions.add(LanguageItem(findViewById(R.id.hi_select), "hi"))
        languageOptions.add(LanguageItem(findViewById(R.id.es_select), "es"))
        languageOptions.add(LanguageItem(findViewById(R.id.ar_select), "ar"))
        languageOptions.add(LanguageItem(findViewById(R.id.pt_select), "pt"))
        // The in_select row stands for the code "id".
        languageOptions.add(LanguageItem(findViewById(R.id.in_select), "id"))
        languageOptions.add(LanguageItem(findViewById(R.id.it_select), "it"))
        languageOptions.add(LanguageItem(findViewById(R.id.fr_select), "fr"))
        findViewById<RelativeLayout>(R.id.en_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.hi_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.es_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.ar_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.pt_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.in_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.it_select)?.setOnClickListener { view -> selectLanguage(view) }
        findViewById<RelativeLayout>(R.id.fr_select)?.setOnClickListener { view -> selectLanguage(view) }
        
        // With no configuration yet, all eight rows keep the visibility the layout gives them.
        language ?: return
        // Only show the options that the loaded configuration offers
        this.languageOptions.forEach { option ->
            val hasLanguage = language!!.language.languageList.filter { languageItem -> toLanguageCode(languageItem.locale) == option.language }
            if (hasLanguage.isEmpty()) {
                option.view.visibility = View.GONE
            } else {
                option.view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Single choice: the clicked row becomes selected and every other row is cleared; a view that
     * matches no row clears all rows but leaves selectedLanguage unchanged.
     */
    private fun selectLanguage(view: View) {
        languageOptions.forEach { option ->
            if (view == option.view) {
                selectedLanguage = option
                option.view.setSelected(true)
            } else {
                option.view.setSelected(false)
            }
        }
    }

    private fun selectGender(view: View) {
        genderOptions.forEach { option ->
            if (view == option.view) {
                selectedGender = option
                option.view.setSelected(true)
            } else {
                option.view.setSelected(false)
            }
        }
    }

    override fun onLateInit() {
        super.onLateInit()
        if (language == null) {
            // The loading view stays up until showLanguage calls onPageLoaded.
            onReload()
            (presenter as SplashContract.Presenter).loadLanguageConfig()
        }
    }

    override fun showLanguage(language: Language) {
        onPageLoaded()
        this.language = language
        val secondaryLanguage = language.language.secondaryLanguage
        // "device-language" means the system-derived defaultLanguage is applied; any other value
        // becomes deviceLanguage, which changes the titles the next time bindGenderTexts runs.
        // toLanguageCode returns the same value when applied twice.
        if ("device-language" == secondaryLanguage) {
            club.daltelio.baselibrary.language.LanguageHelper.setLanguage(defaultLanguage)
        } else {
            deviceLanguage = toLanguageCode(secondaryLanguage);
            club.daltelio.baselibrary.language.LanguageHelper.setLanguage(toLanguageCode(deviceLanguage))
        }
        // When the module is off, the language section is hidden in place; otherwise the screen is
        // started again.
        if (!language.language.showLanguageModule) {
            findViewById<LinearLayout>(R.id.language_guide).visibility = View.GONE
        } else {
            relaunchWithLanguage()
        }
    }

    override fun showAbTestData(abTestData: ABTestData) {
        val adPage = abTestData.pageStatus.adPage
        // The deferred deep link is handled only when the ad page status exists and asks for a
        // direct jump.
        if (adPage != null && adPage.directlyJumpAd) {
            DeferredDeeplinkHandler(this).handleDeepLink(this, true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Rebuilds the screen, then sets the texts again so they reflect a deviceLanguage that
        // showLanguage may have changed.
        onCreate(null)
        bindGenderTexts()
    }

    private fun relaunchWithLanguage() {
        val intent = Intent(this, LanguageGenderSettingActivity::class.java)
        // The flag and the zero transitions suppress animation, so the restart is not visible. The
        // current configuration is attached under "language", and this instance is not finished
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        overridePendingTransition(0, 0)
        intent.putExtra("language", language)
        startActivity(intent)
    }

    private fun toLanguageCode(language: String): String {
        // Keeps the part before the first underscore, lowercased, e.g. "en_US" becomes "en"; a
        // value without an underscore is only lowercased.
        return language.split("_")[0].lowercase(Locale.getDefault())
    }

    override fun onReload() {
        super.onReload()
        // Changes visibility only when the view is in the opposite state; onPageLoaded is the
        // matching inverse.
        if (findViewById<View>(R.id.lan_country_setting_loading).visibility == View.GONE) {
            findViewById<View>(R.id.lan_country_setting_loading).visibility = View.VISIBLE
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        if (findViewById<View>(R.id.lan_country_setting_loading).visibility == View.VISIBLE) {
            findViewById<View>(R.id.lan_country_setting_loading).visibility = View.GONE
        }
    }

    // The back key is consumed on this screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of the back key is consumed; all other keys and actions go to the
        // base handling.
        return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun createPresenter(): SplashContract.Presenter {
        // The presenter's replies reach this activity through the SplashContract.View2 callbacks.
        return SplashPresenter(this);
    }

    override fun shouldReportFinish(): Boolean {
        return false
    }
}
