/*
 * Displays a photo note: the base holder binds the shared note content, and this holder fills a
 * grid of photos, hiding the grid when the note has none. The grid's PhotoAdapter reports taps
 * back through onPhotoClicked. That method sends a click statistic and opens ViewPhotosActivity
 * with all photo URLs joined and encoded, plus the tapped index.
 */
package club.daltelio.ui.sns.index.viewholders

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.UriEncodeUtils
import club.daltelio.ui.sns.like.decoration.GridSpacingDecoration
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.index.adapter.PhotoAdapter
import club.daltelio.ui.sns.index.layoutmanager.PhotoGridLayoutManager
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.view.SnsContentLayout
import club.daltelio.ui.viewphotos.ViewPhotosActivity
import java.util.Hashtable

open class SnsPhotosViewHolder(parent: ViewGroup) : BaseSnsViewHolder(parent, R.layout.sns_photo),
        IPhotoClickListener {
    /**
     * Created with this holder as its click listener, so each photo tap lands in onPhotoClicked.
     */
    private val mPhotoAdapter = PhotoAdapter(this)
    private var mGridLayoutManager: GridLayoutManager = PhotoGridLayoutManager(parent.context,6)

    init {
        // Added once per holder here rather than in bindData, so the spacing does not stack when
        // the holder is rebound.
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).addItemDecoration(GridSpacingDecoration())
    }

    override fun bindData(data: SnsNote) {
        super.bindData(data)
        setSnsViewListener(itemView.findViewById<SnsContentLayout>(R.id.content_layout))
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).adapter = mPhotoAdapter
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).layoutManager = mGridLayoutManager
        // apply returns the non-null list, so the elvis branch runs only when relateImgs is null
        // or empty. In that case the grid is hidden, but the adapter still holds the previous
        // note's URLs.
        data.relateImgs.takeIf { !it.isNullOrEmpty() }?.apply {
            togglePhotoStatus(true)
            mPhotoAdapter.photoUrls = data.relateImgs
            mPhotoAdapter.notifyDataSetChanged()
        } ?: togglePhotoStatus(false)
    }

    private fun togglePhotoStatus(visible: Boolean) {
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view) ?: return
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onPhotoClicked(view: View, position: Int) {
        addClickStat(view)
        val intent = Intent(itemView.context, ViewPhotosActivity::class.java)
        intent.putExtra("images", generateImagesStr())
        intent.putExtra("index", position)
        intent.putExtra("title", itemView.context.getString(R.string.title_sns))
        itemView.context.startActivity(intent)
    }

    private fun addClickStat(view: View) {
        val params = Hashtable<String, Any>()
        params["noteid"] = data.noteId
        // Requires the listener to be a SnsDetailView; data is the note most recently bound.
        EventTracker.trackEvent(view, 7, (mRecyclerItemViewClickListener as SnsDetailView).pageView, params)
    }

    private fun generateImagesStr(): String {
        val encodedImages = StringBuilder()
        var str: String
        // photoUrls must already have been set by bindData, or the non-null assertion throws.
        val images = mPhotoAdapter.photoUrls!!
        for (image in images) {
            // Every URL gets a trailing comma, so ["a","b"] becomes "a,b," before encoding.
            str = image+","
            encodedImages.append(str)
        }
        return UriEncodeUtils.encode(encodedImages.toString())
    }
}
