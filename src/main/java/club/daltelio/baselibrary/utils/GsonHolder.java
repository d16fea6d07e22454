/*
 * Holds a single Gson with default settings, created when the class loads and returned to every
 * caller.
 */
package club.daltelio.baselibrary.utils;

import com.google.gson.Gson;

/**
 * The one Gson instance the app parses and writes JSON with.
 */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
