package club.daltelio.baselibrary.country;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The country list for the country picker: every served country, the saved one marked current.
 */
public class CountryRepository {

    private static final CountryRepository INSTANCE = new CountryRepository();

    public static CountryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Countries whose name contains the keyword (ignoring case); all of them for an empty keyword.
     */
    public List<CountryCode> filterCountries(String keyword) {
        String current = CountryHelper.getCountryCode();
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<CountryCode> result = new ArrayList<>();
        for (CountryCode country : DOMForXml.getInstance().getFullCountryList()) {
            String name = country.getName() == null ? "" : country.getName();
            if (TextUtils.isEmpty(key) || name.toLowerCase(Locale.ROOT).contains(key)) {
                result.add(new CountryCode(country.getName(), country.getCode(),
                        country.getCode() != null && country.getCode().equalsIgnoreCase(current)));
            }
        }
        return result;
    }
}
