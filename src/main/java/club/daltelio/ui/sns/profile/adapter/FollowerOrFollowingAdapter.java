/*
 * Creates a FollowerOrFollowingViewHolder for every row, whatever the view type, so each item in
 * this adapter is drawn as a follower or following user row.
 */
package club.daltelio.ui.sns.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.sns.profile.viewholders.FollowerOrFollowingViewHolder;

public class FollowerOrFollowingAdapter extends BaseRecyclerAdapter {
    public FollowerOrFollowingAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FollowerOrFollowingViewHolder(parent);
    }
}
