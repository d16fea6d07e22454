package club.daltelio.baselibrary.country;

import android.text.TextUtils;

import club.daltelio.baselibrary.utils.AppPrefs;

/**
 * The country the user shops in: its name and code, kept in the app preferences (code under
 * "country", name under "country_select").
 */
public class CountryHelper {

    /**
     * Saves {name, code}.
     */
    public static void saveCountry(String[] country) {
        if (country == null || country.length < 2) {
            return;
        }
        AppPrefs.getInstance().setCountrySelect(country[0]);
        AppPrefs.getInstance().setCountry(country[1]);
    }

    /**
     * {name, code} of the saved country, or an empty array when none has been saved.
     */
    public static String[] loadCountryInfo() {
        String code = AppPrefs.getInstance().getCountry();
        if (TextUtils.isEmpty(code)) {
            return new String[0];
        }
        return new String[]{AppPrefs.getInstance().getCountrySelect(), code};
    }

    /**
     * The saved country code, "" when none has been saved.
     */
    public static String getCountryCode() {
        return AppPrefs.getInstance().getCountry();
    }

    public static boolean isIndia() {
        return "in".equalsIgnoreCase(getCountryCode());
    }

    /**
     * True when {name, code} differs from the saved country.
     */
    public static boolean isCountryChanged(String[] country) {
        String[] saved = loadCountryInfo();
        if (saved.length < 2) {
            return true;
        }
        return !TextUtils.equals(saved[0], country[0]) || !saved[1].equalsIgnoreCase(country[1]);
    }
}
