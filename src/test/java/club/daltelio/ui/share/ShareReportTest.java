/*
 * Installs a package named com.whatsapp so that the share dialog offers it, and hosts a
 * SnsPhotosViewHolder inside a CommonWebPageActivity. It binds note 5 to the holder and taps
 * share. In the dialog it taps the target at adapter position 1, then checks that the send intent
 * inside the started chooser intent targets that package and carries the note's link as text.
 * Last, it polls the backend until it has counted exactly one share for note "5".
 */
package club.daltelio.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.WebArea;
import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.ui.web.WebPage;

/**
 * Sharing a note from the feed: the share dialog (ShareDialogUtils) shares the note's link to the chosen app
 * and the share is reported to the server (ShareReporter).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReportTest {

    @Test
    public void sharingANoteSendsItsLinkAndReportsTheShare() throws Exception {
        WebArea server = Backend.start().area(WebArea.class);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the package with the shadow package manager, so the app sees it as installed.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        CommonWebPageActivity host = Robolectric.buildActivity(CommonWebPageActivity.class,
                new Intent(app, CommonWebPageActivity.class).putExtra("url", "https://app.shop.example/sns")).setup().get();

        SnsPhotosViewHolder note = new SnsPhotosViewHolder(new FrameLayout(host));
        SnsUser creator = new SnsUser();
        creator.setUid(8L);
        creator.setUserName("Asha");
        // Binds note 5 by user 8, which has one image and the link that the share must send.
        note.bindData(new SnsNote(5L, 8L, "Asha", null, "My look", 1, 0, Collections.singletonList("https://img.example/5.jpg"),
                null, null, null, 0L, 0, 0, "https://app.shop.example/sns/5", null, creator, false));
        note.itemView.findViewById(R.id.sns_share).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView targets = dialog.findViewById(R.id.share_dialog_recycler);
        // A RecyclerView creates view holders only after measure and layout, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        targets.layout(0, 0, 1080, 800);
        targets.findViewHolderForAdapterPosition(1).itemView.performClick(); // WhatsApp

        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("https://app.shop.example/sns/5", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share is reported asynchronously, so the count is polled for at most about five
        // seconds before the final check.
        for (int i = 0; i < 250 && server.shareCount("5") == 0; i++) {
            Thread.sleep(20);
            WebPage.idle();
        }
        assertEquals(1, server.shareCount("5"));
    }
}
