// Stands in for the backend parts behind the web container: the offline web assets (manifest and files),
// the payment confirm call that tells the pay page where to go when the user leaves the gateway, the share
// report of notes, and the logout that the page asks for through the bridge.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class WebArea implements BackendServer.Area {

    /** Offline web assets by path, e.g. "/nsr/static/dist/app.js". */
    private final Map<String, byte[]> assets = new LinkedHashMap<>();
    /** The paths of the assets that were fetched. */
    public final Set<String> fetchedAssets = ConcurrentHashMap.newKeySet();
    /** Orders by name: true once paid; none is confirmed while confirming is down. */
    private final Map<String, Boolean> orders = new HashMap<>();
    public volatile boolean confirmDown;
    /** Share reports by note id. */
    private final Map<String, Integer> shares = new HashMap<>();
    /** Authorization of each session that was logged out. */
    private final List<String> loggedOut = new ArrayList<>();

    @Override
    public void reset() {
        assets.clear();
        fetchedAssets.clear();
        orders.clear();
        confirmDown = false;
        shares.clear();
        loggedOut.clear();
    }

    public synchronized void putAsset(String path, byte[] content) {
        assets.put(path, content);
    }

    public synchronized void putOrder(String name, boolean paid) {
        orders.put(name, paid);
    }

    public synchronized int shareCount(String noteId) {
        Integer count = shares.get(noteId);
        return count == null ? 0 : count;
    }

    public synchronized List<String> loggedOut() {
        return new ArrayList<>(loggedOut);
    }

    @Override
    public MockResponse handle(Request request) {
        String path = request.path;
        if (path.equals("/nsr/static/dist/manifest.json")) {
            return manifest();
        }
        if (assets.containsKey(path) && "GET".equals(request.method)) {
            fetchedAssets.add(path);
            return new MockResponse().setBody(new Buffer().write(assets.get(path)));
        }
        if (path.equals("/payment/confirm")) {
            return confirm(request);
        }
        if (path.equals("/club-sns/sns/note/shareReport.do")) {
            return shareReport(request);
        }
        if (path.startsWith("/node-api/v1/app") && request.body.contains("logout{")) {
            return logout(request);
        }
        return null;
    }

    private MockResponse manifest() {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("name", "nsr");
        manifest.addProperty("version", Integer.toString(assets.hashCode()));
        JsonArray list = new JsonArray();
        for (String path : assets.keySet()) {
            list.add(path);
        }
        manifest.add("assets", list);
        return BackendServer.json(200, manifest);
    }

    /**
     * The user leaves the payment gateway: a paid order goes to its result page (2: opened in a web page),
     * an unpaid one back to its checkout (1: loaded in the pay page), an unknown one closes the pay page (0).
     */
    private MockResponse confirm(Request request) {
        if (confirmDown) {
            return new MockResponse().setResponseCode(503);
        }
        String order = request.param("order_name");
        JsonObject info = new JsonObject();
        Boolean paid = order == null ? null : orders.get(order);
        if (paid == null) {
            info.addProperty("code", 0);
            info.addProperty("url", "");
        } else if (paid) {
            info.addProperty("code", 2);
            info.addProperty("url", "/payment/complete/" + order);
        } else {
            info.addProperty("code", 1);
            info.addProperty("url", "/payment/checkout/" + order);
        }
        return BackendServer.json(200, info);
    }

    private MockResponse shareReport(Request request) {
        String note = request.param("noteId");
        if (note == null || note.isEmpty()) {
            return envelope(400, "noteId is required");
        }
        // Gson sends a long as a number; "5" and "5.0" are the same note.
        String id = note.endsWith(".0") ? note.substring(0, note.length() - 2) : note;
        shares.put(id, shareCount(id) + 1);
        return envelope(200, "ok");
    }

    private MockResponse logout(Request request) {
        String cookies = request.header("Cookie");
        String authorization = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String pair = cookie.trim();
                if (pair.startsWith("Authorization=") && pair.length() > "Authorization=".length()) {
                    authorization = pair.substring("Authorization=".length());
                }
            }
        }
        if (authorization == null) {
            return envelope(401, "not logged in");
        }
        loggedOut.add(authorization);
        return envelope(200, "ok");
    }

    private static MockResponse envelope(int code, String message) {
        return BackendServer.envelope(200, code, message, null);
    }
}
