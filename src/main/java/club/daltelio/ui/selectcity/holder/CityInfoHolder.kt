/*
 * Wraps an optional Gson JsonObject privately; nothing here reads or exposes it.
 */
package club.daltelio.ui.selectcity.holder

import com.google.gson.JsonObject

class CityInfoHolder (private var info : JsonObject?)
