/*
 * Wraps SharedPreferences behind two lazily created singletons, one bound to the itemSpref file
 * and one to the timeout file. Each static getter creates its instance under a class lock with a
 * double check, then calls initPrefs on every call; initPrefs opens the file only the first time,
 * so the name passed then stays bound to that instance. Reads pass straight through with the
 * caller's default, and every put and remove2 commits with apply, which updates the in-memory
 * values at once and writes to disk in the background.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.log.XlogManager;

/**
 * SharedPreferences 封装
 */

public class SpHelper {
    /**
     * volatile makes an instance published inside the lock visible to threads that pass the
     * unlocked first check.
     */
    private volatile static SpHelper itemInstance;
    private volatile static SpHelper timeoutInstance;
    /**
     * Read once when the class loads, so BaseApplication.instance must already be set before the
     * first SpHelper use.
     */
    private static Context appContext = BaseApplication.instance;
    private volatile SharedPreferences prefs;

    public static SpHelper getItemPrefs() {
        if (itemInstance == null) {
            synchronized (SpHelper.class) {
                if (itemInstance == null) {
                    itemInstance = new SpHelper();
                }
            }
        }
        itemInstance.initPrefs("itemSpref");
        return itemInstance;
    }

    /**
     * 超时SP信息
     */
    public static SpHelper getTimeoutPrefs() {
        if (timeoutInstance == null) {
            synchronized (SpHelper.class) {
                if (timeoutInstance == null) {
                    timeoutInstance = new SpHelper();
                }
            }
        }
        timeoutInstance.initPrefs("timeout");
        return timeoutInstance;
    }

    public synchronized void initPrefs(String name) {
        // Opens the file once per instance; a later call with a different name is ignored rather
        // than switching files.
        if (prefs == null) {
            prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getInt(String key, int tagetValue) {
        return prefs.getInt(key, tagetValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getStringOrEmpty(String key) {
        return prefs.getString(key, "");
    }

    public float getFloat(String key, float defaultVal) {
        return prefs.getFloat(key, defaultVal);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Returns the primitive result boxed, so it is never null.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


    public void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        // Only the boolean put catches failures, logging them to XlogManager and CrashLogger; the
        // other puts let exceptions reach the caller.
        try {
            prefs.edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("PreferenceUtils", e.getMessage());
            CrashLogger.logThrowable(e);
        }
    }

    public void remove2(String key) {
        prefs.edit().remove(key).apply();
    }

}
