// Stands in for the base library's own endpoints: the statistics (track) server's "trace" and "native"
// uploads, which it keeps, and the installed-apps report ("install/switch", "install/apps").
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public final class BaseArea implements BackendServer.Area {

    private final List<List<JsonObject>> traceBatches = new ArrayList<>();
    private final List<JsonObject> nativeEvents = new ArrayList<>();
    private final List<List<String>> installReports = new ArrayList<>();
    private boolean appInstall;
    private boolean down;

    @Override
    public synchronized MockResponse handle(Request request) {
        String path = request.path;
        if (!path.equals("/trace") && !path.equals("/native") && !path.equals("/install/switch")
                && !path.equals("/install/apps")) {
            return null;
        }
        if (down) {
            return answer(503, "service unavailable", null);
        }
        JsonObject json = request.json();
        switch (path) {
            case "/trace": {
                if (json == null || !json.has("events") || !json.get("events").isJsonArray()) {
                    return answer(400, "events missing", null);
                }
                List<JsonObject> batch = new ArrayList<>();
                for (JsonElement event : json.getAsJsonArray("events")) {
                    batch.add(event.getAsJsonObject());
                }
                traceBatches.add(batch);
                return answer(200, "ok", new JsonObject());
            }
            case "/native": {
                JsonElement events;
                try {
                    events = new JsonParser().parse(request.param("events"));
                } catch (RuntimeException e) {
                    events = null;
                }
                if (events == null || !events.isJsonArray()) {
                    return answer(400, "events missing", null);
                }
                for (JsonElement event : events.getAsJsonArray()) {
                    nativeEvents.add(event.getAsJsonObject());
                }
                return answer(200, "ok", new JsonObject());
            }
            case "/install/switch": {
                JsonObject body = new JsonObject();
                body.addProperty("app_install", appInstall);
                return answer(200, "ok", body);
            }
            default: {
                if (!appInstall) {
                    return answer(403, "app install report is switched off", null);
                }
                if (json == null || !json.has("packages") || !json.get("packages").isJsonArray()) {
                    return answer(400, "packages missing", null);
                }
                List<String> packages = new ArrayList<>();
                for (JsonElement name : json.getAsJsonArray("packages")) {
                    packages.add(name.getAsString());
                }
                installReports.add(packages);
                return answer(200, "ok", new JsonObject());
            }
        }
    }

    private static MockResponse answer(int code, String message, JsonObject body) {
        return BackendServer.envelope(code, code, message, body);
    }

    @Override
    public synchronized void reset() {
        traceBatches.clear();
        nativeEvents.clear();
        installReports.clear();
        appInstall = false;
        down = false;
    }

    /** The server's "app_install" switch. */
    public synchronized void setAppInstall(boolean on) {
        appInstall = on;
    }

    /** While down, every endpoint of this area answers 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** Each "trace" upload received, as its list of events. */
    public synchronized List<List<JsonObject>> traceBatches() {
        return new ArrayList<>(traceBatches);
    }

    public synchronized List<JsonObject> nativeEvents() {
        return new ArrayList<>(nativeEvents);
    }

    /** Each installed-apps report received, as its package names. */
    public synchronized List<List<String>> installReports() {
        return new ArrayList<>(installReports);
    }
}
