/*
 * Runs RnUpdateManager.initConfig over a bundle directory for app version 6.4.1 in the Local
 * environment. On the first start it writes config.json and the bundles from the assets. On later
 * starts it reads the written config.json, and when a bundle listed there is missing on disk, it
 * rolls back to the assets' release and records the reason in rn_rollback_history.txt.
 */
package club.daltelio.rn.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.system.FileUtils;

/** RnUpdateManager at app start: the config from the last update's file, else from the assets, verified. */
@RunWith(RobolectricTestRunner.class)
public class RnUpdateManagerTest {

    /**
     * The directory initConfig writes to for this app version and environment; deleting it stands
     * for a first start.
     */
    private static final File DIR = new File("/data/data/club.daltelio/rn/6.4.1/local");

    @Test
    public void configComesFromTheWrittenFileAndRollsBackToTheAssetsWhenABundleIsMissing() throws Exception {
        AppPrefs.getInstance().setRnNativeEnvironment("Local");
        FileUtils.deleteRecursively(DIR);
        RnUpdateManager.INSTANCE.initConfig();
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(DIR, "config.json").toPath())));
        // Bundle files are named name.bundleMD5.jsbundle; in the assets' config, Cart is the entry
        // at index 4.
        String cart = new File(DIR, "Cart." + config.getJSONArray("bundles").getJSONObject(4).getString("bundleMD5") + ".jsbundle").getPath();
        assertTrue(RnUpdateManager.INSTANCE.hasComponent("Cart"));
        assertEquals(cart, RnUpdateManager.INSTANCE.getComponentPath("Cart"));
        // Search has no entry in the config, so hasComponent answers false.
        assertFalse(RnUpdateManager.INSTANCE.hasComponent("Search"));

        // Changing only the version in the written file and reinitialising shows that later starts
        // read the config from disk, not from the assets.
        Files.write(new File(DIR, "config.json").toPath(), config.put("version", "3").toString().getBytes());
        RnUpdateManager.INSTANCE.initConfig();
        assertEquals("3", RnUpdateManager.INSTANCE.getCurrentRnVersion());

        // With Cart's bundle gone, initConfig goes back to version "1" from the assets, writes the
        // bundle again, and records a rollback whose reason ends with the missing component's
        // name.
        new File(cart).delete();
        RnUpdateManager.INSTANCE.initConfig();
        assertEquals("1", RnUpdateManager.INSTANCE.getCurrentRnVersion());
        assertTrue(new File(cart).exists());
        JSONArray rollbacks = new JSONArray(FileUtils.readCacheFile("rn_rollback_history.txt"));
        assertTrue(rollbacks.getJSONObject(0).getString("reason").endsWith("Cart"));
    }
}
