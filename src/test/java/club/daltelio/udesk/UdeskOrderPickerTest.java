package club.daltelio.udesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.host.Backend;
import club.daltelio.ui.web.WebPage;
import cn.udesk.activity.UdeskChatActivity;

/**
 * In the Udesk chat, the order/product picker (a web page in UdeskDialogFragment) hands the order the user
 * chose to the chat, which sends it as a product card followed by the goods id.
 */
@RunWith(RobolectricTestRunner.class)
public class UdeskOrderPickerTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void chosenOrderIsSentIntoTheChat() {
        CookieHelper.setCookie("Authorization", "tok-42");
        UdeskChatManager.getInstance().openChatFromUri(Uri.parse("fromfactory://app.shop.example/udesk_chat"));
        Intent open = shadowOf(app).getNextStartedActivity();
        UdeskChatActivity chat = Robolectric.buildActivity(UdeskChatActivity.class, open).setup().get();

        chat.onFunctionItemClick(111);
        WebPage.idle();
        UdeskDialogFragment picker = (UdeskDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(UdeskUrlsKt.getUdeskPageUrl(), shadowOf(picker.getWebView()).getLastLoadedUrl());

        new WebPage(picker.getWebView()).load(UdeskUrlsKt.getUdeskPageUrl()).call("sendUdeskMessage",
                "{\"name\":\"Order SO1\",\"imgUrl\":\"https://img.example/1.jpg\",\"url\":\"https://app.shop.example/order/SO1\","
                        + "\"goodsId\":\"G-77\",\"params\":[{\"text\":\"Rs 499\",\"color\":\"#FF0000\",\"size\":12,\"fold\":1,\"break\":1}]}");
        assertEquals(Arrays.asList("Order SO1", "G-77"), messages(chat));
        assertFalse(picker.isAdded());
    }

    @Test
    public void anOpenPickerIsShownAgainAfterARotation() {
        CookieHelper.setCookie("Authorization", "tok-42");
        UdeskChatManager.getInstance().openChatFromUri(Uri.parse("fromfactory://app.shop.example/udesk_chat"));
        ActivityController<UdeskChatActivity> chat = Robolectric.buildActivity(UdeskChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        chat.get().onFunctionItemClick(111);
        WebPage.idle();
        chat.recreate();
        WebPage.idle();
        assertTrue(chat.get().getSupportFragmentManager().findFragmentByTag("") instanceof UdeskDialogFragment);
    }

    private static List<String> messages(UdeskChatActivity chat) {
        ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
