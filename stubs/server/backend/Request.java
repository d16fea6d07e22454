// A request as the backend stand-in's areas read it: path without query, query parameters, form or JSON body.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public final class Request {
    public final RecordedRequest recorded;
    public final String method;
    public final String path;
    public final HttpUrl url;
    public final String body;

    Request(RecordedRequest recorded) {
        this.recorded = recorded;
        this.method = recorded.getMethod();
        this.url = recorded.getRequestUrl();
        this.path = url.encodedPath();
        this.body = recorded.getBody().clone().readUtf8();
    }

    public String query(String name) {
        return url.queryParameter(name);
    }

    public String header(String name) {
        return recorded.getHeader(name);
    }

    /** A form field, a JSON body field or a query parameter of that name. */
    public String param(String name) {
        String value = query(name);
        if (value != null) {
            return value;
        }
        JsonObject json = json();
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            return json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : json.get(name).toString();
        }
        return form().get(name);
    }

    public JsonObject json() {
        String text = body.trim();
        if (!text.startsWith("{")) {
            return null;
        }
        return new JsonParser().parse(text).getAsJsonObject();
    }

    public Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.isEmpty() || body.trim().startsWith("{")) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }
}
