package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener;
import club.daltelio.ui.sns.profile.model.SnsUser;

/**
 * The adapter's click listener must implement this, because the view holder casts to it.
 */
public interface FollowItemListener extends OnItemViewClickListener {

    void onAvatarClick(SnsUser user);

    /**
     * A true action asks to follow and false asks to unfollow; the position is the layout
     * position.
     */
    void onFollowClick(int position,SnsUser user ,boolean action);

    /**
     * Asks for the next page of the list.
     */
    void onLoadMore();
}
