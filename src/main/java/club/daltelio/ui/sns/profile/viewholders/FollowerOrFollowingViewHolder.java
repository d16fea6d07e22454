/*
 * Binds one SnsUser into a follow-list row: the avatar with its badge flags, the name, an optional
 * official tag, and a follow or unfollow button. The avatar and the button handlers cast the click
 * listener held by BaseViewHolder to FollowItemListener, so that listener must implement it or the
 * cast throws. Button clicks reach onViewClicked through the ButterKnife binding made in the
 * constructor.
 */
package club.daltelio.ui.sns.profile.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.widget.VerifyAvatarView;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.view.FollowItemListener;

public class FollowerOrFollowingViewHolder extends BaseViewHolder<SnsUser> {

    @BindView(R.id.avatar)
    VerifyAvatarView mAvatar;
    @BindView(R.id.txt_follow)
    TextView mTxtFollow;
    @BindView(R.id.txt_unfollow)
    TextView mTxtUnfollow;
    @BindView(R.id.follower_or_following_item_txt_name)
    TextView mTxtName;
    @BindView(R.id.verify_info)
    TextView mVerifyInfo;

    public FollowerOrFollowingViewHolder(ViewGroup parent) {
        super(parent, R.layout.follower_or_following_item);
        // The view fields are bound only when the base constructor left a non-null itemView.
        if(itemView != null){
            ButterKnife.bind(this,itemView);
        }
    }

    @Override
    public void bindData(final SnsUser data) {
        super.bindData(data);
        final long uid = data.getUid();
        int following = data.isFollowing();
        // The badge flag is true for any influencer tag above zero, and charismaTop is mapped
        // through VerifyAvatarView's fromCode.
        mAvatar.bind(data.getAvatar(), data.getUserName(), data.getInfluencerTag() > 0, VerifyAvatarView.Companion.fromCode(data.getCharismaTop()));

        // Neither button is shown when the uid matches CookieHelper.getReferralUid or the user is
        // an official account.
        if(uid == CookieHelper.getReferralUid() || data.isOfficialAccountUser()) {
            mTxtFollow.setVisibility(View.GONE);
            mTxtUnfollow.setVisibility(View.GONE);
        } else {
            // Only the value 1 counts as following; 0 or any other value shows the follow button.
            if (following == 1) {
                mTxtFollow.setVisibility(View.GONE);
                mTxtUnfollow.setVisibility(View.VISIBLE);
            } else {
                mTxtFollow.setVisibility(View.VISIBLE);
                mTxtUnfollow.setVisibility(View.GONE);
            }
        }

        if (StringUtils.isNotEmpty(data.getUserName())) {
            mTxtName.setText(data.getUserName());
        } else {
            // Cleared explicitly because a recycled row still holds the text of the user it showed
            // before.
            mTxtName.setText("");
        }

        if (StringUtils.isNotEmpty(data.getOfficialTag())) {
            mVerifyInfo.setText(data.getOfficialTag());
            mVerifyInfo.setVisibility(View.VISIBLE);
        } else {
            mVerifyInfo.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so that it captures this row's user and not one from
        // an earlier binding.
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FollowItemListener) mRecyclerItemViewClickListener).onAvatarClick(data);
            }
        });


    }

    /**
     * Follow passes true and unfollow passes false, together with the row's layout position and
     * the bound user.
     */
    @OnClick({R.id.txt_follow, R.id.txt_unfollow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.txt_follow:
                ((FollowItemListener) mRecyclerItemViewClickListener).onFollowClick(getLayoutPosition(),getData(), true);
                break;

            case R.id.txt_unfollow:
                ((FollowItemListener) mRecyclerItemViewClickListener).onFollowClick(getLayoutPosition(),getData(), false);
                break;

            default:
                break;
        }
    }
}
