/*
 * Gson model holding one country code from the country_code JSON field.
 */
package club.daltelio.ui.splash.model

import com.google.gson.annotations.SerializedName

data class CountryListCode(@SerializedName(value = "country_code") var countryCode: String)
