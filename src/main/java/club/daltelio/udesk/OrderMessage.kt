package club.daltelio.udesk

import com.google.gson.annotations.SerializedName

/**
 * The order or product the user picked on the Udesk picker page (JS "sendUdeskMessage"), to be
 * sent into the chat as a product card followed by its goods id.
 */
data class OrderMessage(
    val name: String? = null,
    val imgUrl: String? = null,
    val url: String? = null,
    val goodsId: String? = null,
    val params: List<Param>? = null
) {
    /**
     * One line of the card; "break" and "fold" arrive as integers, 1 meaning true.
     */
    data class Param(
        val text: String? = null,
        val color: String? = null,
        val size: Int = 0,
        val fold: Int = 0,
        @SerializedName("break")
        val udBreak: Int = 0
    )
}
