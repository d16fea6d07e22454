/*
 * Lazily created singleton around a shared Gson from GsonHolder. The holder class is initialized
 * only on the first getInstance, so the instance is built once and thread-safely. The parse
 * methods return null instead of throwing and log the error together with the raw JSON.
 */
package club.daltelio.baselibrary.utils;

import android.support.annotation.Nullable;

import club.daltelio.baselibrary.log.XlogManager;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Type;

public class JsonUtils {

    private com.google.gson.Gson gson;

    private JsonUtils() {
        gson = GsonHolder.getGson();
    }

    public static JsonUtils getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final JsonUtils instance = new JsonUtils();
    }

    @Nullable
    public <T> T fromJson(String json, Type type) {
        try {
            // Null comes back both on a parse error and, as Gson does, for null or empty input.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("jsonUtil_parse", e.getMessage() + "/" + json);
            Crashlytics.logException(e);
        }
        return null;
    }

    @Nullable
    public <T> T fromJsonClass(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("jsonUtil_parse", e.getMessage() + "/" + json);
            // Reported as a new exception whose message includes the JSON, the target class's
            // simple name and the cause's message.
            Crashlytics.logException(new Exception("parseJson_exception " + "json " + json + " class " + type.getSimpleName() + " Exception " + e.getMessage()));
        }
        return null;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
