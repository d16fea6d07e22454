/*
 * Holds the country list in memory and loads a fallback copy. The JSON saved in preferences comes
 * first, then the bundled phone_country_list.json asset.
 */
package club.daltelio.ui.login

import android.text.TextUtils
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.utils.JsonUtils2
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.ui.login.model.Country
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader

object CountryCache {
    /**
     * Set only from a non-empty server response; while it is null, LoginPresenter requests the
     * config again.
     */
    var countryList: List<Country>? = null

    /**
     * An empty saved string yields null, so getCountries moves on to the asset file.
     */
    private fun readCountriesFromPreferences() = AppPrefs.getInstance().supportPhoneCountries.let {
        if (!TextUtils.isEmpty(it)) {
            JsonUtils2.fromJson<List<Country>>(it)
        } else {
            null
        }
    }

    fun getCountries() = readCountriesFromPreferences() ?: readCountriesFromAssets()

    private fun readCountriesFromAssets(): List<Country> = with(BaseApplication.instance.assets) {
        // use closes the asset stream even if parsing throws, and the TypeToken keeps the generic
        // list type for Gson.
        open("phone_country_list.json").use {
            val reader = InputStreamReader(it)
            Gson().fromJson<List<Country>>(reader, object : TypeToken<List<Country>>() {}.type)
        }
    }
}
