/*
 * Picks the country whose code equals the device's country code from CountryHelper, after
 * LoginPresenter has loaded the list.
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.ui.login.model.Country
import io.reactivex.functions.Function

object CountryFinder : Function<List<Country>?, Country> {
    override fun apply(countries: List<Country>) = findCurrentCountry(countries)

    private fun findCurrentCountry(countries: List<Country>?): Country {
        val countryCode = CountryHelper.getCountryCode()
        // A null list fails at !!, and a list with no match throws NoSuchElementException, which
        // errors the stream.
        return countries!!.first { it.countryCode == countryCode }
    }
}
