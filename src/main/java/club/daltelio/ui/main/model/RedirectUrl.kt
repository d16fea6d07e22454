/*
 * Gson maps the snake_case keys need_redirect and ad_redirect_url onto two immutable fields.
 */
package club.daltelio.ui.main.model

import com.google.gson.annotations.SerializedName

data class RedirectUrl(
        @SerializedName("need_redirect") val needRedirect: Boolean,
        @SerializedName("ad_redirect_url") val redirectUrl: String
)
