/*
 * Gson maps the JSON key SNS:Following onto the snsFollowing integer field.
 */
package club.daltelio.ui.sns.index.model

import com.google.gson.annotations.SerializedName

data class RedDot(@SerializedName("SNS:Following")
                  val snsFollowing: Int)
