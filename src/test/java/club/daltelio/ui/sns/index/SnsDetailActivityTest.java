/*
 * Tests the note detail screen, opened by deep link against a test backend. setUp creates a photo
 * note by user 2. Each test opens the screen, usually through detail(), which waits until the
 * note's title is drawn, then taps views and checks both the screen and the backend's records. The
 * open, await, signIn, choose and confirm helpers come from SnsScreens. Signing in as user 1 gives
 * a visitor's view and signing in as user 2 gives the author's view. A test that needs a user
 * signs in before the screen opens, so the first load already has the session.
 */
package club.daltelio.ui.sns.index;

import static club.daltelio.ui.sns.SnsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.SnsArea;
import backend.WebArea;
import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.ui.sns.review.ReviewActivity;
import club.daltelio.ui.viewphotos.ViewPhotosActivity;

/** A note's detail page (/sns_detail): the note with its comments and products, like, follow, delete, comments. */
@RunWith(RobolectricTestRunner.class)
public class SnsDetailActivityTest {

    /**
     * Only the sharing test reads this area, through its share count.
     */
    private WebArea web;
    private SnsArea area;
    /**
     * This is reassigned by the two-photo test, so other helpers must not assume it holds the
     * setUp note.
     */
    private long note;

    @Before
    public void setUp() {
        web = Backend.start().area(WebArea.class);
        area = area();
        // The author is user 2. That is why user 1 is offered unfollow and user 2 is offered
        // delete from the same menu.
        note = area.photoNote(2, "Bob's shoes", "http://127.0.0.1:9/a.jpg");
    }

    private Activity detail() {
        Activity detail = open("fromfactory://app.example/sns_detail?note_id=" + note);
        // The note loads asynchronously; waiting for its title makes sure the views are filled
        // before a test acts on them.
        awaitText(detail.getWindow().getDecorView(), "Bob's shoes");
        return detail;
    }

    @Test
    public void showsTheNoteWithItsCommentPreviewAndProducts() {
        // The product and comment are added before the screen opens, so they arrive with its first
        // load.
        area.addProduct(note, "Red sneakers", "fromfactory://app.example/product?id=1");
        area.comment(3, note, "Love them");
        View root = detail().getWindow().getDecorView();
        awaitText(root, "Red sneakers");
        // shown(root) is also the failure message, so a failing run prints every text on screen.
        assertTrue(shown(root), shown(root).contains("Love them"));
        assertEquals("Bob", ((TextView) root.findViewById(R.id.sns_note_item_txt_name)).getText().toString());
    }

    @Test
    public void likeThenUnlike() {
        signIn(area, 1);
        View root = detail().getWindow().getDecorView();
        root.findViewById(R.id.sns_like).performClick();
        // Advances the clock by 600 ms so that work the tap posted with a delay can run before the
        // backend is polled.
        idleFor(600);
        await(() -> area.likeCount(note) == 1);
        assertEquals("1", ((TextView) root.findViewById(R.id.sns_like_txt)).getText().toString());

        root.findViewById(R.id.sns_like).performClick();
        idleFor(600);
        await(() -> area.likeCount(note) == 0);
        // With zero likes the count shows an empty text, not "0".
        assertEquals("", ((TextView) root.findViewById(R.id.sns_like_txt)).getText().toString());
    }

    @Test
    public void followThenUnfollowAfterConfirmingFromTheMenu() {
        signIn(area, 1);
        Activity detail = detail();
        detail.findViewById(R.id.follow).performClick();
        await(() -> area.follows(1, 2));
        // The follow button hides once the author is followed.
        assertFalse(detail.findViewById(R.id.follow).isShown());

        detail.findViewById(R.id.more).performClick();
        // choose() returns the label of the menu's single item. Following only becomes false after
        // confirm(), as the next line checks.
        assertEquals(detail.getString(R.string.unfollow), choose());
        assertTrue(area.follows(1, 2));
        confirm();
        await(() -> !area.follows(1, 2));
        assertTrue(detail.findViewById(R.id.follow).isShown());
    }

    @Test
    public void authorDeletesTheNoteAfterConfirming() {
        signIn(area, 2);
        Activity detail = detail();
        detail.findViewById(R.id.more).performClick();
        // For the author the same menu offers delete instead of unfollow.
        assertEquals(detail.getString(R.string.delete), choose());
        assertTrue(area.hasNote(note));
        confirm();
        await(detail::isFinishing);
        assertFalse(area.hasNote(note));
        // After a delete the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void commentButtonOpensTheNotesComments() {
        signIn(area, 1);
        Activity detail = detail();
        detail.findViewById(R.id.sns_comment).performClick();
        Intent review = started(ReviewActivity.class);
        // Both sides are compared as strings, so the check holds whether the extra is stored as a
        // number or as text.
        assertEquals(String.valueOf(note), String.valueOf(review.getExtras().get("note_id")));
    }

    @Test
    public void failedLoadShowsRetryThatLoadsTheNote() {
        // While the backend is down every request fails, so the screen shows its error view.
        // Bringing it back up before retry lets the second load succeed.
        area.setDown(true);
        Activity detail = open("fromfactory://app.example/sns_detail?note_id=" + note);
        await(() -> detail.findViewById(R.id.sns_detail_error_load).isShown());
        area.setDown(false);
        detail.findViewById(R.id.sns_detail_retry).performClick();
        awaitText(detail.getWindow().getDecorView(), "Bob's shoes");
    }

    @Test
    public void sharingANoteReportsTheShare() {
        Activity detail = detail();
        detail.findViewById(R.id.sns_share).performClick();
        idle();
        // The share chooser is the most recent dialog; the test taps its WhatsApp row by label.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        row(dialog, detail.getString(R.string.share_type_whatsapp)).performClick();
        await(() -> web.shareCount(String.valueOf(note)) == 1);
    }

    @Test
    public void tappingAPhotoShowsTheNotesPhotosFullScreenAtThatPhoto() {
        // A two-photo note replaces the setUp note. It is opened directly because detail() waits
        // for the other title.
        note = area.photoNote(2, "Two hats", "http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg");
        Activity detail = open("fromfactory://app.example/sns_detail?note_id=" + note);
        awaitText(detail.getWindow().getDecorView(), "Two hats");
        RecyclerView photos = detail.findViewById(R.id.photo_recycler_view);
        await(() -> photos.getChildCount() == 2);
        // Tapping the second photo should open the viewer at index 1, with both photos in its
        // pager.
        photos.getChildAt(1).performClick();
        ViewPager pager = start(started(ViewPhotosActivity.class)).findViewById(R.id.fragvp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
