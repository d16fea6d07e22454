/*
 * Tests the message center screens for a signed-in user: the channel list with unread counts,
 * likes, comments, new fans and notifications. Each screen is opened through Router as a link
 * would open it. setUp seeds MessageArea with three users and sets the r_uid cookie to ME, so
 * requests are made as that user. Activities are then started from the intent the route produced.
 * Rows are located by the text they show, with waits of up to 10 s because the lists fill
 * asynchronously.
 */
package club.daltelio.ui.message.cflooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.MessageArea;
import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.host.Backend;
import club.daltelio.ui.main.MainActivity;

/** The CFLooks message center of a signed-in user: channels, comments, likes, new fans, notifications. */
@RunWith(RobolectricTestRunner.class)
public class CFLooksMessageCenterTest {

    /**
     * The signed-in user's id; users 11 and 12 act on ME's posts.
     */
    private static final long ME = 7;
    private final Application app = RuntimeEnvironment.getApplication();
    private MessageArea backend;

    @Before
    public void setUp() {
        backend = Backend.start().area(MessageArea.class);
        backend.addUser(ME, "Meera");
        backend.addUser(11, "Asha");
        backend.addUser(12, "Ravi");
        // Identifies the signed-in user as ME; the cookies are flushed before any screen opens.
        CookieHelper.setCookie("r_uid", String.valueOf(ME));
        CookieHelper.flushCookies();
    }

    @Test
    public void channelListShowsUnreadCountsAndOpensAChannel() {
        // Two likes and one comment on post 500 by users 11 and 12; each channel row shows the
        // latest actor's summary and the unread count.
        backend.like(11, ME, 500);
        backend.like(12, ME, 500);
        backend.comment(12, ME, 500, "Nice dress");
        Activity channels = open("/cflooks_message", CFLooksMessageActivity.class).get();
        View likes = row(channels, R.id.cflooks_message_recycler_view, "Likes");
        // A row's texts in order are title, latest summary and unread count; "New fans" has no
        // entries, so only its title shows.
        assertEquals("[Likes, Ravi liked your post, 2]", texts(likes).toString());
        assertEquals("[Comments, Ravi: Nice dress, 1]", texts(row(channels, R.id.cflooks_message_recycler_view, "Comments")).toString());
        assertEquals("[New fans]", texts(row(channels, R.id.cflooks_message_recycler_view, "New fans")).toString());
        likes.performClick();
        // The channel row starts its page for a result, which the read test below relies on.
        Intent opened = shadowOf(channels).getNextStartedActivityForResult().intent;
        assertEquals(CFLooksMessageLikesActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void likesReceivedAreListedAndThenRead() {
        backend.like(11, ME, 500);
        backend.like(12, ME, 501);
        ActivityController<CFLooksMessageActivity> channels = open("/cflooks_message", CFLooksMessageActivity.class);
        row(channels.get(), R.id.cflooks_message_recycler_view, "Likes").performClick();
        // The likes screen is built from the intent the channel row started.
        Activity likes = Robolectric.buildActivity(CFLooksMessageLikesActivity.class,
                shadowOf(channels.get()).getNextStartedActivityForResult().intent).setup().get();
        row(likes, R.id.cflooks_message_likes_recycler_view, "Asha liked your post");
        // Both likes are listed, each in its own row.
        assertTrue(row(likes, R.id.cflooks_message_likes_recycler_view, "Ravi liked your post").isShown());

        // Returning RESULT_OK to the channel list makes it reload without the unread count, which
        // leaves two texts in the row.
        shadowOf(channels.get()).receiveResult(likes.getIntent(), Activity.RESULT_OK, null);
        // Waits for the Likes row to drop from three texts to two.
        waitFor(() -> texts(row(channels.get(), R.id.cflooks_message_recycler_view, "Likes")).size() == 2);
        assertEquals("[Likes, Ravi liked your post]", texts(row(channels.get(), R.id.cflooks_message_recycler_view, "Likes")).toString());
    }

    @Test
    public void commentsReceivedShowWhoCommentedOnWhichPost() {
        backend.comment(12, ME, 500, "Nice dress");
        Activity comments = open("/cflooks_message_comments", CFLooksMessageCommentsActivity.class).get();
        View comment = row(comments, R.id.cflooks_message_comment_recycler_view, "Nice dress");
        assertTrue(texts(comment).contains("Ravi commented on your post"));
    }

    @Test
    public void tappingTheCoverOfACommentWhosePostIsGoneDoesNothing() {
        // A comment on post 0; tapping its cover must start no activity.
        backend.comment(12, ME, 0, "Nice dress");
        Activity comments = open("/cflooks_message_comments", CFLooksMessageCommentsActivity.class).get();
        View comment = row(comments, R.id.cflooks_message_comment_recycler_view, "Nice dress");
        comment.findViewById(R.id.cflooks_message_comments_item_right).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noCommentsShowsTheEmptyView() {
        Activity comments = open("/cflooks_message_comments", CFLooksMessageCommentsActivity.class).get();
        // The empty view appears only after the list has loaded with no entries.
        waitFor(() -> comments.findViewById(R.id.cflooks_message_comment_empty).isShown());
        assertTrue(comments.findViewById(R.id.cflooks_message_comment_empty).isShown());
    }

    @Test
    public void aNewFanIsFollowedBack() {
        // Asha (11) follows ME.
        backend.follow(11, ME);
        Activity fans = open("/cflooks_message_fans", CFLooksMessageNewFansActivity.class).get();
        View fan = row(fans, R.id.cflooks_message_new_fans_recycler_view, "Asha started following you");
        fan.findViewById(R.id.follow_or_unfollow_view_txt_follow).performClick();
        // The follow request goes to the backend; the row then swaps the follow button for the
        // unfollow one.
        waitFor(() -> fan.findViewById(R.id.follow_or_unfollow_view_txt_unfollow).isShown());
        assertTrue(backend.follows(ME, 11));
        assertFalse(fan.findViewById(R.id.follow_or_unfollow_view_txt_follow).isShown());
    }

    @Test
    public void aNotificationOpensItsLinkUnlessExpired() {
        // The last argument marks the notice as expired; an expired notice hides its "more" arrow
        // and ignores taps.
        backend.notify(ME, "Old sale", "It has ended", "fromfactory://app.example/main", true);
        backend.notify(ME, "Big sale", "Half price today", "fromfactory://app.example/main", false);
        Activity notices = open("/cflooks_message_notification", CFLooksMessageNotificationsActivity.class).get();
        View expired = row(notices, R.id.cflooks_message_notification_recycler_view, "Old sale");
        assertFalse(expired.findViewById(R.id.cflooks_message_notification_more).isShown());
        expired.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        row(notices, R.id.cflooks_message_notification_recycler_view, "Big sale").performClick();
        // The unexpired notice's link opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the route as a link does and starts the screen it names. */
    private <A extends Activity> ActivityController<A> open(String path, Class<A> type) {
        // Router.open reports whether the link was handled; the path after the host names the
        // screen.
        assertTrue(Router.open(app, "fromfactory://app.example" + path));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the screen from create through resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The list row that shows the text, once it is there (or null after 10 s). */
    private static View row(Activity activity, int list, String text) {
        // A one-element array lets the lambda store the match, since locals it captures must be
        // effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            ViewGroup recycler = activity.findViewById(list);
            // Stops at the first child whose texts contain the text; only rows currently laid out
            // in the list are searched.
            for (int i = 0; i < recycler.getChildCount() && found[0] == null; i++) {
                found[0] = texts(recycler.getChildAt(i)).contains(text) ? recycler.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        // Null if no row showed the text before the wait ended.
        return found[0];
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Returns quietly on timeout; the callers' asserts report the failure.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Unlike MainTabsTest's helper, this checks each view's own visibility rather than isShown,
     * and skips a group's whole subtree when the group is not VISIBLE.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
