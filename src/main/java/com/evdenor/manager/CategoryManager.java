/*
 * Keeps the category names the device is registered for in StorageManager, one key per category
 * built from the prefix category. and the name, and supplies them as a comma-separated c value for
 * registration requests. Registering the same name twice writes the same key, so the stored set
 * holds no duplicates. init has to run first, since the storage-based methods use the storage
 * object it creates.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

enum CategoryManager implements ContextProvider {
    INSTANCE;

    private StorageManager mPersistenceManager;
    private Context mContext;

    public void init(Context context) {
        this.mContext = context;
        this.mPersistenceManager = new StorageManager(context);
    }

    @Override
    public Map<String, String> provideContext(EventType eventType) {
        switch (eventType) {
            case REGISTER:
                return getRegistrationContext();
            default:
                return null;
        }
    }

    private Map<String, String> getRegistrationContext() {
        // Without init the context is missing and no registration data is returned.
        if (mContext == null) {
            Logger2.warn("PIOCatM gRC Context missing.. call init");
            return null;
        }

        Map<String, String> map2;
        List<String> categories = getRegisteredCategories();
        if (categories != null) {
            Map<String, String> map = new HashMap<>();

            StringBuilder stringBuilder = new StringBuilder();
            // Names are joined with a trailing comma that is then removed, e.g. news and sport
            // become news,sport; with no categories the string stays empty and null is returned,
            // so c is never sent empty.
            for (String entry : categories) {
                stringBuilder.append(entry).append(",");
            }
            if (categories.size() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            String categoryString = stringBuilder.toString();
            if (!TextUtils.isEmpty(categoryString)) {
                map.put("c", categoryString);
                map2 = map;
            } else {
                map2 = null;
            }
        } else {
            map2 = null;
        }

        return map2;

    }

    public void registerCategory(String category) {
        Logger2.verbose("PIOCatM rC " + category);
        // A null name is ignored; the stored value repeats the name, but getRegisteredCategories
        // reads names from the key suffix.
        if (category != null) {
            String key = "category." + category;
            this.mPersistenceManager.putString(key, category);
        } else {
            Logger2.warn("PIOCatM rC Category is null.. ignored");
        }
    }

    public void unregisterCategory(String category) {
        Logger2.verbose("PIOCatM uC " + category);
        if (category != null) {
            String key = "category." + category;
            mPersistenceManager.remove(key);
        } else {
            Logger2.warn("PIOCatM rC Category is null.. ignored");
        }
    }

    public void registerCategories(List<String> categories, boolean clearPrevious) {
        if (clearPrevious) {
            clearCategories();
        }
        if (categories != null) {
            for (String category : categories) {
                registerCategory(category);
            }
        }
    }

    /**
     * Only keys with the category. prefix are removed, so other values in the same storage stay.
     */
    public void clearCategories() {
        Map<String, ?> map = mPersistenceManager.getAll();

        for (String key : map.keySet()) {
            if (key.startsWith("category.")) {
                mPersistenceManager.remove(key);
            }
        }


    }

    public void unregisterCategories(List<String> categories) {
        if (categories != null) {
            for (String category : categories) {
                unregisterCategory(category);
            }
        }

    }

    public void unregisterAllCategories() {
        // Clearing with no new list empties the whole registered set.
        registerCategories(null, true);
    }

    /**
     * Names come from the key suffix, so category.news yields news; their order follows the map
     * returned by getAll.
     */
    public List<String> getRegisteredCategories() {
        Map<String, ?> map = mPersistenceManager.getAll();
        List<String> list = new ArrayList<>();

        for (String categoryKey : map.keySet()) {
            if (categoryKey.startsWith("category.")) {
                list.add(categoryKey.substring("category.".length()));
            }
        }
        return list;
    }
}
