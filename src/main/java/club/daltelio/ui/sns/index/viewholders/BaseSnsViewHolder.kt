/*
 * Binds one social note into a feed row: author header, expandable text, comment and like counts,
 * a preview list of comments and a horizontal list of related products. bindData builds fresh
 * adapters for the two nested lists, then runs the refresh steps and wires the click handlers, all
 * reading the bound note through data. Clicks update the note and the views in place, log events
 * through EventTracker and NativeStatQueue, and pass network work such as follow, like, delete and
 * login to the click listener cast to SnsDetailView. Fold state of the note text is kept per
 * adapter position in textContentState, which is usually the detail view's tagMap, so it survives
 * view recycling.
 */
package club.daltelio.ui.sns.index.viewholders

import android.animation.ValueAnimator
import android.app.Activity
import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.NativeStatQueue
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.DateUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.system.UserInfo2
import club.daltelio.ui.share.ShareDialogUtils
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.share.report.ShareReporter
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.popup.ChoosePopup
import club.daltelio.ui.sns.index.adapter.RelatedProductAdapter
import club.daltelio.ui.sns.index.adapter.TopicCommentsAdapter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.view.SnsContentLayout
import club.daltelio.ui.sns.index.view.SnsLayout
import club.daltelio.widget.ExpandableTextView
import club.daltelio.widget.IconFontTextView
import java.util.Hashtable

abstract class BaseSnsViewHolder(
        parent: ViewGroup,
        @LayoutRes layoutId: Int
) : BaseViewHolder<SnsNote>(parent, layoutId),
        ISnsContentLayoutListener {

    /**
     * Recreated on every bindData, so a recycled holder never shows the previous note's comments.
     */
    private var mSnsNoteCommentsListAdapter: TopicCommentsAdapter? = null
    /**
     * Built per bind with the note id, and fed the listener and products in
     * refreshRelatedProducts.
     */
    private var mRelatedProductAdapter: RelatedProductAdapter? = null
    /**
     * Maps layout position to the text's expandState (0 folded, 1 expanded); read when text is
     * laid out and written when the fold label is clicked.
     */
    protected var textContentState: SparseArray<Int>? = null
    /**
     * Width of the content text view, measured after layout in refreshContentInfo and reused by
     * the fold click handler to re-wrap the text.
     */
    var mEtxWidth: Int = 0

    /**
     * Order matters: the adapters and textContentState must exist before the refresh steps run,
     * because refreshCommentsList, refreshRelatedProducts and refreshContentInfo use them.
     */
    override fun bindData(data: SnsNote) {
        super.bindData(data)
        val item = data
        val noteId = item.noteId
        mRelatedProductAdapter = RelatedProductAdapter(noteId)
        val context = itemView.context

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        containerView.findViewById<RecyclerView>(R.id.sns_note_related_product_recycler_view).apply {
            layoutManager = linearLayoutManager
        }.adapter = mRelatedProductAdapter

        //分层评论列表
        mSnsNoteCommentsListAdapter = TopicCommentsAdapter()
        containerView.findViewById<RecyclerView>(R.id.sns_note_comments_recylerview).adapter = mSnsNoteCommentsListAdapter

        // The root layout gets the note and the page view only when the listener is a detail view.
        if (itemView is SnsLayout && mRecyclerItemViewClickListener is SnsDetailView) {
            val snsLayout = itemView as SnsLayout
            snsLayout.setNote(item, (mRecyclerItemViewClickListener as SnsDetailView).pageView)
        }
        val likeCount = item.likeCount
        val liked = item.isLiked
        // Any non-null listener is cast to SnsDetailView here, so the fold map is shared with that
        // page; without a listener a private map is created below.
        if (mRecyclerItemViewClickListener != null) {
            textContentState = (mRecyclerItemViewClickListener as SnsDetailView).tagMap
        }

        if (null == textContentState) {
            textContentState = SparseArray<Int>()
        }

        refreshHeaderInfo()
        refreshContentInfo(item.content, layoutPosition)
        refreshCommentInfo()
        // The server sends the liked flag as an int; only 1 counts as liked.
        refreshLikeInfo(likeCount, liked == 1)
        refreshCommentsList()
        refreshRelatedProducts()
        setListener()
    }

    /**
     * Runs on every bind so each handler reads the note currently held in data.
     */
    private fun setListener() {
        itemView.apply {
            containerView.findViewById<TextView>(R.id.follow).setOnClickListener { onFollowBtnClicked() }
            containerView.findViewById<IconFontTextView>(R.id.more).setOnClickListener { onMoreBtnClicked() }
            containerView.findViewById<LinearLayout>(R.id.sns_comment).setOnClickListener { onCommentBtnClicked() }
            containerView.findViewById<LinearLayout>(R.id.sns_share).setOnClickListener { onShareBtnClicked() }
            // Passes the opposite of the icon's current selected state, so each tap toggles like.
            containerView.findViewById<LinearLayout>(R.id.sns_like).setOnClickListener { onLikeBtnClicked(!containerView.findViewById<IconFontTextView>(R.id.sns_like_icon).isSelected) }
            containerView.findViewById<VerifyAvatarView>(R.id.avatar).setOnClickListener {
                val params = Hashtable<String, Any>()
                params.put("uid", data.uid) // uid 作者id
                // Event 6 records a tap on the author avatar with the author uid.
                addEvent(6, params)
                (mRecyclerItemViewClickListener as SnsDetailView).onCommentDeleted(data.uid)
            }
            containerView.findViewById<TextView>(R.id.sns_note_comments_view_all).setOnClickListener { onCommentBtnClicked() }
        }
    }

    /**
     * Registers this holder for the content layout's callbacks and hides that layout's own like
     * view.
     */
    fun setSnsViewListener(view: SnsContentLayout?) {
        view?.setSnsViewListener(this)
        view?.hideLikeView()
    }

    /**
     * Display name prefers the creator's non-empty userName and falls back to the note's userName;
     * missing values show as empty text.
     */
    private fun refreshHeaderInfo() {
        var name = data.userName
        val userInfo = data.creator
        userInfo?.userName?.let {
            if (StringUtils.isNotEmpty(it)) {
                name = it
            }
        }
        val time = data.createAt
        val image = data.avatar
        val createTime = DateUtils.formatTimeAgo(time, FFApplication.helper.context)
        containerView.findViewById<VerifyAvatarView>(R.id.avatar).apply {
            // The avatar shows a verified mark when influencerTag is above 0; charismaTop defaults
            // to 0 when there is no creator.
            bind(image, name, (userInfo?.influencerTag ?: 0) > 0, VerifyAvatarView.fromCode(userInfo?.charismaTop ?: 0))
        }
        // Follow is offered only when the creator is not the signed-in user and is not already
        // followed; creator must be non-null here or the !! throws.
        updateFollowStatus(!UserInfo2.isCurrentUser(data.creator!!.uid) && !isFollowing(data), data.creator!!.isOfficialAccountUser())
        containerView.findViewById<TextView>(R.id.sns_note_item_txt_name).text = if (StringUtils.isNotEmpty(name)) name else ""
        containerView.findViewById<TextView>(R.id.sns_note_item_txt_time).text = if (StringUtils.isNotEmpty(createTime)) createTime else ""
    }

    /**
     * Returns false when the note has no creator.
     */
    private fun isFollowing(data: SnsNote): Boolean {
        return null != data.creator && data.creator!!.isFollowingUser()
    }

    /**
     * Empty content hides both the text and the fold label; otherwise layout of the text waits for
     * a measured width.
     */
    private fun refreshContentInfo(content: String?, position: Int) {
        val context = itemView.context
        if (TextUtils.isEmpty(content)) {
            containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.fold).visibility = View.GONE
        } else {
            containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).visibility = View.VISIBLE
            // Posting runs after layout, so width is the real measured width rather than 0 on a
            // fresh bind.
            containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).post {
                mEtxWidth = containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).width
                // Restores the saved state for this position, or 0 (folded) when none was saved.
                containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).setTextAndState(content, mEtxWidth, textContentState?.get(position)
                        ?: 0)
                if (containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).isTruncated) {
                    // When the text is expanded (state 1) the label offers to fold it; when folded
                    // it offers to unfold.
                    if (1 == containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).expandState) {
                        containerView.findViewById<TextView>(R.id.fold).text = context.getString(R.string.fold)
                    } else {
                        containerView.findViewById<TextView>(R.id.fold).text = context.getString(R.string.unfold)
                    }
                    containerView.findViewById<TextView>(R.id.fold).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.fold).visibility = View.GONE
                }
            }

            // Toggles between states 0 and 1, re-wraps with the stored width and saves the new
            // state for this position; e.g. state 1 becomes 0 and the label changes to unfold.
            containerView.findViewById<TextView>(R.id.fold).setOnClickListener {
                val state = containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).expandState == 1
                containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).setTextAndState(content, mEtxWidth, if (state) 0 else 1)
                textContentState?.put(position, containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).expandState)
                containerView.findViewById<TextView>(R.id.fold).text = context.getString(if (state) R.string.unfold else R.string.fold)
            }

            containerView.findViewById<ExpandableTextView>(R.id.sns_note_item_txt_content).setExpandListener(object : ExpandableTextView.ExpandListener {
                override fun onExpand(view: ExpandableTextView) {}
                override fun onShrink(view: ExpandableTextView) {}
                // Only link taps are forwarded, to the detail view's URL handler; expand and
                // shrink events are ignored.
                override fun onTextLinkClick(clickedString: String) {
                    if (mRecyclerItemViewClickListener != null) {
                        (mRecyclerItemViewClickListener as SnsDetailView).onUrlClick(clickedString)
                    }
                }
            })
        }
    }

    /**
     * A count of 0 or less shows no number.
     */
    private fun refreshCommentInfo() {
        containerView.findViewById<TextView>(R.id.sns_comment_txt).text = if (data.reviewCount > 0) data.reviewCount.toString() else ""
    }

    /**
     * A count of 0 or less shows no number; the icon is set straight away, without animation.
     */
    private fun refreshLikeInfo(likeCount: Int, isLiked: Boolean) {
        containerView.findViewById<TextView>(R.id.sns_like_txt).text = if (likeCount > 0) likeCount.toString() else ""
        refreshLikeBtn(containerView.findViewById<IconFontTextView>(R.id.sns_like_icon), isLiked)
    }

    /**
     * Clears old rows before setting new ones so reviews do not pile up across binds; with no
     * reviews the whole comments block is hidden.
     */
    private fun refreshCommentsList() {
        val reviews = data.snsReviews

        if (null != reviews && !reviews.isEmpty()) {
            containerView.findViewById<ConstraintLayout>(R.id.sns_note_comments).visibility = View.VISIBLE
            mSnsNoteCommentsListAdapter?.clear()
            mSnsNoteCommentsListAdapter?.setReviews(reviews)
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.sns_note_comments).visibility = View.GONE
        }

        // A tap on any comment row acts like the comment button.
        mSnsNoteCommentsListAdapter?.setOnItemViewClickListener { _, _, _ -> onCommentBtnClicked() }
    }


    /**
     * The listener is set before the products, so product rows can report clicks; with no products
     * the list is hidden.
     */
    private fun refreshRelatedProducts() {
        if (null != mRecyclerItemViewClickListener) {
            mRelatedProductAdapter?.setListener(mRecyclerItemViewClickListener!!)
        }
        val relatedProducts = data.relateProducts

        if (null != relatedProducts && !relatedProducts.isEmpty()) {
            containerView.findViewById<RecyclerView>(R.id.sns_note_related_product_recycler_view).visibility = View.VISIBLE
            mRelatedProductAdapter?.setProducts(relatedProducts)
        } else {
            containerView.findViewById<RecyclerView>(R.id.sns_note_related_product_recycler_view).visibility = View.GONE
        }
    }

    /**
     * Shows either the follow button or the more button, never both.
     */
    private fun updateFollowStatus(toFollow: Boolean) {
        containerView.findViewById<TextView>(R.id.follow).visibility = if (toFollow) View.VISIBLE else View.GONE
        containerView.findViewById<IconFontTextView>(R.id.more).visibility = if (toFollow) View.GONE else View.VISIBLE
    }

    /**
     * Official accounts show neither button; otherwise the same rule as the one-argument version
     * applies.
     */
    private fun updateFollowStatus(toFollow: Boolean, isOfficial: Boolean) {
        if (isOfficial) {
            containerView.findViewById<TextView>(R.id.follow).visibility = View.GONE
            containerView.findViewById<IconFontTextView>(R.id.more).visibility = View.GONE
        } else {
            if (toFollow) {
                containerView.findViewById<TextView>(R.id.follow).visibility = View.VISIBLE
                containerView.findViewById<IconFontTextView>(R.id.more).visibility = View.GONE
            } else {
                containerView.findViewById<TextView>(R.id.follow).visibility = View.GONE
                containerView.findViewById<IconFontTextView>(R.id.more).visibility = View.VISIBLE
            }

        }

    }

    /**
     * On success the button state is set to the opposite of the request (after a follow the more
     * button shows, after an unfollow the follow button shows) and the creator's isFollowing flag
     * is stored as 1 or 0.
     */
    private fun toggleFollowStatus(toFollow: Boolean) {
        if (mRecyclerItemViewClickListener != null) {
            (mRecyclerItemViewClickListener as SnsDetailView).followUser(data.creator!!, toFollow, object : FollowAction.FollowCallback {
                override fun followChanged(follow: Boolean) {
                    updateFollowStatus(!toFollow)
                    data.creator!!.isFollowing = if (toFollow) 1 else 0
                }

                override fun followFailed(e: Throwable) {

                }
            })
        }
    }

    /**
     * The animation changes the icon only once it reaches its second phase, so isSelected below
     * still holds the state from before the tap. The count and the server call change only when
     * that old state differs from the request, while the isLiked flag is set either way.
     */
    override fun onLikeBtnClicked(like: Boolean) {
        val tvLike = containerView.findViewById<IconFontTextView>(R.id.sns_like_icon)
        showLikeAnimation(tvLike, like) { view, b ->
            refreshLikeBtn(view, b)
        }
        data.isLiked = if (like) 1 else 0
        addLikeStat(like)
        addLikeStatNew(like)
        if (containerView.findViewById<IconFontTextView>(R.id.sns_like_icon).isSelected != like) {
            updateLikeCount(like)
            if (mRecyclerItemViewClickListener != null) {
                (mRecyclerItemViewClickListener as SnsDetailView).likeNote(data)
            }
        }

    }

    /**
     * Event 1 with state 1 is logged before the login check. When logged out the follow waits for
     * a successful login, and without a listener nothing happens.
     */
    private fun onFollowBtnClicked() {
        val params = Hashtable<String, Any>()
        params.put("noteid", data.noteId) // noteid
        params.put("state", 1) // 1：已关注；0：取消关注
        addEvent(1, params)
        if (!LoginSession.isLoggedIn) {
            if (mRecyclerItemViewClickListener != null) {
                (mRecyclerItemViewClickListener as SnsDetailView).requestLogin(object : LoginRequester.LoginCallback {
                    override fun onLoginSuccess() {
                        changeFollowStatus()
                    }
                })
            }
        } else {
            changeFollowStatus()
        }

    }

    /**
     * Events are dropped when no listener is set, because the page view comes from the detail
     * view.
     */
    private fun addEvent(seq: Int, params: Hashtable<String, Any>) {
        if (mRecyclerItemViewClickListener != null) {
            EventTracker.trackEvent(itemView, seq, (mRecyclerItemViewClickListener as SnsDetailView).pageView, params)
        }
    }

    /**
     * Hides the follow button and marks the creator as followed at once, before the request
     * returns.
     */
    private fun changeFollowStatus() {
        updateFollowStatus(false)
        data.creator?.isFollowing = 1
        toggleFollowStatus(true)
    }

    /**
     * Passes null as the second argument to the detail view's delete call.
     */
    private fun delete() {
        if (mRecyclerItemViewClickListener != null) {
            (mRecyclerItemViewClickListener as SnsDetailView).deleteNote2(data, null)
        }
    }

    /**
     * One popup serves two cases: for the user's own note its confirm action deletes, for someone
     * else's note it unfollows. The item view's context must be an Activity.
     */
    private fun onMoreBtnClicked() {
        val isSelf = UserInfo2.isCurrentUser(data.creator!!.uid)
        val context = itemView.context as Activity
        ChoosePopup(context)
                .setConfirmText(
                        if (isSelf)
                            context.getString(R.string.delete)
                        else
                            context.getString(R.string.unfollow))
                .setConfirmListener {
                    if (isSelf) {
                        delete()
                    } else {
                        val params = Hashtable<String, Any>()
                        params.put("noteid", data.noteId) // noteid
                        // Event 1 with state 0 records an unfollow.
                        params.put("state", 0) // 1：已关注；0：取消关注
                        addEvent(1, params)
                        toggleFollowStatus(false)
                    }
                }
                .setCancelListener { }
                .show()
    }

    /**
     * Event 3 is logged, then logged-in users open the note's review page and others go to login.
     */
    private fun onCommentBtnClicked() {
        val params = Hashtable<String, Any>()
        params.put("noteid", data.noteId) // noteid
        addEvent(3, params)
        if (LoginSession.isLoggedIn) {
            Router.open(itemView.context, DeepLinks.snsReviewUrl(data.noteId, data.uid))
        } else {
            Router.open(itemView.context, DeepLinks.loginUrl())
        }
    }

    /**
     * Older-format stat: a click on post_like with bs 1 for like and 0 for unlike, keyed by the
     * note id.
     */
    private fun addLikeStat(like: Boolean) {
        val params = Hashtable<String, Any>()
        params.put("et", "click")
        params.put("o", "post_like")
        params.put("ot", "button")
        params.put("bs", if (like) 1 else 0)
        params.put("url", data.noteId)
        NativeStatQueue.addEvent(params, itemView.context)
    }

    /**
     * Event 4 carries the like state, 1 or 0.
     */
    private fun addLikeStatNew(like: Boolean) {
        val params = Hashtable<String, Any>()
        params.put("noteid", data.noteId) // noteid
        params.put("state", if (like) 1 else 0)
        addEvent(4, params)
    }

    /**
     * Changes the stored count by one and redraws; e.g. 5 becomes 6 on like and 4 on unlike.
     */
    private fun updateLikeCount(like: Boolean) {
        var count = data.likeCount
        if (like) {
            count++
        } else {
            count--
        }
        data.likeCount = count
        refreshLikeInfo(count, like)
    }


    /**
     * The item view's context must be a BaseActivity, since it is cast to Activity and
     * BaseActivity to show the dialog.
     */
    private fun onShareBtnClicked() {
        data?.let {
            val params = Hashtable<String, Any>()
            params.put("noteid", data.noteId) // noteid
            addEvent(2, params)
            val shareContent = ShareContent()
            val context = itemView.context
            var description = it.content
            // Empty note text falls back to a default line that depends on whether the note is a
            // photo or a video.
            if (TextUtils.isEmpty(description)) {
                description = if (isPhoto(it.noteType))
                    context.getString(R.string.share_photo_default)
                else
                    context.getString(R.string.share_video_default)
            }
            shareContent.description = description
            shareContent.content_url = it.shareVisitUrl
            var url: String? = ""
            // Photo notes use their first image; otherwise the video screenshot is used when
            // non-empty, and if neither exists the image url stays an empty string.
            val images = if (isPhoto(it.noteType)) it.relateImgs else null
            if (images != null && images.size > 0) {
                url = images[0]
            } else {
                val video = it.relateVideo
                if (!TextUtils.isEmpty(video?.screenshotUrl)) {
                    url = video?.screenshotUrl
                }
            }
            shareContent.image_url = url
            shareContent.quote = description
            shareContent.title = context.getString(R.string.app_name)
            // The share report is sent only when the user taps a share target in the dialog.
            ShareDialogUtils.instance.show(context as Activity, data.noteId.toString(), shareContent, (context as BaseActivity).getCallbackManager())
                    .setCallback(object : ShareDialogUtils.ShareCallback() {
                        override fun clickShare() {
                            super.clickShare()
                            ShareReporter().reportShare(it.noteId)
                        }
                    })
        }

    }

    // note type 1 is a photo note
    private fun isPhoto(noteType: Int): Boolean {
        return noteType == 1
    }

    companion object {
        /**
         * The animated value runs from 0 to 3 over 510 ms, in three phases: shrink from 1 to 0,
         * grow from 0 to 1.2, settle from 1.2 to 1. E.g. 0.5 gives 0.5, 1.5 gives 0.6 and 2.5
         * gives 1.1.
         */
        fun showLikeAnimation(tvLike: TextView, like: Boolean, refreshLikeBtn: (TextView, Boolean) -> Unit) {
            ValueAnimator.ofFloat(0f, 3f).setDuration(510).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    val value = it.animatedValue as Float
                    when {
                        value >= 0f && value <= 1f -> {
                            val scale = 1 - value
                            tvLike.scaleX = scale
                            tvLike.scaleY = scale
                        }
                        value > 1f && value <= 2f -> {
                            // The icon swaps while it is small; this runs on every frame of the
                            // second phase, setting the same state each time.
                            refreshLikeBtn(tvLike, like)
                            val scale = 1.2f * (value - 1)
                            tvLike.scaleX = scale
                            tvLike.scaleY = scale
                        }
                        value > 2f && value <= 3f -> {
                            val scale = 1 + 0.2f * (3 - value)
                            tvLike.scaleX = scale
                            tvLike.scaleY = scale
                        }
                    }
                }
                start()
            }
        }

        /**
         * Selected state and glyph always change together, so isSelected can be read back as the
         * current like state.
         */
        fun refreshLikeBtn(mTxtLike: TextView, like: Boolean) {
            mTxtLike.isSelected = like
            val context = mTxtLike.context
            mTxtLike.text = context.getResources().getString(if (like) R.string.fa_icon_like else R.string.fa_icon_unlike)
        }
    }
}
