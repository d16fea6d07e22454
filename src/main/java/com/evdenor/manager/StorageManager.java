/*
 * Keeps SDK state in the private "evdenor_store" preferences and in files under the app's internal
 * files directory. Every typed put goes through one shared editor and commits synchronously,
 * returning whether the write was persisted; getters fall back to null, 0 or false. The
 * constructor copies selected keys once from the older package-named preferences. File helpers
 * take a WeakReference to a Context and return false or null when the context has been collected
 * instead of failing.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps the private "evdenor_store" preferences. Construction also runs the one-time migration.
 */
class StorageManager {
    private SharedPreferences prefs;
    /**
     * The editor is created once and reused by every put and remove; because each call commits
     * right away, writes are never batched.
     */
    private SharedPreferences.Editor prefsEditor;

    public StorageManager(Context context) {
        this.prefs = context.getSharedPreferences("evdenor_store", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        migrateData(context);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean putString(String key, String value) {
        prefsEditor.putString(key, value);
        return prefsEditor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        return prefsEditor.commit();
    }

    public boolean putLong(String key, long value) {
        prefsEditor.putLong(key, value);
        return prefsEditor.commit();
    }

    public boolean putInt(String key, int value) {
        prefsEditor.putInt(key, value);
        return prefsEditor.commit();
    }

    public boolean putStringSet(String key, Set<String> value) {
        prefsEditor.putStringSet(key, value);
        return prefsEditor.commit();
    }

    public boolean putFloat(String key, Float aFloat) {
        prefsEditor.putFloat(key, aFloat);
        return prefsEditor.commit();

    }

    /**
     * Stores the double's raw IEEE 754 bits as a long so getDouble can restore it exactly; for
     * example 1.0 is stored as 0x3FF0000000000000.
     */
    public boolean putDouble(String key, double value) {
        return putLong(key, Double.doubleToRawLongBits(value));
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public long getLongWithDefault(String key, long aLong) {
        return prefs.getLong(key, aLong);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean aBoolean) {
        return prefs.getBoolean(key, aBoolean);
    }

    public double getDouble(String key) {
        // A missing key reads as long 0, whose bits decode to 0.0, so an absent double returns
        // 0.0.
        double result = Double.longBitsToDouble(getLong(key));
        return result;
    }

    public Set<String> getStringSet(String key) {
        return prefs.getStringSet(key, null);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean remove(String key) {
        prefsEditor.remove(key);
        return prefsEditor.commit();
    }

    public void migrateData(Context context) {
        // The flag is set at the end whether or not anything was copied, so the old preferences
        // are read only on the first construction.
        if (this.getBoolean("evdenor_data_migrated")) {
            Logger2.verbose(" DATA ALREADY MIGRATED");
            return;
        }
        // The old store is the preferences file named after the package, for example
        // "com.example.app".
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPrefs.getAll();
        if (all != null) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();

                // A key is copied only when it equals an entry of the preserved list exactly or
                // starts with "category."; the list is rebuilt for every entry checked.
                if(this.getPreservedKeys().contains(key) || key.startsWith("category.")) {
                    // Each put commits separately, so an interruption can leave part of the keys
                    // copied without the flag set, and the next construction repeats the copy.
                    if (value instanceof String) {
                        putString(key, (String) value);
                    } else if (value instanceof Set) {
                        putStringSet(key, (Set<String>) value);
                    } else if (value instanceof Integer) {
                        putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        putFloat(key, (Float) value);
                    } else if (value instanceof Boolean) {
                        putBoolean(key, (Boolean) value);
                    }
                }
            }
        }
        this.putBoolean("evdenor_data_migrated", true);
    }

    /**
     * Returns a fresh list each call; adding a name here extends what migrateData carries over.
     */
    private List<String> getPreservedKeys() {
        /*
        * Insert keys to be preserved from the old storage manager during migration below.
        */
        List<String> preservedKeys = new ArrayList<>();
        preservedKeys.add("publisher.");
        preservedKeys.add("uuid");
        preservedKeys.add("installed_at");
        preservedKeys.add("registration_key");
        preservedKeys.add("last_version");
        preservedKeys.add("project_id");
        preservedKeys.add("evdenor_eid");
        preservedKeys.add("user_id");
        preservedKeys.add("pio_verified_user_id");
        preservedKeys.add("retry_backoff_time");
        preservedKeys.add("broadcast_registered_key");
        preservedKeys.add("last_update");
        preservedKeys.add("small_icon_res");
        preservedKeys.add("large_icon_res");
        preservedKeys.add("notification_service");
        preservedKeys.add("stack_notifications");
        preservedKeys.add("notification_count");

        return preservedKeys;
    }

    boolean writeFile(WeakReference<Context> weakReferenceContext, String outputFile, String content) {
        // Empty or null content returns false before any context or disk access.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        BufferedWriter writer = null;
        try {
            Context context = null;
            if (weakReferenceContext != null) {
                context = weakReferenceContext.get();
            }
            if (context != null) {
                File file = new File(context.getFilesDir(), outputFile);
                // Whitespace-only content is not written, yet the result still comes from the
                // existence check, so it is true if an older file of that name remains.
                if (!TextUtils.isEmpty(content) && TextUtils.getTrimmedLength(content) > 0) {
                    Logger2.verbose("PIOPerM wTF writing content:\n " + content);
                    // FileWriter without append truncates, so the file holds only the new content.
                    writer = new BufferedWriter(new FileWriter(file));
                    writer.write(content);
                    writer.flush();
                }
            } else {
                Logger2.debug("PIOPerM Not saving file [" + outputFile + "] weak ref context is null ");
            }
        } catch (IOException e) {
            Logger2.debug("PIOPerM Failed to write value to " + outputFile, e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger2.verbose("PIOPerM error writing file: " + e.getMessage());
                }
            }
        }
        // Success means a file with that name is present afterwards, not that the write itself
        // happened; a collected context gives false.
        return fileExists(weakReferenceContext, outputFile);
    }

    boolean deleteFile(WeakReference<Context> weakReferenceContext, String fileName) {
        Context context = null;
        if (weakReferenceContext != null) {
            context = weakReferenceContext.get();
        }
        // Returns false both when the context is gone and when the platform reports nothing was
        // deleted.
        return context != null && context.deleteFile(fileName);
    }

    private boolean fileExists(WeakReference<Context> context, final String fileName) {
        try {
            Context c = null;
            if (context != null) {
                c = context.get();
            }

            File file = null;
            if (c != null)
                file = c.getFilesDir();

            if (file != null) {
                Logger2.debug(" PIOPerM iFA Searching for file " + fileName);
                // Creates the files directory when absent; if that fails the file cannot exist, so
                // false is returned.
                if (!file.exists() && !file.mkdir()) return false;
                String[] matchingStrings = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File parent, String fileNameToCheck) {
                        // The match ignores case, so "Log.txt" matches a request for "log.txt";
                        // exactly one match counts as found.
                        return (fileNameToCheck.equalsIgnoreCase(fileName));
                    }
                });
                // File.list returns null on an I/O error, which is treated as not found.
                return (matchingStrings != null && matchingStrings.length == 1);
            } else if (c != null)
                Logger2.debug("PIOCLM fFWE file path is null.");
        } catch (Exception e) {
            Logger2.verbose("PIOPerM iFA error: " + e.getMessage());
        }
        return false;
    }

    String[] listFiles(WeakReference<Context> context, FilenameFilter extensionFilter) {
        Context c = null;
        File file = null;

        if (context != null) {
            c = context.get();
        }

        if (c != null) {
            file = c.getFilesDir();
        }

        if (file != null) {
            Logger2.debug(" PIOPerM fFWE Searching for logs in: " + file.getAbsolutePath());
            // A files directory that cannot be created yields an empty array, while a collected
            // context yields null, so callers must handle both.
            if (!file.exists() && !file.mkdir()) return new String[0];
            return file.list(extensionFilter);
        } else if (c != null)
            Logger2.debug("PIOCLM fFWE file path is null.");
        return null;
    }

    String readFile(WeakReference<Context> context, String inputFile) {
        Context c = null;
        File file = null;

        if (context != null) {
            c = context.get();
        }

        if (c != null) {

            // getFileStreamPath resolves the name inside the files directory, the same place
            // openFileInput reads from.
            file = c.getFileStreamPath(inputFile);
        }

        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder content = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(c.openFileInput(inputFile)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                content.append(line);
                // Every line, including the last, is followed by the platform line separator, so
                // "a\nb" on a Unix device reads back as "a\nb\n".
                content.append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            // An I/O error during reading is only logged, and whatever was read up to that point
            // is returned.
            Logger2.verbose("PIOPerM rFF Failed to read content from " + inputFile + " : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return content.toString();
    }
}
