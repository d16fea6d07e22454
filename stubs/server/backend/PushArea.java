// Stands in for the push side: the push SDK's server (register, events, engagement, conversion, in-app
// messages, message-center inbox, crash reports under "/evdenor/"), the images a push shows
// ("/push/images/"), and the AWS SNS endpoint registration ("/sns/", Action=CreatePlatformEndpoint).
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
    /** SNS endpoints created: token to endpoint ARN. */
    public final Map<String, String> snsEndpoints = new LinkedHashMap<>();
    /** Registrations by device id ("di"), each the fields the device sent. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Events received, each as sent, with the device ("client_id") its batch came from. */
    public final List<JsonObject> events = new ArrayList<>();
    /** Engagements ("engagement") and conversions ("conversion"), each the fields sent. */
    public final List<Map<String, String>> engagements = new ArrayList<>();
    public final List<Map<String, String>> conversions = new ArrayList<>();
    /** In-app message fetches, each its device ("di") and user ("usr"); and the event actions each user is to get. */
    public final List<Map<String, String>> inAppFetches = new ArrayList<>();
    private final Map<String, JsonArray> eventActions = new HashMap<>();
    private String nextRequestTime;
    /** Crash reports received, each the fields sent. */
    public final List<Map<String, String>> crashReports = new ArrayList<>();

    @Override
    public synchronized void reset() {
        images.clear();
        imageFetches.clear();
        snsEndpoints.clear();
        devices.clear();
        events.clear();
        engagements.clear();
        conversions.clear();
        inAppFetches.clear();
        eventActions.clear();
        nextRequestTime = null;
        crashReports.clear();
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
        if (path.startsWith("/sns")) {
            return sns(request.form());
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
            case "crash_report": {
                Map<String, String> fields = request.form();
                if (fields.isEmpty()) {
                    return status(400, "empty report");
                }
                crashReports.add(fields);
                return status(202, "accepted");
            }
            default:
                return status(404, "not found");
        }
    }

    private MockResponse sns(Map<String, String> form) {
        if (!"CreatePlatformEndpoint".equals(form.get("Action"))) {
            return new MockResponse().setResponseCode(400).setBody("<ErrorResponse><Error><Type>Sender</Type>"
                    + "<Code>InvalidAction</Code><Message>unknown action</Message></Error></ErrorResponse>");
        }
        String token = form.get("Token");
        if (empty(token) || empty(form.get("PlatformApplicationArn"))) {
            return new MockResponse().setResponseCode(400).setBody("<ErrorResponse><Error><Type>Sender</Type>"
                    + "<Code>InvalidParameter</Code><Message>Token and PlatformApplicationArn are required</Message>"
                    + "</Error><RequestId>1</RequestId></ErrorResponse>");
        }
        // The same token gets back the endpoint it already has, as SNS does.
        String arn = snsEndpoints.computeIfAbsent(token, key -> form.get("PlatformApplicationArn")
                .replace(":app/", ":endpoint/") + "/" + (snsEndpoints.size() + 1));
        return new MockResponse().setHeader("Content-Type", "text/xml").setBody(
                "<CreatePlatformEndpointResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\">"
                        + "<CreatePlatformEndpointResult><EndpointArn>" + arn + "</EndpointArn>"
                        + "</CreatePlatformEndpointResult><ResponseMetadata><RequestId>" + snsEndpoints.size()
                        + "</RequestId></ResponseMetadata></CreatePlatformEndpointResponse>");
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
