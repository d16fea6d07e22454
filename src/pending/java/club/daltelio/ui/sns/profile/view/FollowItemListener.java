package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.widget.recyclerview.RecyclerItemViewClickListener;
import club.daltelio.ui.sns.profile.model.SnsUser;

/**
 * The adapter's click listener must implement this, because the view holder casts to it.
 */
public interface FollowItemListener extends RecyclerItemViewClickListener {

    void onAvatarClick(SnsUser user);

    /**
     * A true action asks to follow and false asks to unfollow; the position is the layout
     * position.
     */
    void onFollowClick(int position,SnsUser user ,boolean action);
}
