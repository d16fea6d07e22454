/*
 * Holds the fields of one share request, and Gson maps the annotated fields to the JSON keys named
 * in their SerializedName annotations.
 */
package club.daltelio.ui.share.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the class can be built with no arguments; is_extra_text is
 * nullable but starts as false.
 */
data class ShareContent(
  var content_url: String? = null,
  var image_url: String? = null,
  var title: String? = null,
  var description: String? = null,
  var quote: String? = null,
  var content: String? = null,
  @SerializedName("images_url")
  var images_url: List<String>? = null,
  @SerializedName("type")
  var type: Int = 0,
  @SerializedName("messager_show_type")
  var messagerShowType: Int = 0,
  @SerializedName("is_extra_text")
  var is_extra_text:Boolean? = false
)
