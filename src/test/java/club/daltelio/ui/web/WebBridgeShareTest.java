package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import club.daltelio.R;
import club.daltelio.host.Backend;

/**
 * The page's share calls: WhatsApp and Snapchat through the app chooser, Messenger through its link,
 * Facebook through the SDK's share dialog and Twitter through the tweet composer; the page hears how it went.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeShareTest extends WebBridgePage {

    private static final String LINK = "{\"type\":0,\"content\":\"My look\",\"content_url\":\"https://app.shop.example/sns/5\"}";


    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void whatsappAndSnapchatShareTheLinkThroughTheChooser() {
        JsonObject missing = web.json("share_whatsapp", LINK);
        assertEquals(1, missing.get("code").getAsInt());
        assertEquals(page.getString(R.string.whatsapp_not_install), missing.get("message").getAsString());

        install("com.whatsapp");
        assertEquals(2, web.json("share_whatsapp", LINK).get("code").getAsInt());
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("https://app.shop.example/sns/5", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("share_gift_callback()", web.lastScript());

        install("com.snapchat.android");
        assertEquals(2, web.json("share_snapchat", LINK).get("code").getAsInt());
        assertEquals("com.snapchat.android", chosen().getPackage());
    }

    @Test
    public void imageShareSavesTheImagesAndSharesTheFiles() {
        install("com.whatsapp");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.call("share_whatsapp", "{\"type\":2,\"content\":\"My look\",\"images_url\":[\"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==\"]}");
        assertEquals(2, WebPage.parse(web.await()).get("code").getAsInt());
        Intent send = chosen();
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new java.io.File(image.getPath()).length() > 0);

        // A downloaded image that fails to load still ends the share, which then has no saved image to send.
        web.call("share_whatsapp", "{\"type\":1,\"content\":\"My look\",\"images_url\":[\"" + Backend.url() + "push/images/gone.png\"]}");
        assertEquals(1, WebPage.parse(web.await()).get("code").getAsInt());

        // An image share without images, and a request that is not JSON, fail at once.
        assertEquals(page.getString(R.string.share_failed_data_error),
                web.json("share_whatsapp", "{\"type\":1}").get("message").getAsString());
        assertEquals(page.getString(R.string.share_failed), web.json("share_whatsapp", "{type").get("message").getAsString());
    }

    @Test
    public void messengerShareOpensMessengerWithTheLink() {
        assertEquals(page.getString(R.string.messenger_not_install), web.json("share_messenger", LINK).get("message").getAsString());
        install("com.facebook.orca");
        assertEquals(2, web.json("share_messenger", LINK).get("code").getAsInt());
        Uri messenger = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("fb-messenger", messenger.getScheme());
        assertEquals("https://app.shop.example/sns/5", messenger.getQueryParameter("link"));
    }

    @Test
    public void facebookShareOpensTheSdkDialogAndPassesItsAnswer() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted when the app is installed
        assertEquals(null, web.call("share_facebook", LINK));
        ShadowActivity.IntentForResult dialog = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());

        // Facebook answers that the post failed.
        shadowOf(page).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookException("Post failed")));
        JsonObject answer = WebPage.parse(web.answer());
        assertEquals(1, answer.get("code").getAsInt());
        assertEquals("Post failed", answer.get("message").getAsString());
    }

    @Test
    public void twitterShareOpensTheTweetComposer() {
        assertEquals(null, web.call("share_twitter", LINK));
        ShadowActivity.IntentForResult tweet = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(tweet.intent.getData());
        assertEquals("https://app.shop.example/sns/5", tweet.intent.getData().getQueryParameter("url"));
        shadowOf(page).receiveResult(tweet.intent, Activity.RESULT_OK, null);
        assertEquals(2, WebPage.parse(web.answer()).get("code").getAsInt());

        assertEquals(1, web.json("share_twitter", "{\"type\":0,\"content\":\"x\",\"content_url\":\"not a link\"}").get("code").getAsInt());
    }
}
