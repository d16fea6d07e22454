package club.daltelio.ui.sns.review;

import static club.daltelio.ui.sns.SnsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.SnsArea;
import club.daltelio.R;

/** A note's comments (/sns_review): the list, posting a comment, replying to one and deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    private SnsArea area;
    private long note;

    @Before
    public void setUp() {
        area = area();
        note = area.photoNote(2, "Bob's shoes", "http://127.0.0.1:9/a.jpg");
        signIn(area, 1);
    }

    private AppCompatActivity comments() {
        return open("fromfactory://app.example/sns_review?note_id=" + note + "&note_user_id=2");
    }

    /** Types into the comment dialog the page shows and posts it. */
    private static void post(AppCompatActivity page, String text) {
        idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        assertNotNull("no comment dialog", dialog);
        ((EditText) dialog.getView().findViewById(R.id.et_comment)).setText(text);
        dialog.getView().findViewById(R.id.tv_post).performClick();
        idle();
    }

    @Test
    public void listsCommentsAndPostsOne() {
        area.comment(3, note, "Love them");
        AppCompatActivity page = comments();
        View root = page.getWindow().getDecorView();
        awaitText(root, "Love them");

        page.findViewById(R.id.layout_comment).performClick();
        post(page, "Where from?");
        await(() -> area.comments(note).contains("Ann: Where from?"));
        awaitText(root, "Where from?");
    }

    @Test
    public void repliesToAComment() {
        area.comment(3, note, "Love them");
        AppCompatActivity page = comments();
        View root = page.getWindow().getDecorView();
        awaitText(root, "Love them");
        row(root, "Love them").performClick();
        post(page, "Me too");
        await(() -> area.comments(note).size() == 2);
        assertEquals(Arrays.asList("Cid: Love them", "Ann > Cid: Me too"), area.comments(note));
        awaitText(root, "Ann reply @Cid: Me too");
    }

    @Test
    public void deletesOwnCommentFromItsLongPressMenu() {
        area.comment(3, note, "Love them");
        area.comment(1, note, "Mine");
        AppCompatActivity page = comments();
        View root = page.getWindow().getDecorView();
        awaitText(root, "Mine");
        row(root, "Mine").performLongClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(page.getString(R.string.delete), menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        await(() -> area.comments(note).equals(Arrays.asList("Cid: Love them")));
        await(() -> find(root, "Mine") == null);
        awaitText(root, "Love them");
    }

    @Test
    public void deletingOwnCommentWithRepliesLeavesTheFirstReplyAsItWas() {
        area.comment(1, note, "Mine");
        signIn(area, 3);
        AppCompatActivity other = comments();
        awaitText(other.getWindow().getDecorView(), "Mine");
        row(other.getWindow().getDecorView(), "Mine").performClick();
        post(other, "Nice");
        await(() -> area.comments(note).size() == 2);

        signIn(area, 1);
        AppCompatActivity page = comments();
        View root = page.getWindow().getDecorView();
        awaitText(root, "Cid reply @Ann: Nice");
        int firstReplyPadding = row(root, "Cid reply @Ann: Nice").getPaddingTop();
        row(root, "Mine").performLongClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        await(() -> area.comments(note).isEmpty());
        idle();
        assertEquals(firstReplyPadding, row(root, "Cid reply @Ann: Nice").getPaddingTop());
    }

    @Test
    public void noCommentsShowsTheEmptyText() {
        AppCompatActivity page = comments();
        await(() -> page.findViewById(R.id.tv_empty_comments).isShown());
        assertEquals(page.getString(R.string.sns_no_comments),
                ((TextView) page.findViewById(R.id.tv_empty_comments)).getText().toString());
    }
}
