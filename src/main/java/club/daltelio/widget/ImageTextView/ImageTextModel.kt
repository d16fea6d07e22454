/*
 * Holds what setImageText needs: the image, placeholder text, full content, insertion offset and
 * click handler.
 */
package club.daltelio.widget.ImageTextView

import android.graphics.drawable.Drawable
import android.text.style.ClickableSpan

data class ImageTextModel(
    val drawable: Drawable,//图片drawable
    val drawableString: String,//这里比如你使用2个字符
    val content: String,//整体段落的所有文字
    val start: Int,//start作为偏移坐标(一般情况会从文字开始位置即0)
    //end=start+drawableString的长度
    val clickSpan: ClickableSpan//使用自定义的接口实现
)
