// Stands in for the React Native bundle service: the config endpoint that tells the app which bundle release
// to run (RnUpdater.checkUpdateNow) and the bundle CDN that serves the release's files with range requests
// (BundleDownloader, BundleDownloader2). Releases are folders of files that a test makes and publishes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class RnArea implements BackendServer.Area {

    private static final String CONFIG_PATH = "/gw/mix-service/rn/version/withconfig";
    private static final String BUNDLE_PATH = "/rn/bundle/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** The latest release for each app version: its folder and the RN version its patches start from. */
    private final Map<String, File> releases = new LinkedHashMap<>();
    private final Map<String, String> patchBases = new LinkedHashMap<>();

    /**
     * Publishes the release in dir (its config.json, the files the config names and, if present, the download
     * settings rnAndroidConfig.json) as the latest for the app version the config names. Patch items apply to
     * patchBase only; other clients get the whole zips.
     */
    public void publish(File dir, String patchBase) throws IOException {
        String appVersion = config(dir).get("appVersion").getAsString();
        releases.put(appVersion, dir);
        patchBases.put(appVersion, patchBase);
    }

    @Override
    public void reset() {
        releases.clear();
        patchBases.clear();
    }

    @Override
    public MockResponse handle(Request request) {
        if (request.path.endsWith(CONFIG_PATH)) {
            return config(request);
        }
        int bundle = request.path.indexOf(BUNDLE_PATH);
        if (bundle >= 0 && "GET".equals(request.method)) {
            return file(request.path.substring(bundle + BUNDLE_PATH.length()), request.header("Range"));
        }
        return null;
    }

    private MockResponse config(Request request) {
        String appVersion = request.param("appVersion");
        File dir = releases.get(appVersion);
        JsonObject body = new JsonObject();
        if (dir != null) {
            try {
                JsonObject config = config(dir);
                config.addProperty("baseURI", request.url.newBuilder().encodedPath(BUNDLE_PATH).query(null).build().toString());
                boolean patch = Boolean.parseBoolean(request.param("needPatch"))
                        && patchBases.get(appVersion).equals(request.param("rnVersion"));
                for (JsonElement element : config.getAsJsonArray("bundles")) {
                    JsonObject item = element.getAsJsonObject();
                    if (!patch && item.get("patch").getAsBoolean()) {
                        String zipMd5 = item.get("targetZipMD5").getAsString();
                        item.addProperty("patch", false);
                        item.addProperty("md5", zipMd5);
                        item.addProperty("uri", "index." + item.get("name").getAsString() + ".jsbundle." + zipMd5 + ".zip");
                    }
                }
                body.addProperty("rn", config.toString());
                File android = new File(dir, "rnAndroidConfig.json");
                if (android.isFile()) {
                    body.addProperty("rnAndroidConfig", new String(Files.readAllBytes(android.toPath()), "UTF-8"));
                }
            } catch (IOException e) {
                return new MockResponse().setBody("{\"code\":500,\"message\":\"" + e.getMessage() + "\"}");
            }
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 200);
        envelope.addProperty("message", dir == null ? "no release for " + appVersion : "success");
        envelope.add("body", body);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(envelope.toString());
    }

    /** A file of a published release, whole or the byte range asked for ("bytes=from-" or "bytes=from-to"). */
    private MockResponse file(String name, String range) {
        for (File dir : releases.values()) {
            File file = new File(dir, name);
            if (!file.isFile() || name.contains("..")) {
                continue;
            }
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (range == null) {
                    return new MockResponse().setBody(new Buffer().write(bytes));
                }
                Matcher matcher = RANGE.matcher(range);
                // A Range header that is not "bytes=from-" or "bytes=from-to" gets 416 here. That
                // includes a suffix range such as "bytes=-500", a list of ranges and any other
                // form. A server that follows the HTTP range standard would instead send the last
                // bytes for a suffix range, serve a list of ranges, or ignore a header it can't
                // parse and send the whole file with 200.
                int from = matcher.matches() ? Integer.parseInt(matcher.group(1)) : -1;
                int to = from < 0 || matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), bytes.length - 1);
                if (from < 0 || from >= bytes.length || to < from) {
                    return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + bytes.length);
                }
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length)
                        .setBody(new Buffer().write(bytes, from, to - from + 1));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static JsonObject config(File dir) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, "config.json").toPath()), "UTF-8")).getAsJsonObject();
    }
}
