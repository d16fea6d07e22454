/*
 * Binds an SnsNote into a discover card and handles what the user does on it. The init block wires
 * the avatar, like and comment views and puts a GestureDetector on the whole card, so taps on it
 * go through NoteGestureListener. bindNote fills the avatar, counts, like state, cover image and
 * play icon. performLike flips the note's like state, animates the button, refreshes the count and
 * passes the change to NoteLikeHandler. The liked overlay is inflated the first time it is shown
 * and reused after that.
 */
package club.daltelio.ui.sns.index.discover

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.VectorCompatTextView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.sns.action.NoteLikeHandler
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.BaseSnsViewHolder
import club.daltelio.widget.IconFontTextView

class DiscoverViewHolder(parent: ViewGroup) : BaseViewHolder<SnsNote>(parent, R.layout.item_sns_discover) {
    private lateinit var likedView: View

    init {
        val context = itemView.context
        itemView.findViewById<RoundAvatarView>(R.id.layout_portrait).setOnClickListener(UserCenterClickListener)
        itemView.findViewById<IconFontTextView>(R.id.tv_like).setOnClickListener { onLikeClicked(it) }
        itemView.findViewById<VectorCompatTextView>(R.id.tv_comment).setOnClickListener {
            // data is the note currently bound to this holder; if it has no creator, nothing
            // opens.
            this.data.creator?.let { creator ->
                Router.open(it.context, DeepLinks.snsReviewUrl(this.data.noteId, creator.uid))
            }
        }
        val gestureDetector = GestureDetector(context, NoteGestureListener(this))
        itemView.setOnTouchListener(GestureTouchListener(gestureDetector))
    }

    override fun bindData(data: SnsNote?, position: Int) {
        // The cast throws if data is null, so a note has to be passed here.
        bindNote(data as SnsNote, position)
    }

    fun onLikeClicked(view: View?) {
        performLike(view)
    }

    fun triggerLikeOverlay() {
        showLikedOverlay()
    }

    private fun showLikedOverlay() {
        val context = itemView.context
        // The overlay is inflated once per holder and kept in the card, so repeated double taps
        // reuse one view.
        if (!this::likedView.isInitialized) {
            val viewGroup = itemView as? ViewGroup
            // attachToRoot is false because addView follows; if itemView is not a ViewGroup, the
            // overlay is inflated but never attached.
            likedView = LayoutInflater.from(context).inflate(R.layout.sns_liked, viewGroup, false)
            viewGroup?.addView(likedView)
        }
        playLikeAnimation(context)
    }

    private fun playLikeAnimation(context: Context) {
        // The overlay stays hidden until the animation starts and becomes GONE when it ends, so it
        // only shows while animating.
        likedView.visibility = View.INVISIBLE
        val likeAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.like_animation)
        likeAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) { likedView.visibility = View.GONE }
            override fun onAnimationStart(animation: Animation) { likedView.visibility = View.VISIBLE }
        })
        likedView.startAnimation(likeAnim)
    }

    private fun performLike(view: View?) {
        val snsNote = data as SnsNote
        // This is read before toggling, so it holds the state the note moves to: an unliked note
        // gives true.
        val likeFlag = !snsNote.isNoteLiked()
        snsNote.toggleLike()
        BaseSnsViewHolder.showLikeAnimation(view as TextView, likeFlag, SelectedStateSetter)
        // The count is read after toggleLike, so the label shows the updated value.
        setLikeCountText(itemView.findViewById(R.id.tv_like_count), snsNote.likeCount)
        NoteLikeHandler().likeNote(snsNote)
    }

    private fun setLikeCountText(view: TextView, likeCount: Int) {
        // Negative counts are clamped for display, so -1 shows as "0".
        view.text = if (likeCount < 0) {
            "0"
        } else {
            likeCount.toString()
        }
    }

    fun bindNote(data: SnsNote, pos: Int) {
        itemView.findViewById<RoundAvatarView>(R.id.layout_portrait).run {
            // UserCenterClickListener reads this tag to open the user's profile.
            tag = data.uid
            setAvatar(data.avatar, data.userName)
        }
        setLikeCountText(itemView.findViewById(R.id.tv_like_count), data.likeCount)
        itemView.findViewById<VectorCompatTextView>(R.id.tv_comment).run {
            text = data.reviewCount.toString()
        }
        itemView.findViewById<IconFontTextView>(R.id.tv_like).run {
            isSelected = data.isNoteLiked()
        }
        itemView.findViewById<FrescoImageView>(R.id.imageView).run {
            ImageUtils.displayImage(this, data.coverImageUrl, R.drawable.lazy_load)
            // Stretched covers get a width-to-height ratio of 0.75, which makes them taller than
            // wide; all others are square.
            val ratio = if (data.needStretch) {
                "0.75"
            } else {
                "1.0"
            }
            val params = this.layoutParams as ConstraintLayout.LayoutParams
            // The params are reassigned only when the ratio changes, which avoids a new layout
            // when a recycled holder already has the right ratio.
            if (ratio != params.dimensionRatio) {
                params.dimensionRatio = ratio
                this.layoutParams = params
            }
        }
        // The play icon is shown only when noteType is 2.
        itemView.findViewById<ImageView>(R.id.iv_play).visibility = if (data.noteType == 2) View.VISIBLE else View.GONE
    }
}
