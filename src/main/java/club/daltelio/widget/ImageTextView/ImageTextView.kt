/*
 * Shows text with a clickable image inserted at an offset. setImageText inserts the placeholder
 * into the content at start, then puts an ImageSpan and the model's ClickableSpan over the
 * placeholder's characters. LinkMovementMethod is set before setText so that taps reach the click
 * span.
 */
package club.daltelio.widget.ImageTextView

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView

/**
 * 可在文字中插入可点击图片的TextView
 */
class ImageTextView : TextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    /*
     * 该构造函数，用户直接暴露给用户设置参数使用
     * style传入使用
     * */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /*
     * 在content的start位置插入drawableString，并用图片和点击事件替换它
     * */
    fun setImageText(imageTextModel: ImageTextModel) {
        val content = imageTextModel.content
        val drawable = imageTextModel.drawable
        val start = imageTextModel.start
        val span = imageTextModel.clickSpan
        val drawableString = imageTextModel.drawableString
        // A start beyond the end of the content leaves the current text untouched.
        if (start > content.length) {
            return
        }
        var newMsg = ""
        newMsg =
            content.substring(0, start) +
                    drawableString
        // When start equals the content length, the placeholder is simply appended at the end.
        if (start < content.length) {
            newMsg += content.subSequence(start, content.length)
        }
        val imageSpan = ImageSpan(drawable)
        var spanString = SpannableStringBuilder(newMsg)
        // Example: content "abc", start 1 and placeholder "xx" give "axxbc", with both spans
        // covering indices 1 to 3.
        spanString.setSpan(imageSpan, start, start + drawableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spanString.setSpan(span, start, start + drawableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //加上这句话点击才有效果
        movementMethod = LinkMovementMethod.getInstance()
        setText(spanString)
    }
}
