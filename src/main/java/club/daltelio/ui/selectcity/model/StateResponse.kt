/*
 * Gson maps the JSON key state_city onto this list of State entries.
 */
package club.daltelio.ui.selectcity.model

import com.google.gson.annotations.SerializedName

data class StateResponse (
        @SerializedName(value = "state_city")
        val list: MutableList<State>
)
