package club.daltelio.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;

/** The debug screens past their gate: host switch with its text input, RN page, other settings (clear cache), device info. */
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
        String host = Backend.url().replace("127.0.0.1", "localhost");
        save(input, host);
        assertTrue(input.isFinishing());
        shadowOf(panel).receiveResult(ask, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals(host, ((TextView) panel.findViewById(R.id.debug_panel_txt_host)).getText().toString());

        panel.findViewById(R.id.layout_title_ly_right).performClick();
        assertEquals(host, NetworkHelper.baseUrl);
        assertEquals(host, AppPrefs.getInstance().getChangeHost(""));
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
    public void clearCacheEmptiesTheAppDataAndOtherSettingsOpenDeviceInfo() throws Exception {
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        OtherSettingActivity other = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        other.findViewById(R.id.other_setting_clear_cache).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(kept.exists());

        other.findViewById(R.id.show_device_info).performClick();
        assertEquals(DeviceInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        other.findViewById(R.id.layout_title_ly_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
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
