package club.daltelio.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.ui.splash.SplashActivity;

/** The debug screens past their gate: host switch with its text input and restart, cookie viewer and editor, RN page, other settings (clear cache), device info. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void aHostEnteredByHandIsCheckedAndStored() {
        DebugPanelActivity panel = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        panel.findViewById(R.id.debug_panel_ly_host).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_host_define).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Backend.url(), ask.getStringExtra("content"));

        InputContentActivity input = Robolectric.buildActivity(InputContentActivity.class, ask).setup().get();
        save(input, "not a host");
        assertEquals("Please enter a valid string ", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        // the other name of this machine (the backend's url may carry either), so the host really changes
        String host = Backend.url().contains("localhost") ? Backend.url().replace("localhost", "127.0.0.1") : Backend.url().replace("127.0.0.1", "localhost");
        save(input, host);
        assertTrue(input.isFinishing());
        shadowOf(panel).receiveResult(ask, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals(host, ((TextView) panel.findViewById(R.id.debug_panel_txt_host)).getText().toString());

        panel.findViewById(R.id.layout_title_ly_right).performClick();
        assertEquals(host, NetworkHelper.baseUrl);
        assertEquals(host, AppPrefs.getInstance().getChangeHost(""));

        android.app.AlertDialog restart = latestAlert();
        assertEquals("是否重启App(host切换必须重启生效)", ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRnRowOpensThePageNamed() {
        DebugPanelActivity panel = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        ((EditText) panel.findViewById(R.id.et_bridge)).setText("Cart");
        panel.findViewById(R.id.layout_rn_bridge).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(String.valueOf(page.getExtras()), page.toUri(0).contains("Cart"));
    }

    @Test
    public void clearCacheEmptiesTheAppDataAndOtherSettingsOpenTheDeviceReport() throws Exception {
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        OtherSettingActivity other = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        File bundle = new File(app.getFilesDir().getParent(), "rn/1.0/prod/index.bundle");
        assertTrue(bundle.getParentFile().mkdirs() && bundle.createNewFile());
        other.findViewById(R.id.clear_rn_cache).performClick();
        assertFalse(new File(app.getFilesDir().getParent(), "rn").exists());
        other.findViewById(R.id.other_setting_clear_cache).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(kept.exists());

        other.findViewById(R.id.show_device_info).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        String report = ((TextView) Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get()
                .findViewById(R.id.device_info_txt)).getText().toString();
        assertTrue(report, report.contains("Android 版本:" + Build.VERSION.RELEASE));
        assertTrue(report, report.contains("电池剩余容量: 57"));

        other.findViewById(R.id.layout_title_ly_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void theCookieViewerListsTheCookiesAndAnEditChangesOne() {
        CookieHelper.setCookie("tester", "a1");
        CookieShowActivity cookies = Robolectric.buildActivity(CookieShowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(cookies.findViewById(R.id.cookie_show_rlv), "tester");
        assertEquals("a1", ((TextView) row.findViewById(R.id.cookie_show_item_txt_valus)).getText().toString());

        row.performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals("a1", ask.getStringExtra("content"));
        InputContentActivity input = Robolectric.buildActivity(InputContentActivity.class, ask).setup().get();
        save(input, "b2");
        shadowOf(cookies).receiveResult(ask, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b2", CookieHelper.getCookieValue("tester"));
        assertEquals("b2", ((TextView) row(cookies.findViewById(R.id.cookie_show_rlv), "tester").findViewById(R.id.cookie_show_item_txt_valus)).getText().toString());
    }

    /** The list row whose key text is the key. */
    private static View row(View list, String key) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (key.equals(((TextView) child.findViewById(R.id.cookie_show_item_txt_key)).getText().toString().trim())) {
                return child;
            }
        }
        throw new AssertionError("no row " + key + " among " + ((ViewGroup) list).getChildCount() + " in " + CookieHelper.getAllCookies());
    }

    private static android.app.AlertDialog latestAlert() {
        android.app.AlertDialog alert = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            alert = dialog instanceof android.app.AlertDialog ? (android.app.AlertDialog) dialog : alert;
        }
        return alert;
    }

    private static void save(InputContentActivity input, String text) {
        ((EditText) input.findViewById(R.id.input_content_edt_content)).setText(text);
        input.findViewById(R.id.layout_title_ly_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
