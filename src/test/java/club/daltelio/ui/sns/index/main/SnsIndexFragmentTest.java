package club.daltelio.ui.sns.index.main;

import static club.daltelio.ui.sns.SnsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.SnsArea;
import club.daltelio.R;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.sns.index.adapter.IndexPagerAdapter;
import club.daltelio.ui.sns.index.discover.similar.SimilarPhotosActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarVideosActivity;
import club.daltelio.ui.sns.publish.PublishActivity;

/** The Social tab (/sns): popular, discover and following pages, their feeds and what a note row does. */
@RunWith(RobolectricTestRunner.class)
public class SnsIndexFragmentTest {

    private static final String SOCIAL = "fromfactory://app.example/sns";
    private static final String IMAGE = "http://127.0.0.1:9/a.jpg";
    private SnsArea area;

    @Before
    public void setUp() {
        area = area();
    }

    /** Selects the tab (0 popular, 1 discover, 2 following) and returns its page. */
    private static View page(Activity social, int tab) {
        ((TabLayout) social.findViewById(R.id.index_tab_layout)).getTabAt(tab).select();
        idle();
        ViewPager pager = social.findViewById(R.id.view_pager);
        return ((IndexPagerAdapter) pager.getAdapter()).getPrimaryFragment().getView();
    }

    @Test
    public void popularFeedLoadsRefreshesAndLoadsMore() {
        for (int i = 1; i <= 25; i++) {
            area.photoNote(2, "note " + i, IMAGE);
        }
        View popular = page(open(SOCIAL), 0);
        RecyclerView list = popular.findViewById(R.id.refresh_recycler_view);
        awaitText(popular, "note 25");
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollToPosition(19);
        idle();
        pull(popular.findViewById(R.id.sns_list_refreshLayout), -400);
        await(() -> list.getAdapter().getItemCount() == 25);

        area.photoNote(3, "fresh note", IMAGE);
        list.scrollToPosition(0);
        idle();
        pull(popular.findViewById(R.id.sns_list_refreshLayout), 400);
        awaitText(popular, "fresh note");
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyPopularFeedShowsItsTip() {
        View popular = page(open(SOCIAL), 0);
        awaitText(popular, popular.getContext().getString(R.string.sns_liked_empty));
    }

    @Test
    public void failedFeedShowsRetryThatLoadsIt() {
        area.photoNote(2, "Bob's shoes", IMAGE);
        area.setDown(true);
        View popular = page(open(SOCIAL), 0);
        awaitText(popular, popular.getContext().getString(R.string.net_error));
        area.setDown(false);
        popular.findViewById(R.id.btnRetry).performClick();
        awaitText(popular, "Bob's shoes");
    }

    @Test
    public void followingFeedAsksForLoginWhenLoggedOutThenShowsFollowedNotes() {
        area.photoNote(2, "Bob's shoes", IMAGE);
        area.photoNote(3, "Cid's hat", IMAGE);
        area.follow(1, 2);
        Activity social = open(SOCIAL);
        View following = page(social, 2);
        awaitText(following, social.getString(R.string.login_title));
        find(following, social.getString(R.string.login_title)).performClick();
        idle();
        Intent login = shadowOf(social).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn(area, 1);
        shadowOf(social).receiveResult(login, Activity.RESULT_OK, null);
        awaitText(following, "Bob's shoes");
        assertNull(find(following, "Cid's hat"));
    }

    @Test
    public void followAndUnfollowWithConfirmFromAFeedRow() {
        area.photoNote(2, "Bob's shoes", IMAGE);
        signIn(area, 1);
        View popular = page(open(SOCIAL), 0);
        awaitText(popular, "Bob's shoes");
        View follow = popular.findViewById(R.id.follow);
        assertTrue(follow.isShown());
        follow.performClick();
        await(() -> area.follows(1, 2));
        assertFalse(follow.isShown());

        popular.findViewById(R.id.more).performClick();
        assertEquals(popular.getContext().getString(R.string.unfollow), choose());
        assertTrue(area.follows(1, 2));
        confirm();
        await(() -> !area.follows(1, 2));
        await(follow::isShown);
    }

    /** The first note card of the discover grid. */
    private static View note(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.tv_like) != null) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void discoverDoubleTapLikesAndTapOpensSimilarPhotos() {
        area.videoNote(3, "Cid's video", "http://127.0.0.1:9/v.mp4", IMAGE);
        area.photoNote(3, "Cid's hat", IMAGE);
        long note = area.photoNote(2, "Bob's shoes", IMAGE);
        signIn(area, 1);
        Activity social = open(SOCIAL);
        View discover = page(social, 1);
        RecyclerView grid = discover.findViewById(R.id.recycler_view);
        await(() -> note(grid) != null);
        doubleTap(note(grid));
        await(() -> area.likeCount(note) == 1);
        assertEquals("1", ((TextView) note(grid).findViewById(R.id.tv_like_count)).getText().toString());

        note(grid).performClick();
        Intent similar = shadowOf(social).getNextStartedActivity();
        assertEquals(SimilarPhotosActivity.class.getName(), similar.getComponent().getClassName());
        View photos = start(similar).getWindow().getDecorView();
        await(() -> list(photos) != null && list(photos).getAdapter() != null && list(photos).getAdapter().getItemCount() == 2);
    }

    @Test
    public void discoverShowsAPhotoNotePostedWithoutImages() {
        area.photoNote(2, "Bob's words");
        RecyclerView grid = page(open(SOCIAL), 1).findViewById(R.id.recycler_view);
        await(() -> note(grid) != null);
        assertEquals("0", ((TextView) note(grid).findViewById(R.id.tv_like_count)).getText().toString());
    }

    @Test
    public void discoverShowsItsNotesWhenTheBannersFail() {
        area.photoNote(2, "Bob's words");
        area.bannersDown = true;
        RecyclerView grid = page(open(SOCIAL), 1).findViewById(R.id.recycler_view);
        await(() -> note(grid) != null);
    }

    @Test
    public void similarPhotosPullDownReloadsTheList() {
        area.photoNote(3, "Cid's hat", IMAGE);
        area.photoNote(2, "Bob's shoes", IMAGE);
        Activity social = open(SOCIAL);
        RecyclerView grid = page(social, 1).findViewById(R.id.recycler_view);
        await(() -> note(grid) != null);
        note(grid).performClick();
        View photos = start(started(SimilarPhotosActivity.class)).getWindow().getDecorView();
        await(() -> list(photos) != null && list(photos).getAdapter() != null && list(photos).getAdapter().getItemCount() == 2);

        area.photoNote(1, "Ann's bag", IMAGE);
        pull(photos.findViewById(R.id.refresh_layout), 400);
        await(() -> list(photos).getAdapter().getItemCount() == 3);
    }

    @Test
    public void discoverTapOnAVideoOpensSimilarVideos() {
        area.videoNote(3, "Cid's video", "http://127.0.0.1:9/v.mp4", IMAGE);
        area.photoNote(3, "Cid's hat", IMAGE);
        area.videoNote(2, "Bob's video", "http://127.0.0.1:9/w.mp4", IMAGE);
        Activity social = open(SOCIAL);
        RecyclerView grid = page(social, 1).findViewById(R.id.recycler_view);
        await(() -> note(grid) != null);
        note(grid).performClick();
        View videos = start(started(SimilarVideosActivity.class)).getWindow().getDecorView();
        await(() -> list(videos) != null && list(videos).getAdapter() != null && list(videos).getAdapter().getItemCount() == 2);
    }

    @Test
    public void signedInUserGetsTheCharmWindowAndTheFollowingRedDot() {
        area.follow(1, 2);
        long note = area.photoNote(2, "Bob's shoes", IMAGE);
        area.setCharmWindow(1, "Charm week", "You are in the top 10");
        signIn(area, 1);
        ActivityController<Activity> screen = controller(SOCIAL);
        Activity social = screen.get();
        idle();
        PopupWindow charm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(charm);
        assertEquals("Charm week", ((TextView) charm.getContentView().findViewById(R.id.title)).getText().toString());

        View redDot = ((TabLayout) social.findViewById(R.id.index_tab_layout)).getTabAt(2).getCustomView().findViewById(R.id.circle_red);
        assertFalse(redDot.isShown());
        screen.pause().resume();
        await(redDot::isShown);
        View following = page(social, 2);
        awaitText(following, "Bob's shoes");
        await(() -> !redDot.isShown());
        await(() -> area.redDotCleanedAfter(1, note));
    }

    @Test
    public void publishButtonAsksForLoginThenOpensPublishing() {
        Activity social = open(SOCIAL);
        social.findViewById(R.id.publish).performClick();
        idle();
        Intent login = shadowOf(social).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn(area, 1);
        shadowOf(social).receiveResult(login, Activity.RESULT_OK, null);
        idle();
        Intent publish = shadowOf(social).getNextStartedActivityForResult().intent;
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
    }
}
