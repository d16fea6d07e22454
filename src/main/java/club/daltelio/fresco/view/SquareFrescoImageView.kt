/*
 * Makes a FrescoImageView square by passing the width measure spec as both specs, so the height
 * always follows the width.
 */
package club.daltelio.fresco.view

import android.content.Context
import android.util.AttributeSet

class SquareFrescoImageView : FrescoImageView {
    constructor(context: Context) : super (context) {}

    constructor(context: Context,attrs: AttributeSet) : super(context, attrs )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
