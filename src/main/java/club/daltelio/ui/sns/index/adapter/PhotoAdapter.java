/*
 * Shows one post's photos in a RecyclerView. setPhotoUrls fills an internal list, and every row
 * inflates the same photo layout, binds the URL at its position and passes taps to the optional
 * listener with that position. The view type comes from the photo count, not from the row.
 */
package club.daltelio.ui.sns.index.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.daltelio.R;
import club.daltelio.ui.sns.index.viewholders.IPhotoClickListener;
import club.daltelio.ui.sns.index.viewholders.PhotoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的图片展示
 */
public class PhotoAdapter extends RecyclerView.Adapter {

    /**
     * Final and refilled in place, so the reference returned by getPhotoUrls stays live: edits
     * made through it change what the adapter binds and counts.
     */
    private final List<String> photoUrls = new ArrayList<>();
    private IPhotoClickListener listener;

    public PhotoAdapter(IPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on, but createPhotoViewHolder ignores it, so all three types inflate
        // the same layout.
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sns_photo_item, parent, false));
    }

    public void bindPhotoViewHolder(final PhotoViewHolder holder, final int position) {
        holder.bindData(photoUrls.get(position));
        // The position is captured when the row is bound, and the listener null check runs at tap
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPhotoClicked(holder.itemView, position);
                }
            }
        });
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }

    public void setPhotoUrls(List<String> urls) {
        photoUrls.clear();
        photoUrls.addAll(urls);
    }

    /**
     * Every row gets the same value: 1 photo gives 1, 2 or 4 photos give 2, and any other count,
     * including 0 and 3, gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        // the view type depends on the number of photos
        int photoSize = photoUrls.size();
        int value;
        switch (photoSize) {
            case 1:
                value = 1;
                break;
            case 2:
            case 4:
                value = 2;
                break;
            default:
                value = 3;
                break;
        }
        return value;
    }
}
