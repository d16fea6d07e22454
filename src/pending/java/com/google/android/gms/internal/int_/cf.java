/*
 * Saves a bx configuration as UTF-8 JSON in an app-private file and reads it back, with one shared
 * instance per file name. Instances come only from do__7, which caches them in a static map. The
 * write, read and delete methods are synchronized per instance, so calls on the same file do not
 * interleave.
 */
package com.google.android.gms.internal.int_;

import android.content.Context;
import android.support.annotation.GuardedBy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class cf {

    private final Context if__4;

    @GuardedBy("ConfigStorageClient.class")
    private static final Map<String, cf> do__5 = new HashMap<>();

    private final String for__3;

    private cf(Context context, String fileName) {
        this.if__4 = context;
        this.for__3 = fileName;
    }

    public final synchronized Void do__5(bx configContainer) throws IOException {
        try (FileOutputStream outputStream = if__4.openFileOutput(for__3, Context.MODE_PRIVATE)) {
            outputStream.write(configContainer.toString().getBytes("UTF-8"));
        }
        return null;
    }

    public final synchronized bx do__6() throws IOException {
        try (FileInputStream inputSteam = this.if__4.openFileInput(for__3)) {
            // The buffer is sized from available() so the file is read in one call. A missing file
            // or invalid JSON yields null instead of an exception.
            byte[] bytes = new byte[inputSteam.available()];
            inputSteam.read(bytes, 0, bytes.length);
            String json = new String(bytes, "UTF-8");
            return bx.do__5(new JSONObject(json));
        } catch (JSONException | FileNotFoundException e) {
            return null;
        }
    }

    public final synchronized Void if__4() {
        this.if__4.deleteFile(for__3);
        return null;
    }

    public static synchronized cf do__7(Context context, String fileName) {
        // For a name already cached, the Context passed on later calls is ignored.
        if (!do__5.containsKey(fileName)) {
            do__5.put(fileName, new cf(context, fileName));
        }
        return do__5.get(fileName);
    }

    final String for__3() {
        return for__3;
    }

}
