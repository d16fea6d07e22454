/*
 * Keeps key-value data in memory as JSON trees keyed by the first segment of a dot-separated path,
 * and copies them to and from a file named "cf" in the app's files directory. putValue and
 * getValue walk the rest of the path through nested objects, and "name[]" and "name[i]" segments
 * reach into arrays. The cache is static and shared through getInstance: load fills it only while
 * it is empty, save writes it out, and clear wipes both memory and file.
 */
package com.dorlera.cashfreesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageManager {
    /**
     * Maps each first path segment to its JSON tree; clear sets it to null and the next
     * getInstance rebuilds it empty.
     */
    private static HashMap<String, JSONObject> cache = new HashMap<>();
    /**
     * Set only by load and written back by save, so it passes through the file unchanged.
     */
    private static String storageKey = "";

    private static StorageManager instance;

    private StorageManager() {
    }

    /**
     * Created lazily with no locking. It also restores the cache after clear, so fetch the
     * instance again rather than holding one across a clear.
     */
    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }

        if (cache == null) {
            cache = new HashMap<>();
        }
        return instance;
    }

    public Object getValue(String path) {
        String[] keys;

        keys = path.split("\\.");
        // An unknown first segment leaves null here, and null is returned because no later step
        // can change it.
        Object dataObject = cache.get(keys[0]);

        for (int i = 1; i < keys.length; i++) {
            if (keys[i].contains("[") && keys[i].contains("]")) {
                // For "items[2]" the index is 2 and the key "items"; an index past the end leaves
                // the current object unchanged instead of failing.
                int index = Integer.parseInt(keys[i].substring(keys[i].indexOf("[") + 1, keys[i].indexOf("]")));
                String key = keys[i].substring(0, keys[i].indexOf("["));

                try {
                    if ((dataObject instanceof JSONObject) && (index < ((JSONArray) ((JSONObject) dataObject).get(key)).length()))
                        dataObject = ((JSONArray) ((JSONObject) dataObject).get(key)).get(index);
                } catch (JSONException e) {
                    continue;
                }
            } else {
                try {
                    if (dataObject instanceof JSONObject) {
                        // A missing key also counts as null, so an absent field reads as "" while
                        // an absent top-level segment reads as null.
                        if (((JSONObject) dataObject).isNull(keys[i])) {
                            dataObject = "";
                        } else {
                            dataObject = ((JSONObject) dataObject).get(keys[i]);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }

        return dataObject;
    }

    public void load(Activity activity) {
        Log.e("CustomStorage", "deserialize");
        if (cache == null) {
            cache = new HashMap<>();
        }

        // Data already in memory takes precedence, so anything put before load keeps the file from
        // ever being read.
        if (cache.size() > 0) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(activity.getFilesDir().getPath() + "/cf");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Read order must mirror save: the key string first, then the map of JSON texts.
            storageKey = ois.readUTF();
            HashMap<String, String> obj = (HashMap<String, String>) ois.readObject();
            for (String key : obj.keySet()) {
                cache.put(key, new JSONObject(obj.get(key)));
                // stored values include the auth token, so only the key is logged
                Log.d("CustomStorage", key);
            }

            ois.close();
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is only logged, and the cache keeps whatever entries
            // were read before the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clear(Context context) {
        if (cache != null) {
            cache.clear();
        }
        // Left null, so getInstance must run again before any get or put.
        cache = null;

        File file = new File(context.getFilesDir().getPath() + "/cf");
        if (file.exists()) {
            file.delete();
        }
    }

    public void putValue(String path, Object value) {
        String[] keys;
        keys = path.split("\\.");
        String key = keys[0];

        // The top-level object is created on first write; intermediate segments are created as
        // objects, or as arrays for "name[]", when absent or JSON null.
        if (!cache.containsKey(key)) {
            cache.put(key, new JSONObject());
        }
        Object dataObject = cache.get(key);

        // The last segment is left out of this walk because it names the field written below. For
        // "CASH_FREE.items[].name" with value "x", the walk ends on a new items array and
        // {"name":"x"} is appended to it.
        for (int i = 1; i < keys.length - 1; i++) {
            if (keys[i].contains("[]")) {
                key = keys[i].split("\\[")[0];
                if (dataObject instanceof JSONObject) {
                    if (((JSONObject) dataObject).isNull(key)) {
                        try {
                            ((JSONObject) dataObject).put(key, new JSONArray());
                        } catch (JSONException ignored) {
                        }
                    }
                    try {
                        dataObject = ((JSONObject) dataObject).getJSONArray(key);
                    } catch (JSONException e) {
                        continue;
                    }
                }
            } else {
                if (dataObject instanceof JSONObject) {
                    if (((JSONObject) dataObject).isNull(keys[i])) {
                        try {
                            ((JSONObject) dataObject).put(keys[i], new JSONObject());
                        } catch (JSONException ignored) {

                        }
                    }

                    try {
                        // If an intermediate segment holds a plain value, later segments are
                        // skipped and neither branch below writes anything.
                        dataObject = ((JSONObject) dataObject).get(keys[i]);
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
        }

        if (dataObject instanceof JSONObject) {
            try {
                ((JSONObject) dataObject).put(keys[keys.length - 1], value);
            } catch (JSONException ignored) {
            }
        }

        if (dataObject instanceof JSONArray) {
            try {
                JSONObject obj = new JSONObject();
                obj.put(keys[keys.length - 1], value);
                ((JSONArray) dataObject).put(obj);
            } catch (JSONException ignored) {
            }
        }
    }

    public Object getValueOrDefault(String path, Object defaultValue) {
        Object value = getValue(path);
        // Whitespace-only text counts as absent, so "  " returns the default, while a stored "0"
        // is returned as is.
        if (value == null || value.toString().trim().length() == 0)
            return defaultValue;

        return value;
    }

    public void save(Activity activity) {
        Log.e("CustomStorage", "serialize");

        // An empty cache writes nothing, so the file from an earlier save stays in place.
        if (cache != null && cache.size() > 0) {
            Iterator<String> it = cache.keySet().iterator();
            Object key;
            HashMap<String, String> obj = new HashMap<>();
            while (it.hasNext()) {
                key = it.next();
                if (cache.get(key) != null) {
                    obj.put((String) key, cache.get(key).toString());
                }
            }

            try {
                File file = new File(activity.getFilesDir().getPath() + "/cf");
                boolean isFileCreated = true;
                if (!file.exists()) {
                    isFileCreated = file.createNewFile();
                }

                if (isFileCreated || file.exists()) {
                    FileOutputStream fos = new FileOutputStream(file, false);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeUTF(storageKey);
                    oos.writeObject(obj);
                    oos.flush();
                    oos.close();
                } else {
                    Log.e("CustomStorage", "File not found for serialization");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void remove(String path) {
        // The path is not split: only an exact top-level key is removed, so "CASH_FREE" drops the
        // whole store and "CASH_FREE.orderId" removes nothing.
        cache.remove(path);
    }
}
