/*
 * Maps the Gson keys "wifi", "2g", "3g", "4g" and "default" each to its own RNUpdateConfig, giving
 * one entry per network kind plus a default entry.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

class RNConfig(@field:SerializedName("wifi") val configWifi: RNUpdateConfig,
               @field:SerializedName("3g") val config3g: RNUpdateConfig,
               @field:SerializedName("4g")val config4g: RNUpdateConfig,
               @field:SerializedName("2g") val config2g: RNUpdateConfig,
               @field:SerializedName("default") val configDefault: RNUpdateConfig)
