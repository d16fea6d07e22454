// Stands in for the main screen's own services that the start does not call: the first-open check of the
// deferred deep link (a redirect held for a new install), the social tab's visit report, and the states and
// cities of a country that the state and city selectors list.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public final class MainArea implements BackendServer.Area {

    /** The ad redirect the first open of an install gets ("" for none). */
    public String firstOpenRedirect;
    /** The user agents of the first-open checks, as received. */
    public final List<String> firstOpens = new ArrayList<>();
    /** The users whose social tab visit was reported, one entry a report. */
    public final List<String> socialReports = new ArrayList<>();
    /** The states of each country id, each {state: {id, name}, cities: [...]}. */
    public final Map<Integer, JsonArray> states = new HashMap<>();

    public MainArea() {
        reset();
    }

    @Override
    public void reset() {
        firstOpenRedirect = "";
        firstOpens.clear();
        socialReports.clear();
        states.clear();
    }

    /** Holds a state of the country and its cities. */
    public void addState(int countryId, int stateId, String name, String... cities) {
        JsonObject state = new JsonObject();
        state.addProperty("id", stateId);
        state.addProperty("name", name);
        JsonObject item = new JsonObject();
        item.add("state", state);
        JsonArray names = new JsonArray();
        for (String city : cities) {
            names.add(city);
        }
        item.add("cities", names);
        states.computeIfAbsent(countryId, key -> new JsonArray()).add(item);
    }

    @Override
    public MockResponse handle(Request request) {
        switch (request.path) {
            case "/club-api/v1/app/first_open": {
                String agent = request.query("appUserAgent");
                if (agent == null || agent.isEmpty()) {
                    return StartArea.error(400, "no user agent");
                }
                firstOpens.add(agent);
                JsonObject body = new JsonObject();
                body.addProperty("need_redirect", !firstOpenRedirect.isEmpty());
                body.addProperty("ad_redirect_url", firstOpenRedirect);
                return StartArea.ok(body);
            }
            case "/club-sns/sns/report/reportSocial.do":
                if (!"POST".equals(request.method)) {
                    return StartArea.error(405, "POST only");
                }
                socialReports.add(user(request));
                return StartArea.ok(null);
            case "/state_city": {
                JsonObject params = request.json();
                if (!"POST".equals(request.method) || params == null || !params.has("country_id")) {
                    return StartArea.error(400, "no country_id");
                }
                JsonObject body = new JsonObject();
                body.add("state_city", states.getOrDefault(params.get("country_id").getAsInt(), new JsonArray()));
                return StartArea.ok(body);
            }
            default:
                return null;
        }
    }

    private static String user(Request request) {
        String uid = StartArea.cookie(request, "uid").replace("\"", "");
        return uid.isEmpty() || "0".equals(uid) ? StartArea.cookie(request, "android_id") : uid;
    }
}
