/*
 * Turns a config response into the country list used by the login checks. A non-empty server list
 * is cached and saved; otherwise the locally stored list is put in its place.
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.Country
import io.reactivex.functions.Function

object ConfigCountriesExtractor : Function<BaseResponse<Config>, List<Country>?> {
    override fun apply(resp: BaseResponse<Config>) = extractCountries(resp)

    fun extractCountries(resp: BaseResponse<Config>) : List<Country>? {
        val countries = resp.body?.countryList
        // Null and empty lists both take the fallback. The new body carries only countries, so
        // CountryCache.countryList stays null and the next request goes to the network again.
        if (ListUtils.isEmpty(countries)) {
            resp.body = Config(CountryCache.getCountries(), 1, null, null, null, null, null, null)
        } else {
            CountryCache.countryList = countries
            // This saved JSON is what CountryCache reads back when a later response has no
            // countries.
            AppPrefs.getInstance().setSupportPhoneCountries(JsonUtils.getInstance().toJson(countries))
        }

        return resp.body?.countryList
    }
}
