/*
 * Gives typed access by id to one JSON object kept under the "CASH_FREE" key of StorageManager's
 * shared cache. Every value is stored as a string. The getters convert it back and return "", 0 or
 * false when an id is absent or can't be parsed. save, load and clear pass straight through to
 * StorageManager's file handling.
 */
package com.dorlera.cashfreesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class StorageHelper {

    private static final String STORAGE_KEY = "CASH_FREE";

    public static String getString(String id) {
            StorageManager storageManager = StorageManager.getInstance();
            // An id containing dots becomes a nested path, so "a.b" reads key b inside object a.
            String path = String.format("%s.%s", STORAGE_KEY, id);
            // A missing or blank entry yields the "" default instead of null.
            return (String) storageManager.getValueOrDefault(path, "");
    }

    public static void putString(String id, String string) {
        StorageManager storageManager = StorageManager.getInstance();
        String path = String.format("%s.%s", STORAGE_KEY, id);
        storageManager.putValue(path, string);
    }

    public static void save(Activity activity) {
        StorageManager.getInstance().save(activity);
    }

    public static void clear(Context context) {
        StorageManager.getInstance().clear(context);
    }

    public static void putInt(String id, int value) {
        StorageManager storageManager = StorageManager.getInstance();
        String path = String.format("%s.%s", STORAGE_KEY, id);
        storageManager.putValue(path, String.valueOf(value));
    }

    public static void putBoolean(String id, boolean value) {
        StorageManager storageManager = StorageManager.getInstance();
        String path = String.format("%s.%s", STORAGE_KEY, id);
        storageManager.putValue(path, String.valueOf(value));
    }

    public static int getInt(String id) {
        StorageManager storageManager = StorageManager.getInstance();
        try {
            // A missing id reads back as "", which parseInt rejects, so the result is 0; "12"
            // gives 12 and "abc" also gives 0.
            return Integer.parseInt((String) storageManager.getValue(String.format("%s.%s", STORAGE_KEY, id)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void load(Activity activity) {
        StorageManager.getInstance().load(activity);
    }

    public static boolean getBoolean(String id){
        StorageManager storageManager = StorageManager.getInstance();
        try {
         // Only "true", in any letter case, parses as true; a missing id reads as "" and gives
         // false.
         return Boolean.parseBoolean((String)storageManager.getValue(String.format("%s.%s",STORAGE_KEY,id)));
        }catch (RuntimeException re){
            re.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the id out of the top-level "CASH_FREE" object, where the put methods store it.
     */
    public static void remove(String id){
        Log.i("Custom Storage clear", id);
        // A single-segment path returns the live top-level object, so removing from it changes the
        // cache directly; only a top-level id is removed.
        Object storage = StorageManager.getInstance().getValue(STORAGE_KEY);
        if (storage instanceof JSONObject) {
            ((JSONObject) storage).remove(id);
        }
    }
}
