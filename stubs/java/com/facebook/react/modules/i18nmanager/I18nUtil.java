// Stand-in for React Native's I18nUtil (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

/** Keeps the right-to-left layout switch in the same preferences React Native uses. */
public class I18nUtil {

    private static final String SHARED_PREFS_NAME = "com.facebook.react.modules.i18nmanager.I18nUtil";
    private static final String KEY_FOR_PREFS_ALLOWRTL = "RCTI18nUtil_allowRTL";
    private static I18nUtil sharedI18nUtilInstance;

    private I18nUtil() {
    }

    public static synchronized I18nUtil getInstance() {
        if (sharedI18nUtilInstance == null) {
            sharedI18nUtilInstance = new I18nUtil();
        }
        return sharedI18nUtilInstance;
    }

    /**
     * Writes the flag under the same preferences file and key as React Native's allowRTL; this
     * stub has no isRTL or forceRTL, so nothing here reads the flag back.
     */
    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_FOR_PREFS_ALLOWRTL, allowRTL).apply();
    }
}
