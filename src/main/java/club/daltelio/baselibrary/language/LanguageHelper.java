/*
 * Keeps a fixed table of eight supported languages and picks, caches and applies the app's current
 * language. getCurrentLanguageCode settles on a code once and stores it in currentLanguage, which
 * wrapContext, setLanguage and isLanguageChanged all read or write. wrapContext returns a Context
 * whose resources use that language, creating a configuration context on Android N and later and
 * changing the shared resources in place on older versions. getCookieLocale turns a language code
 * into the longer form used by the language cookie.
 */
package club.daltelio.baselibrary.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.baselibrary.utils.LocaleUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {

    /**
     * Ordered table of supported languages; every lookup scans it in insertion order, and
     * getLanguages hands out this same mutable list.
     */
    private static final List<LanguageInfo> languages = new ArrayList<>();

    static {
        // Each entry holds a display name, a cookie value and a language code; the code and the
        // cookie value can differ, as with Indonesian ("in" and "id").
        LanguageInfo info;
        info = new LanguageInfo();
        info.setLanguageStr("English");
        info.setLanguageCookie("en-US");
        info.setLanguageCode("en");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("हिंदी");
        info.setLanguageCookie("hi-IN");
        info.setLanguageCode("hi");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("Español");
        info.setLanguageCookie("es-MX");
        info.setLanguageCode("es");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("عربى");
        info.setLanguageCookie("ar");
        info.setLanguageCode("ar");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("Português");
        info.setLanguageCookie("pt-BR");
        info.setLanguageCode("pt");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("bahasa Indonesia");
        info.setLanguageCookie("id");
        info.setLanguageCode("in");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("Italiano");
        info.setLanguageCookie("it");
        info.setLanguageCode("it");
        languages.add(info);
        info = new LanguageInfo();
        info.setLanguageStr("Français");
        info.setLanguageCookie("fr");
        info.setLanguageCode("fr");
        languages.add(info);
    }

    /**
     * Maps a language code to its cookie value, for example "hi" to "hi-IN" and "in" to "id"; null
     * or any code not in the table gives "en-US".
     */
    @NonNull
    public static String getCookieLocale(@Nullable String language) {
        if (language == null) {
            return "en-US";
        }

        for (LanguageInfo localeInfo : languages) {
            if (localeInfo == null) {
                continue;
            }
            // The match is case-sensitive, unlike isSupportedLanguage, so "EN" counts as supported
            // there but still falls back to "en-US" here.
            if (language.equals(localeInfo.getLanguageCode())) {
                return localeInfo.getLanguageCookie();
            }
        }

        return "en-US";
    }

    public static List<LanguageInfo> getLanguages() {
        return languages;
    }

    @SuppressWarnings("deprecation")
    private static Context updateLocale(Context context, String localeCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, localeCode);
        } else {
            return updateLocaleLegacy(context, localeCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String localeCode) {
        Locale newLocale = new Locale(localeCode);
        // Changes the default Locale for the whole process, not just for the returned context.
        Locale.setDefault(newLocale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);

        // On N and later a new context carries the locale, and the caller must use the returned
        // value for it to apply.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateLocaleLegacy(Context context, String localeCode) {
        Locale newLocale = new Locale(localeCode);
        Locale.setDefault(newLocale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = newLocale;
        configuration.setLayoutDirection(newLocale);
        // Before N, the resources shared by the given context are updated in place, and that same
        // context is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Resolves the language through getCurrentLanguageCode and applies it to the given context.
     */
    public static Context wrapContext(Context context) {
        return updateLocale(context, getCurrentLanguageCode());
    }

    /**
     * Cached current language code; the empty string means nothing has been resolved yet, because
     * isSupportedLanguage rejects empty values.
     */
    private static volatile String currentLanguage = "";

    public static String getCurrentLanguageCode() {
        //Order of the current query language: 1. Globally set language 2. Selected by user 3. App default language 4. English
        if (isSupportedLanguage(currentLanguage)) {
            return currentLanguage;
        }

        String appSelectLanguage = AppPrefs.getInstance().getAppSelectedLanguage();
        if (isSupportedLanguage(appSelectLanguage)) {
            currentLanguage = appSelectLanguage;
            return currentLanguage;
        }

        String appDefaultLocale = LocaleUtils2.getCurrentLocale().getLanguage();
        if (isSupportedLanguage(appDefaultLocale)) {
            currentLanguage = appDefaultLocale;
            return currentLanguage;
        }

        currentLanguage = "en";
        return currentLanguage;
    }

    /**
     * Returns true only for a supported code that differs from the cached one; the comparison is
     * case-sensitive, so "EN" against a cached "en" counts as a change.
     */
    public static boolean isLanguageChanged(String language) {
        return isSupportedLanguage(language) && !language.equals(currentLanguage);
    }

    /**
     * An unsupported or empty code is ignored entirely, and neither the cache nor the
     * configuration changes.
     */
    public static void setLanguage(String language) {
        if (!isSupportedLanguage(language)) {
            return;
        } else {
            currentLanguage = language;
        }

        // Updates the resources of the application instance itself, which is separate from any
        // context already wrapped by wrapContext.
        Resources resources = BaseApplication.instance.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        config.setLocale(locale);
        resources.updateConfiguration(config, metrics);
    }

    /**
     * Case-insensitive check against the table; null and empty values are always rejected.
     */
    private static boolean isSupportedLanguage(String language) {
        if (TextUtils.isEmpty(language)) return false;

        for (LanguageInfo localeInfo : languages) {
            if (localeInfo == null) {
                continue;
            }
            if (language.equalsIgnoreCase(localeInfo.getLanguageCode())) {
                return true;
            }
        }

        return false;
    }
}
