// Stands in for the push side: the push SDK's server (register, events, engagement, conversion and email
// conversion, in-app messages, crash reports under "/evdenor/"), the email links whose click the SDK resolves
// ("/pub/acc", "/pub/cc"), and the images a push shows ("/push/images/").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class PushArea implements BackendServer.Area {

    /** Images this server hosts, by path, and how often each was fetched. */
    private final Map<String, byte[]> images = new HashMap<>();
    public final Map<String, Integer> imageFetches = new HashMap<>();
    /** Registrations by device id ("di"), each the fields the device sent. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Events received, each as sent, with the device ("client_id") its batch came from; none while the upload is down. */
    public final List<JsonObject> events = new ArrayList<>();
    public volatile boolean eventsDown;
    /** Engagements ("engagement") and conversions ("conversion"), each the fields sent. */
    public final List<Map<String, String>> engagements = new ArrayList<>();
    public final List<Map<String, String>> conversions = new ArrayList<>();
    /** In-app message fetches, each its device ("di") and user ("usr"); and the event actions each user is to get. */
    public final List<Map<String, String>> inAppFetches = new ArrayList<>();
    private final Map<String, JsonArray> eventActions = new HashMap<>();
    private String nextRequestTime;
    /** Crash reports received, each as sent. */
    public final List<JsonObject> crashReports = new ArrayList<>();
    /** Email links handed out: link id ("l") to its campaign ("_ei_") and recipient ("_ri_"). */
    private final Map<String, String[]> emailLinks = new HashMap<>();
    /** Email conversions, each the fields sent. */
    public final List<Map<String, String>> emailConversions = new ArrayList<>();

    @Override
    public synchronized void reset() {
        images.clear();
        imageFetches.clear();
        devices.clear();
        events.clear();
        eventsDown = false;
        engagements.clear();
        conversions.clear();
        inAppFetches.clear();
        eventActions.clear();
        nextRequestTime = null;
        crashReports.clear();
        emailLinks.clear();
        emailConversions.clear();
    }

    /** Hosts a PNG of that size and returns its URL path. */
    public synchronized String addImage(int width, int height) {
        String path = "/push/images/" + (images.size() + 1) + ".png";
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.put(path, out.toByteArray());
        return path;
    }

    /** An in-app message for a user: shown on that event type, its form link at that URL. */
    public synchronized void addEventAction(String userId, String messageId, String eventType, String formLink) {
        JsonObject action = new JsonObject();
        action.addProperty("event_type", eventType);
        action.addProperty("action_uri", formLink);
        JsonObject entry = new JsonObject();
        entry.addProperty("ei", messageId);
        entry.add("p_event_action", action);
        eventActions.computeIfAbsent(userId, key -> new JsonArray()).add(entry);
    }

    /** A link of the campaign's email to the recipient, as the email carries it; returns its URL path. */
    public synchronized String addEmailLink(String campaign, String recipient) {
        String id = String.valueOf(emailLinks.size() + 1);
        emailLinks.put(id, new String[] {campaign, recipient});
        return "/pub/acc?l=" + id;
    }

    /** The "next_req_time" the in-app message answers carry (no fetch before it), or null. */
    public synchronized void setNextRequestTime(String time) {
        nextRequestTime = time;
    }

    @Override
    public synchronized MockResponse handle(Request request) {
        String path = request.path;
        if (path.startsWith("/push/images/")) {
            byte[] image = images.get(path);
            if (image == null) {
                return new MockResponse().setResponseCode(404);
            }
            imageFetches.merge(path, 1, Integer::sum);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
        }
        if (path.equals("/pub/acc") || path.equals("/pub/cc")) {
            String[] link = emailLinks.get(request.query("l"));
            if (link == null) {
                return status(404, "unknown link");
            }
            JsonObject body = new JsonObject();
            body.addProperty("_ei_", link[0]);
            body.addProperty("_ri_", link[1]);
            return BackendServer.json(200, body);
        }
        if (!path.startsWith("/evdenor/")) {
            return null;
        }
        switch (path.substring("/evdenor/".length())) {
            case "register": {
                Map<String, String> fields = request.form();
                if (empty(fields.get("di")) || empty(fields.get("dt")) || empty(fields.get("ak"))) {
                    return status(400, "di, dt and ak are required");
                }
                devices.put(fields.get("di"), fields);
                return status(200, "registered");
            }
            case "events": {
                if (eventsDown) {
                    return status(503, "unavailable");
                }
                JsonObject json = request.json();
                if (json == null || !json.has("events") || !json.get("events").isJsonArray()) {
                    return status(400, "events missing");
                }
                String client = json.has("global") ? json.getAsJsonObject("global").get("client_id").getAsString() : null;
                for (JsonElement event : json.getAsJsonArray("events")) {
                    JsonObject copy = event.getAsJsonObject().deepCopy();
                    copy.addProperty("client_id", client);
                    events.add(copy);
                }
                return status(202, "accepted");
            }
            case "engagement":
            case "conversion": {
                Map<String, String> fields = request.form();
                if (empty(fields.get("ei")) || empty(fields.get("m"))) {
                    return status(400, "ei and m are required");
                }
                (path.endsWith("engagement") ? engagements : conversions).add(fields);
                return status(202, "accepted");
            }
            case "in_app_messages": {
                String device = request.query("di");
                if (empty(device)) {
                    return status(400, "di is required");
                }
                Map<String, String> fetch = new HashMap<>();
                fetch.put("di", device);
                fetch.put("usr", request.query("usr"));
                inAppFetches.add(fetch);
                JsonObject body = new JsonObject();
                if (nextRequestTime != null) {
                    body.addProperty("next_req_time", nextRequestTime);
                }
                JsonArray actions = eventActions.get(request.query("usr"));
                body.add("event_actions", actions == null ? new JsonArray() : actions);
                return BackendServer.json(200, body);
            }
            case "email_conversion": {
                Map<String, String> fields = new LinkedHashMap<>();
                for (String name : request.url.queryParameterNames()) {
                    fields.put(name, request.query(name));
                }
                boolean sent = emailLinks.values().stream()
                        .anyMatch(link -> link[0].equals(fields.get("_ei_")) && link[1].equals(fields.get("_ri_")));
                if (!sent || empty(fields.get("conversion_type"))) {
                    return status(400, "_ei_ and _ri_ of a sent email and conversion_type are required");
                }
                emailConversions.add(fields);
                return status(202, "accepted");
            }
            case "crash_report": {
                JsonObject report = request.json();
                if (report == null || !report.has("crashLogs") || report.getAsJsonArray("crashLogs").size() == 0
                        || !report.has("deviceId")) {
                    return status(400, "crashLogs and deviceId are required");
                }
                crashReports.add(report);
                return status(202, "accepted");
            }
            default:
                return status(404, "not found");
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static MockResponse status(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", message);
        return BackendServer.json(code, body);
    }

}
