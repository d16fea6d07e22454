/*
 * A frame layout showing either a remote avatar image or a colored text circle, both inflated from
 * one layout. setAvatar makes exactly one of the two children visible. With a non-empty URL it
 * loads the image through FrescoUtils; otherwise it shows at most the first two characters of
 * content in a CircleTextImageView. Child lookups go through findCachedView, which remembers
 * findViewById results by id. The font_size attribute is read once at construction.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import club.daltelio.baselibrary.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.view.FrescoImageView

class RoundAvatarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    private var viewCache: HashMap<Int, View?>? = null

    private var fontSize = 0f

    init {
        LayoutInflater.from(context).inflate(R.layout.view_avatar, this)
        context.obtainStyledAttributes(attributeSet, R.styleable.RoundAvatarView).apply {
            fontSize = getDimension(R.styleable.RoundAvatarView_font_size, 0f)
            recycle()
        }
    }

    fun setAvatar(avatarUrl: String?, content: String?) {
        if (StringUtils.isNotEmpty(avatarUrl)) {
            (findCachedView(R.id.avatar_image) as FrescoImageView).visibility = View.VISIBLE
            (findCachedView(R.id.avatar_text) as CircleTextImageView).visibility = View.GONE

            // Loads the URL with the default avatar as placeholder, autoplay on and tap-to-retry
            // off.
            FrescoUtils.getInstance().newConfig()
                    .setImageView(findCachedView(R.id.avatar_image) as FrescoImageView)
                    .setUrl(avatarUrl)
                    .setPostprocessor(null)
                    .setAutoPlay(true)
                    .setTapToRetry(false)
                    .setResId(R.drawable.ic_default_avatar).setShowPlaceholder(true)
                    .display()

        } else {

            (findCachedView(R.id.avatar_image) as FrescoImageView).visibility = View.GONE
            (findCachedView(R.id.avatar_text) as CircleTextImageView).visibility = View.VISIBLE

            var avatarDefault: String? = null
            // When content is empty, the text child keeps whatever text it showed before.
            if (!TextUtils.isEmpty(content)) {
                avatarDefault = content!!
                // "Alice" becomes "Al"; a one-character name stays as is.
                if (avatarDefault.length > 2) {
                    avatarDefault = avatarDefault.substring(0, 2)
                }
                (findCachedView(R.id.avatar_text) as CircleTextImageView).text = avatarDefault
            }

            // Zero means the attribute was absent, so the layout's own text size stays.
            if (fontSize > 0) {
                (findCachedView(R.id.avatar_text) as CircleTextImageView).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            }
        }

    }

    // Looks up child views by id and caches the results
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        // A missing id stores null and is searched again on each call.
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
