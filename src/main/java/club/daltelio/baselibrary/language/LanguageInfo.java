package club.daltelio.baselibrary.language;

/**
 * A language the app offers: its display name, the value sent in the language cookie, and the
 * locale language code.
 */
public class LanguageInfo {

    private String languageStr;

    private String languageCookie;

    private String languageCode;

    public String getLanguageStr() {
        return languageStr;
    }

    public void setLanguageStr(String languageStr) {
        this.languageStr = languageStr;
    }

    public String getLanguageCookie() {
        return languageCookie;
    }

    public void setLanguageCookie(String languageCookie) {
        this.languageCookie = languageCookie;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
