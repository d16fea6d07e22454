/*
 * Runs RnUpdater against the test backend's bundle service, which serves a release folder that the
 * test builds. release() turns the assets' config (release 1) into release 2, with a Home patch, a
 * new buzplatform zip and, optionally, one total zip. update() publishes that folder, starts a
 * check and waits until the written config says version 2. requests() then drains the requests the
 * server recorded, to check which files and Range headers were asked for. The @Before method
 * clears earlier requests, the updating flag and the bundle directory, so each test starts from
 * release 1.
 */
package club.daltelio.rn.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.compress.utils.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import backend.RnArea;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.rn.RnBridge;
import club.daltelio.system.FileUtils;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * RnUpdater against the bundle service: release 2 patches Home (bsdiff, test data made once with the bsdiff
 * tool) and brings a new buzplatform whose zip also patches the icon font; the other bundles stay as in the
 * app's assets (release 1).
 */
@RunWith(RobolectricTestRunner.class)
public class RnUpdaterTest {

    /** Where the app keeps the bundles of its version and RN environment. */
    private static final File DIR = new File("/data/data/club.daltelio/rn/6.4.1/local");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test backend; its server records every request, which requests() drains.
     */
    private BackendServer backend;
    /**
     * Temporary folder holding release 2's files, published by update().
     */
    private File release;
    /**
     * Bytes Home must have after the update; set by release().
     */
    private byte[] home;
    /**
     * Zip holding Home's patch, as served for release 2.
     */
    private byte[] homeZip;
    /**
     * md5 of release 2's icon font; set by release() and checked after the update.
     */
    private String fontMd5;

    @Before
    public void appStartsInTheLocalEnvironment() throws Exception {
        backend = Backend.start();
        // Takes requests until none arrives within 100 ms, so that requests() later sees only this
        // test's.
        while (backend.server().takeRequest(100, TimeUnit.MILLISECONDS) != null) {
            // earlier tests' requests
        }
        AppPrefs.getInstance().setRnNativeEnvironment("Local");
        // A new process: no update check of an earlier test's app is still running.
        RnUpdater.INSTANCE.setUpdating(false);
        FileUtils.deleteRecursively(DIR);
        // Writes release 1 from the assets into DIR, the base that the patches apply to.
        RnUpdateManager.INSTANCE.initConfig();
        release = tmp.newFolder();
    }

    @Test
    public void newerReleaseIsDownloadedWithRangesPatchedAndWritten() throws Exception {
        // The release-1 path of Home is kept so the test can wait for that file to be deleted
        // after the update.
        File oldHome = new File(RnUpdateManager.INSTANCE.getComponentPath("Home"));
        JSONObject config = release(false);
        // An earlier download stopped after 20 bytes: only the rest is asked for.
        String homeUri = item(config, "Home").getString("uri");
        // The first 20 bytes of the zip, written under its uri inside DIR, stand for a download
        // that stopped; the updater then asks for "bytes=20-" only.
        Files.write(new File(DIR, homeUri).toPath(), Arrays.copyOf(homeZip, 20));

        update(config);

        String homePath = RnUpdateManager.INSTANCE.getComponentPath("Home");
        assertEquals(new File(DIR, "Home." + md5(home) + ".jsbundle").getPath(), homePath);
        assertArrayEquals(home, Files.readAllBytes(new File(homePath).toPath()));
        assertEquals(fontMd5, RnUpdateManager.INSTANCE.getIconfontMd5());
        assertEquals(fontMd5, md5(Files.readAllBytes(new File(DIR, "raw/" + fontMd5 + ".ttf").toPath())));
        // An open-ended range from byte 20 means the first 20 bytes were not downloaded again.
        assertTrue(requests().contains(homeUri + " bytes=20-"));
        // The old bundle is deleted after the update completes, so the test waits for it.
        RnBridge.await(() -> !oldHome.exists());
        // Cart is the same in both releases, so it stays under its release-1 name.
        assertTrue(new File(DIR, "Cart." + item(config, "Cart").getString("bundleMD5") + ".jsbundle").exists());
    }

    @Test
    public void wholeReleaseComesInChunksAndIsUnzippedBeforeTheBundlesApply() throws Exception {
        JSONObject config = release(true);
        // The same chunk settings for every network type make the network the test runs on
        // irrelevant. Size 256 splits the total zip into ranges 0-255, 256-511 and so on, and
        // useTotal makes the updater take the total zip.
        Files.write(new File(release, "rnAndroidConfig.json").toPath(), ("{\"wifi\":" + SMALL_CHUNKS + ",\"3g\":" + SMALL_CHUNKS
                + ",\"4g\":" + SMALL_CHUNKS + ",\"2g\":" + SMALL_CHUNKS + ",\"default\":" + SMALL_CHUNKS + "}").getBytes());

        update(config);

        assertArrayEquals(home, Files.readAllBytes(new File(RnUpdateManager.INSTANCE.getComponentPath("Home")).toPath()));
        String total = config.getJSONObject("totalBundle").getString("uri");
        List<String> requests = requests();
        assertTrue(requests.toString(), requests.contains(total + " bytes=0-255") && requests.contains(total + " bytes=256-511"));
        // Home's own uri is never requested, because Home comes out of the total zip.
        assertFalse(requests.toString(), requests.toString().contains(item(config, "Home").getString("uri")));
    }

    @Test
    public void patchThatDoesNotGiveTheBundleFallsBackToTheWholeZip() throws Exception {
        JSONObject config = release(false);
        JSONObject homeItem = item(config, "Home");
        // The server's patch was made against another build of Home.
        Files.write(new File(release, homeItem.getString("uri")).toPath(), zip("index.Home.jsbundle.patch", resource("rnFont.ttf.patch")));
        homeItem.put("md5", md5(Files.readAllBytes(new File(release, homeItem.getString("uri")).toPath())));
        byte[] whole = zip("index.Home.jsbundle", home);
        // targetZipMD5 names the whole zip, which is asked for from byte 0 once the patched bundle
        // fails to check.
        homeItem.put("targetZipMD5", md5(whole));
        Files.write(new File(release, "index.Home.jsbundle." + md5(whole) + ".zip").toPath(), whole);

        update(config);

        assertArrayEquals(home, Files.readAllBytes(new File(RnUpdateManager.INSTANCE.getComponentPath("Home")).toPath()));
        assertTrue(requests().contains("index.Home.jsbundle." + md5(whole) + ".zip bytes=0-"));
    }

    /**
     * Chunk settings for every network type: 256-byte ranges, with the total zip used.
     */
    private static final String SMALL_CHUNKS = "{\"size\":256,\"h2\":false,\"timeout\":10,\"useTotal\":true,\"s3\":false}";

    /** Release 2 in the release folder; with total, also one zip of all the bundle zips. */
    private JSONObject release(boolean total) throws Exception {
        home = resource("index.Home.jsbundle");
        // The new font is the old font from the assets with "rnFont v2" appended; rnFont.ttf.patch
        // turns the old one into it.
        byte[] font = concat(asset("bundle/raw/" + RnUpdateManager.INSTANCE.getIconfontMd5() + ".ttf"), "rnFont v2".getBytes());
        fontMd5 = md5(font);
        // The new buzplatform bundle registers the icon font by its md5, naming the file
        // fontMd5.ttf.
        byte[] buzplatform = ("__registerIconFont('" + fontMd5 + "','" + fontMd5 + ".ttf');\n").getBytes();
        homeZip = zip("index.Home.jsbundle.patch", resource("Home.patch"));
        byte[] buzZip = zip("index.buzplatform.jsbundle", buzplatform, "rnFont.ttf.patch", resource("rnFont.ttf.patch"));

        JSONObject config = new JSONObject(new String(asset("bundle/config.json")));
        config.put("version", "2").put("env", "local").put("iconfontMd5", fontMd5);
        config.getJSONObject("font").put("ttfMD5", fontMd5);
        JSONArray bundles = config.getJSONArray("bundles");
        // Drops the first entry of bundles; item() finds entries by name, so the shifted indices
        // do not matter.
        bundles.remove(0);
        // Home is marked as a patch and served under the fixed name index.Home.jsbundle.patch.zip.
        bundle(item(config, "Home").put("patch", true), home, homeZip, "index.Home.jsbundle.patch.zip");
        bundle(item(config, "buzplatform"), buzplatform, buzZip, "index.buzplatform.jsbundle." + md5(buzZip) + ".zip");
        if (total) {
            // The total zip holds each bundle's zip as an entry named by that bundle's uri.
            byte[] all = zip(item(config, "Home").getString("uri"), homeZip, item(config, "buzplatform").getString("uri"), buzZip);
            String uri = "total." + md5(all) + ".zip";
            Files.write(new File(release, uri).toPath(), all);
            config.put("totalBundle", new JSONObject().put("md5", md5(all)).put("uri", uri).put("size", all.length));
        }
        return config;
    }

    private void bundle(JSONObject item, byte[] bundle, byte[] zip, String uri) throws Exception {
        // md5 checks the downloaded zip, while bundleMD5 checks the unzipped bundle and names its
        // file; size is the bundle's length.
        item.put("md5", md5(zip)).put("bundleMD5", md5(bundle)).put("uri", uri).put("size", bundle.length);
        Files.write(new File(release, uri).toPath(), zip);
    }

    private void update(JSONObject config) throws Exception {
        Files.write(new File(release, "config.json").toPath(), config.toString().getBytes());
        // The backend serves the release folder's files, including config.json with version 2.
        backend.area(RnArea.class).publish(release, "1");
        // The check runs in the background, so completion is awaited below.
        RnUpdater.INSTANCE.checkUpdateNow(true);
        File written = new File(DIR, "config.json");
        // Waits for both conditions, because the config can be written before the updating flag
        // clears, or the flag can clear first.
        RnBridge.await(() -> !RnUpdater.INSTANCE.isUpdating()
                && new JSONObject(new String(Files.readAllBytes(written.toPath()))).getString("version").equals("2"));
        assertEquals("2", RnUpdateManager.INSTANCE.getCurrentRnVersion());
    }

    /** "file range" of each bundle download the backend got. */
    private List<String> requests() throws InterruptedException {
        List<String> requests = new ArrayList<>();
        // Stops at the first 100 ms without a request; other paths are skipped.
        for (RecordedRequest request; (request = backend.server().takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            if (request.getPath().startsWith("/rn/bundle/")) {
                // Gives entries such as "uri bytes=20-", which the tests match as whole strings.
                requests.add(request.getPath().substring("/rn/bundle/".length()) + " " + request.getHeader("Range"));
            }
        }
        return requests;
    }

    private static JSONObject item(JSONObject config, String name) throws Exception {
        JSONArray bundles = config.getJSONArray("bundles");
        for (int i = 0; i < bundles.length(); i++) {
            if (name.equals(bundles.getJSONObject(i).getString("name"))) {
                return bundles.getJSONObject(i);
            }
        }
        // A missing bundle name fails the test, with that name as the message.
        throw new AssertionError(name);
    }

    /**
     * Arguments alternate entry name and bytes; entries are written in argument order.
     */
    private static byte[] zip(Object... namesAndBytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
                zip.write((byte[]) namesAndBytes[i + 1]);
            }
        }
        return out.toByteArray();
    }

    private static byte[] asset(String path) throws Exception {
        return IOUtils.toByteArray(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    private static byte[] resource(String name) throws Exception {
        return IOUtils.toByteArray(RnUpdaterTest.class.getResourceAsStream(name));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static String md5(byte[] bytes) throws Exception {
        // The digest is read as a positive BigInteger (signum 1) and printed as 32 lowercase hex
        // digits, so leading zero bytes stay.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
