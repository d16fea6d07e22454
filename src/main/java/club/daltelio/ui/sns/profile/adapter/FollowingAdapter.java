/*
 * A recycler adapter that adds nothing to BaseRecyclerAdapter beyond passing the context through.
 */
package club.daltelio.ui.sns.profile.adapter;

import android.content.Context;

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;

public class FollowingAdapter extends BaseRecyclerAdapter {
    public FollowingAdapter(Context context) {
        super(context);
    }
}
