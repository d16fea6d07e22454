package club.daltelio.ui.sns.profile;

import static club.daltelio.ui.sns.SnsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.SnsArea;
import club.daltelio.R;
import club.daltelio.ui.sns.profile.adapter.ProfilePagerAdapter;

/** A user's profile (/sns_user_center): header, posts and liked tabs, follow, introduction, follow lists. */
@RunWith(RobolectricTestRunner.class)
public class SnsUserCenterActivityTest {

    private static final String IMAGE = "http://127.0.0.1:9/a.jpg";
    private SnsArea area;

    @Before
    public void setUp() {
        area = area();
        area.photoNote(2, "Bob's shoes", IMAGE);
        area.like(2, area.photoNote(3, "Cid's hat", IMAGE));
        area.setSign(2, "I like shoes");
    }

    private static Activity profile(long uid) {
        Activity profile = open("fromfactory://app.example/sns_user_center?uid=" + uid);
        await(() -> profile.findViewById(R.id.sns_user_center_info_txt_name).isShown());
        return profile;
    }

    /** Selects the tab (0 posts, 1 liked) and returns its page. */
    private static View page(Activity profile, int tab) {
        ((TabLayout) profile.findViewById(R.id.sns_user_center_tab_layout)).getTabAt(tab).select();
        ProfilePagerAdapter pages = (ProfilePagerAdapter) ((ViewPager) profile.findViewById(R.id.sns_user_center_view_pager)).getAdapter();
        idle();
        return pages.getCurrentFragment().getView();
    }

    @Test
    public void showsTheUserWithPostsAndLikedTabs() {
        area.follow(3, 2);
        signIn(area, 1);
        Activity profile = profile(2);
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.sns_user_center_info_txt_name)).getText().toString());
        awaitText(profile.getWindow().getDecorView(), "I like shoes");
        assertEquals("1", ((TextView) profile.findViewById(R.id.sns_user_center_info_txt_follower)).getText().toString());
        awaitText(page(profile, 0), "Bob's shoes");
        awaitText(page(profile, 1), "Cid's hat");
    }

    @Test
    public void aUserWithoutPostsShowsTheEmptyPrompt() {
        Activity profile = profile(1);
        awaitText(page(profile, 0), profile.getString(R.string.no_posts_yet));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedProfileShowsTheErrorViewAndReloads() {
        area.setDown(true);
        Activity profile = open("fromfactory://app.example/sns_user_center?uid=2");
        View error = profile.findViewById(R.id.sns_user_center_new_error_load);
        await(error::isShown);
        area.setDown(false);
        profile.findViewById(R.id.network_error_btn_reload).performClick();
        await(() -> profile.findViewById(R.id.sns_user_center_info_txt_name).isShown());
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.sns_user_center_info_txt_name)).getText().toString());
        assertFalse(error.isShown());
        awaitText(page(profile, 0), "Bob's shoes");
    }

    @Test
    public void followAndUnfollowFromTheProfile() {
        signIn(area, 1);
        Activity profile = profile(2);
        profile.findViewById(R.id.follow_or_unfollow_view_txt_follow).performClick();
        await(() -> area.follows(1, 2));
        await(() -> profile.findViewById(R.id.follow_or_unfollow_view_txt_unfollow).isShown());

        profile.findViewById(R.id.follow_or_unfollow_view_txt_unfollow).performClick();
        idle();
        confirm();
        await(() -> !area.follows(1, 2));
        await(() -> profile.findViewById(R.id.follow_or_unfollow_view_txt_follow).isShown());
    }

    @Test
    public void followersAndFollowingLists() {
        area.follow(1, 2);
        area.follow(3, 2);
        area.follow(2, 3);
        signIn(area, 1);
        Activity profile = profile(2);
        profile.findViewById(R.id.sns_user_center_info_ly_follower).performClick();
        Activity followers = start(started(FollowerOrFollowingActivity.class));
        awaitText(followers.getWindow().getDecorView(), "Cid");
        assertNotNull(find(followers.getWindow().getDecorView(), "Ann"));

        profile.findViewById(R.id.sns_user_center_info_ly_following).performClick();
        Activity following = start(started(FollowerOrFollowingActivity.class));
        awaitText(following.getWindow().getDecorView(), "Cid");
        assertNull(find(following.getWindow().getDecorView(), "Ann"));
    }

    @Test
    public void likedNotesScreen() {
        signIn(area, 1);
        Activity profile = profile(2);
        profile.findViewById(R.id.sns_user_center_info_ly_liked).performClick();
        Activity liked = start(started(SnsUserCenterLikedActivity.class));
        awaitText(liked.getWindow().getDecorView(), "Cid's hat");
    }

    @Test
    public void ownerEditsTheIntroduction() {
        signIn(area, 2);
        Activity edit = open("fromfactory://app.example/edit_introduce?content=I like shoes");
        idle();
        EditText text = edit.findViewById(R.id.edit_introduce_edit_introduce);
        assertEquals("I like shoes", text.getText().toString());
        text.setText("Shoes and hats");
        edit.findViewById(R.id.layout_title_ly_right).performClick();
        await(edit::isFinishing);
        assertEquals("Shoes and hats", area.sign(2));
        assertEquals("Shoes and hats", shadowOf(edit).getResultIntent().getStringExtra("content"));
    }
}
