/*
 * A text view that fills a circle behind its text and measures itself square. The fill color comes
 * from XML attributes or, when random_bg_color is set, from a fixed five-color palette picked by
 * the text's hash. Each setText first recolors the paints from the raw text, then passes the text
 * on with its first letter upper-cased. Paints are created on demand by ensurePaints, and draw
 * paints the circle before the superclass draws the text. setBackgroundColor does not set a view
 * background; it restyles the circle instead.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import club.daltelio.baselibrary.R

class CircleTextImageView @JvmOverloads constructor(context:
                                                    Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = -1) : AppCompatTextView(context,
        attributeSet, defStyleAttr) {

    private var circleColor: Int = 0

    private var circleTextColor: Int = 0
    private var randomBgColor = false

    private var borderPaint: Paint? = null
    private var circlePaint: Paint? = null
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    init {
        // Defaults hold until initAttributes overrides them and match its fallback values.
        circleColor = -0x10000
        circleTextColor = -0x1
        initAttributes(context, attributeSet)
        // setText may already have run during superclass construction, before the attributes were
        // read, so the current text is recolored here with the final settings.
        setPaint(text)
    }

    private fun initAttributes(context: Context, attributeSet: AttributeSet?) {
        if (attributeSet == null) {
            return
        }
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleTextImageView)
        if (typedArray != null) {
            val nAttrCount = typedArray.indexCount

            // indexCount covers only attributes actually given, so absent ones keep their
            // defaults.
            for (i in 0..nAttrCount - 1) {
                val attr = typedArray.getIndex(i)
                if (attr == R.styleable.CircleTextImageView_circle_color) {
                    circleColor = typedArray.getInteger(attr, -0x10000)
                } else if (attr == R.styleable.CircleTextImageView_circle_text_color) {
                    circleTextColor = typedArray.getInteger(attr, -0x1)
                } else if (attr == R.styleable.CircleTextImageView_random_bg_color) {
                    randomBgColor = typedArray.getBoolean(attr, false)
                }
            }
            typedArray.recycle()
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both sides take the larger measured size, e.g. a 40×24 measurement becomes 40×40.
        val finalSize = Math.max(measuredWidth, measuredHeight)
        setMeasuredDimension(finalSize, finalSize)
    }

    /**
     * Switches the circle to an outline in the given color, and the border paint to that color at
     * alpha 50 of 255. If the paints do not exist yet, only the invalidate happens.
     */
    override fun setBackgroundColor(color: Int) {
        borderPaint?.style = Paint.Style.STROKE
        circlePaint?.style = Paint.Style.STROKE
        borderPaint?.color = color
        borderPaint?.alpha = 50
        circlePaint?.color = color
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawFilter = drawFilter

        // Integer division: a width of 41 gives radius 20. Since the view is square, this is half
        // its width.
        val radius = Math.max(width, height) / 2
        circlePaint?.let { canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius.toFloat(), it) }

        // The circle goes down first so the text drawn by super.draw sits on top of it.
        super.draw(canvas)
    }


    private fun setPaint(text: CharSequence?) {
        ensurePaints()
        // Empty or null text leaves the colors and gravity unchanged.
        if (!TextUtils.isEmpty(text)) {

            if (randomBgColor) {
                // The hash may be negative. For example, -7 % 5 gives -2, which getColorAt turns
                // into index 2.
                val index = text!!.hashCode() % ColorPalette.getColors().size
                circleColor = Color.parseColor(ColorPalette.getColorAt(index))
            }

            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD

            borderPaint!!.color = circleColor
            borderPaint!!.alpha = 50
            circlePaint!!.color = circleColor
            borderPaint!!.isAntiAlias = true
            invalidate()

        }
    }

    private fun ensurePaints() {
        if (borderPaint == null) {
            borderPaint = Paint()
        }

        if (circlePaint == null) {
            circlePaint = Paint()
        }
    }


    /**
     * The color is chosen from the text as given, while the capitalized copy is what gets
     * displayed.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        setPaint(text)
        super.setText(ColorPalette.capitalizeFirst(text), type)
    }

    private object ColorPalette {
        private val colorList = ArrayList<String>()

        init {
            colorList.add("#40BBD7")
            colorList.add("#F72435")
            colorList.add("#FF8000")
            colorList.add("#7030BF")
            colorList.add("#F95387")
        }

        fun getColors(): ArrayList<String> {
            return colorList
        }

        fun getColorAt(position: Int): String {
            // hash codes may be negative, so keep the index non-negative
            return colorList[Math.abs(position % colorList.size)]
        }

        /**
         * Null or empty input gives "". "anna" becomes "Anna", and text starting with a
         * non-letter, such as "1a", is returned unchanged.
         */
        fun capitalizeFirst(text: CharSequence?): String {
            if (text == null || text.isEmpty()) {
                return ""
            }

            return if (Character.isLetter(text[0])) {
                val firstChar = Character.toUpperCase(text[0])
                val rest = text.subSequence(1, text.length).toString()
                "$firstChar$rest"
            } else {
                text.toString()
            }
        }
    }
}
