// Stand-in for the app's REST backend, which can't be had here: an in-process server on 127.0.0.1
// (okhttp3 MockWebServer) that answers the endpoints the app calls, computed from in-memory state.
package backend;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class BackendServer extends Dispatcher {

    /** One API area: answers the requests it knows, returns null for the others. */
    public interface Area {
        MockResponse handle(Request request);

        /** Forgets what earlier requests left in this area's state. */
        default void reset() {
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Area> areas = new ArrayList<>();
    public final BackendState state = new BackendState();

    public BackendServer() {
        // Before StartArea, which answers every clientConfig request: LoginArea answers only the login's own names.
        areas.add(new LoginArea());
        areas.add(new BaseArea());
        areas.add(new RnArea());
        areas.add(new PublishArea());
        areas.add(new StartArea());
        SnsArea sns = new SnsArea();
        areas.add(new MessageArea(sns));
        areas.add(new WebArea());
        areas.add(new MainArea());
        areas.add(sns);
        areas.add(new PushArea());
    }

    /** Starts the server and returns its base URL, ending in '/'. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public MockWebServer server() {
        return server;
    }

    /** Empties every area's state (each test starts from a fresh backend). */
    public void reset() {
        synchronized (state) {
            for (Area area : areas) {
                area.reset();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <A extends Area> A area(Class<A> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return (A) area;
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    @Override
    public MockResponse dispatch(RecordedRequest recorded) {
        Request request = new Request(recorded);
        synchronized (state) {
            for (Area area : areas) {
                MockResponse response = area.handle(request);
                if (response != null) {
                    return response;
                }
            }
        }
        return new MockResponse().setResponseCode(404).setBody("{\"code\":404,\"message\":\"not found\"}");
    }

    /** The app's response envelope {"code", "message", "body"} (no body when it is null), with the HTTP status given. */
    public static MockResponse envelope(int status, int code, String message, JsonElement body) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        if (body != null) {
            envelope.add("body", body);
        }
        return json(status, envelope);
    }

    /** A JSON answer with the HTTP status given. */
    public static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }
}
