/*
 * Combines a RoundAvatarView with a crown badge and a verification mark in one constraint layout.
 * Construction inflates the layout, reads three pixel sizes with density-based defaults, and
 * resizes the matching children. bind forwards the URL and text to the avatar, shows or hides the
 * verify mark, and sets the crown icon from a CrownLevel; fromCode turns integer codes into
 * levels. Children are reached through findCachedView, which remembers lookups by id.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import club.daltelio.baselibrary.R
import club.daltelio.baselibrary.utils.ScreenUtils

class VerifyAvatarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {

    private var viewCache: HashMap<Int, View?>? = null

    private var avatarSize = 0
    private var crownSize = 0
    private var verifySize = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_verify_avatar, this)
        context.obtainStyledAttributes(attributeSet, R.styleable.VerifyAvatarView).apply {
            // Defaults of 36, 24 and 10 dp are converted to pixels with ScreenUtils.dp2px when the
            // attributes are absent.
            avatarSize = getDimensionPixelSize(R.styleable.VerifyAvatarView_avatar_size, ScreenUtils.dp2px(context, 36f))
            crownSize = getDimensionPixelSize(R.styleable.VerifyAvatarView_crown_size, ScreenUtils.dp2px(context, 24f))
            verifySize = getDimensionPixelSize(R.styleable.VerifyAvatarView_verify_size, ScreenUtils.dp2px(context, 10f))
            recycle()
        }

        // These must run after inflation, because they resize children that only exist once the
        // layout is inflated.
        applyAvatarSize()
        applyCrownSize()
        applyVerifySize()
    }

    private fun applyAvatarSize() {
        // Assigning layoutParams back, rather than only mutating them, makes the view request a
        // new layout.
        val params = (findCachedView(R.id.round_avatar) as RoundAvatarView).layoutParams
        params.width = avatarSize
        params.height = avatarSize
        (findCachedView(R.id.round_avatar) as RoundAvatarView).layoutParams = params
    }

    private fun applyCrownSize() {
        // The cast requires the crown icon to carry ConstraintLayout.LayoutParams, meaning it must
        // be a direct child of this layout.
        val params = (findCachedView(R.id.crown_icon) as ImageView).layoutParams as ConstraintLayout.LayoutParams
        params.width = crownSize
        params.height = crownSize
        (findCachedView(R.id.crown_icon) as ImageView).layoutParams = params
    }

    private fun applyVerifySize() {
        val params = (findCachedView(R.id.verify) as ImageView).layoutParams
        params.width = verifySize
        params.height = verifySize
        (findCachedView(R.id.verify) as ImageView).layoutParams = params
    }

    fun bind(avatarUrl: String?, content: String?, verify: Boolean, crownLevel: CrownLevel) {
        (findCachedView(R.id.round_avatar) as RoundAvatarView).setAvatar(avatarUrl, content)

        (findCachedView(R.id.verify) as ImageView).visibility = if (verify) View.VISIBLE else View.GONE

        applyCrown(crownLevel)
    }

    /**
     * UNKNOWN hides the crown and leaves its previous drawable in place; each other level shows
     * the crown with its own drawable.
     */
    private fun applyCrown(crownLevel: CrownLevel) {
        (findCachedView(R.id.crown_icon) as ImageView).visibility = if (crownLevel != CrownLevel.UNKNOWN) View.VISIBLE else View.GONE

        when (crownLevel) {
            CrownLevel.GOLD -> (findCachedView(R.id.crown_icon) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_crown_gold))
            CrownLevel.SILVER -> (findCachedView(R.id.crown_icon) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_crown_silver))
            CrownLevel.COPPER -> (findCachedView(R.id.crown_icon) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.ic_crown_copper))
            else -> {
            }
        }
    }

    // Looks up child views by id and caches the results
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    companion object {

        /**
         * Codes 1, 2 and 3 map to gold, silver and copper; every other value, including 0 and
         * negatives, gives UNKNOWN.
         */
        fun fromCode(crownLevel: Int): CrownLevel {
            return when (crownLevel) {
                1 -> CrownLevel.GOLD
                2 -> CrownLevel.SILVER
                3 -> CrownLevel.COPPER
                else -> CrownLevel.UNKNOWN
            }
        }
    }

    enum class CrownLevel {
        GOLD, SILVER, COPPER, UNKNOWN
    }
}
