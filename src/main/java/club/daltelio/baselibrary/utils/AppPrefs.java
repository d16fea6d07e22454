/*
 * Stores the app's settings, flags and cached server responses as named entries in the one
 * SharedPreferences file that SpHelper.getItemPrefs opens. Each setter writes one key through
 * SpHelper's apply-based put methods. Each getter reads the key back with a default for a missing
 * key, mostly an empty string, false or 0, with a few true, fixed-text or caller-supplied
 * fallbacks noted below. The object holds nothing but constant key names, so every read goes
 * through SharedPreferences and sees a value as soon as the matching setter returns. Maps such as
 * the avatar map are kept as JSON text and rebuilt on each read.
 */
package club.daltelio.baselibrary.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;

import club.daltelio.baselibrary.log.XlogManager;

import com.crashlytics.android.Crashlytics;

public class AppPrefs {
    /**
     * Created once when the class loads and shared; it holds only the key constants below.
     */
    private static AppPrefs instance = new AppPrefs();
    /**
     * Key strings are the names stored on disk; changing one leaves values already saved under the
     * old name unreadable to the matching getter, which then returns its default.
     */
    private final String firstInstallKey = "is_first_install";
    private final String firstSplashKey = "is_first_splash";
    private final String fcmEndpointArnKey = "fcm_ndpointArn";
    private final String contentNewKey = "content_new";
    private final String hotSearchKey = "hot_search";
    private final String countryKey = "country";
    private final String parseUrlKey = "parseUrl";
    private final String countrySelectKey = "country_select";
    private final String searchHistoryKey = "SearchHistory";
    private final String selectGenderKey = "select_gender";
    private final String updateGenderKey = "is_update_gender";

    private final String enableWebCacheKey = "enable_web_cache";
    private final String webCacheKey = "web_cache";
    private final String webVersionCacheKey = "web__versioncache";
    private final String changeHostKey = "change_host";
    private final String referrersKey = "referrers";
    private final String adjustAdsReferrerKey = "adjust_ads_referrer";
    private final String userInfoKey = "user_info";
    private final String rnNativeEnvironmentKey = "rn_native_environment";
    private final String rnStagingVersionKey = "rn_staging_version";
    private final String adsReferrerKey = "is_ads_referrer";
    private final String appSelectedLanguageKey = "app_selected_language";
    private final String cartCountKey = "cart_count";
    private final String cookieStorageKey = "cookie_storage";
    private final String startSetupListContentKey = "start_setup_list_content";
    private final String cartStatusKey = "cart_status";
    private final String showAdsItemIndexKey = "show_ads_item_index";
    private final String splashAdsLocalResponseKey = "splash_ads_local_response";
    private final String categoryLocalResponseKey = "category_local_response";
    private final String abTestDataKey = "ab_test_data";
    private final String debugSwitchKey = "debug_swich";
    private final String accountCenterDataKey = "account_center_data";
    private final String systemConfigKey = "system_config";
    private final String supportPhoneCountriesKey = "support_phone_countries";
    private final String newProductKey = "new_product";
    private final String debugStateKey = "debug_state";
    private final String cflogStateKey = "cflog_state";
    private final String cflogHostKey = "cflog_host";
    private final String needUpdateIpCountryKey = "need_update_ip_country";
    private final String userAvatarsKey = "user_avatars";
    private final String pushMsgIdKey = "push_msg_id";
    private final String trackHostKey = "track_host";
    private final String s3HostKey = "s3_host";
    private final String ipCountryCodeKey = "ip_country_code";
    private final String showLanguageGuideKey = "show_language_guide";
    private final String needShowLanguageGuideVersionKey = "need_show_language_guide_version";
    private final String eventsKey = "events";
    private final String countryCodeKey = "country_code";

    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * Resolved on every call instead of being cached, so the store is opened the first time any
     * accessor runs, and BaseApplication.instance must be set by then.
     */
    private SpHelper getPrefs() {
        return SpHelper.getItemPrefs();
    }

    /**
     * 设置是否第一次安装
     */
    public void setFirstInstall(boolean isFirstInstall) {
        getPrefs().putBoolean2(firstInstallKey, isFirstInstall);
    }

    /**
     * 获取是否第一次安装，默认true
     */
    public boolean isFirstInstall() {
        // Returns true until setFirstInstall(false) has been stored, including on a fresh install
        // with no key.
        return getPrefs().getBoolean(firstInstallKey, true);
    }

    public void setFcmEndpointArn(String endpointArn) {
        getPrefs().putString2(fcmEndpointArnKey, endpointArn);
    }

    public String getFcmEndpointArn() {
        return getPrefs().getStringOrEmpty(fcmEndpointArnKey);
    }

    public void setRnNativeEnvironment(String host) {
        getPrefs().putString2(rnNativeEnvironmentKey, host);
    }

    public void setRnStagingVersion(String staging) {
        getPrefs().putString2(rnStagingVersionKey, staging);
    }

    public String getRnStagingVersion() {
        // Empty-string default, unlike getRnNativeEnvironment, which substitutes a name.
        return getPrefs().getString(rnStagingVersionKey, "");
    }

    /**
     * Checks only that the key exists: a stored empty string reports true here while
     * getRnNativeEnvironment still falls back to Production.
     */
    public boolean hasRnNativeEnvironment() {
        return getPrefs().contains(rnNativeEnvironmentKey);
    }

    public String getRnNativeEnvironment() {
        String env = getPrefs().getString(rnNativeEnvironmentKey, "");

        // A missing key and a stored empty string both map to Production, so the result is never
        // empty or null.
        if (TextUtils.isEmpty(env)) {
            env = "Production";
        }

        return env;
    }

    public void setCountry(String countryCode) {
        getPrefs().putString2(countryKey, countryCode);
    }

    public String getCountry() {
        return getPrefs().getStringOrEmpty(countryKey);
    }

    /**
     * The comma-separated codes of all countries the app serves, as the server last sent them.
     */
    public void setCountryCode(String countryCodes) {
        getPrefs().putString2(countryCodeKey, countryCodes);
    }

    /**
     * Returns the whole comma-separated list as stored; splitting it is left to the caller.
     */
    public String getCountryCode() {
        return getPrefs().getStringOrEmpty(countryCodeKey);
    }

    public void setIpCountryCode(String countryCode) {
        getPrefs().putString2(ipCountryCodeKey, countryCode);
    }

    public void setEvents(String events) {
        getPrefs().putString2(eventsKey, events);
    }

    public String getEvents() {
        return getPrefs().getStringOrEmpty(eventsKey);
    }

    public String getIpCountryCode() {
        return getPrefs().getStringOrEmpty(ipCountryCodeKey);
    }

    public void setParseUrl(String url) {
        getPrefs().putString2(parseUrlKey, url);
    }

    public void setCountrySelect(String country) {
        getPrefs().putString2(countrySelectKey, country);
    }

    public String getCountrySelect() {
        return getPrefs().getStringOrEmpty(countrySelectKey);
    }

    public void setSelectGender(String gender) {
        getPrefs().putString2(selectGenderKey, gender);
    }

    public String getSelectGender() {
        return getPrefs().getStringOrEmpty(selectGenderKey);
    }

    public void setUpdateGender(boolean update) {
        getPrefs().putBoolean2(updateGenderKey, update);
    }

    public boolean isUpdateGender() {
        return getPrefs().getBoolean(updateGenderKey, false);
    }

    public void setWebCacheEnabled(boolean enable) {
        getPrefs().putBoolean2(enableWebCacheKey, enable);
    }

    public boolean isWebCacheEnabled() {
        return getPrefs().getBoolean(enableWebCacheKey, false);
    }

    public void setChangeHost(String toUrl) {
        getPrefs().putString2(changeHostKey, toUrl);
    }

    /**
     * The caller passes its built-in host as the default and gets it back until setChangeHost
     * stores an override; a null override removes the key, since SharedPreferences treats
     * putString with null as a removal, which restores the caller's default.
     */
    public String getChangeHost(String host) {
        return getPrefs().getString(changeHostKey, host);
    }

    public void setReferrers(String referrers) {
        getPrefs().putString2(referrersKey, referrers);
    }

    public String getReferrers() {
        return getPrefs().getStringOrEmpty(referrersKey);
    }

    // ADJUST referrer
    public void setAdjustAdsReferrer(String adjust_ads_referrer) {
        getPrefs().putString2(adjustAdsReferrerKey, adjust_ads_referrer);
    }

    public String getAdjustAdsReferrer() {
        return getPrefs().getStringOrEmpty(adjustAdsReferrerKey);
    }

    public void setAppSelectedLanguage(String language) {
        getPrefs().putString2(appSelectedLanguageKey, language);
    }

    public String getAppSelectedLanguage() {
        return getPrefs().getStringOrEmpty(appSelectedLanguageKey);
    }

    public void setCookieStorage(String cookies) {
        getPrefs().putString2(cookieStorageKey, cookies);
    }

    public String getCookieStorage() {
        return getPrefs().getStringOrEmpty(cookieStorageKey);
    }

    public void setCartStatus(boolean status) {
        getPrefs().putBoolean2(cartStatusKey, status);
    }

    public boolean getCartStatus() {
        return getPrefs().getBoolean(cartStatusKey, false);
    }

    public void setShowAdsItemIndex(int index) {
        getPrefs().putInt2(showAdsItemIndexKey, index);
    }

    public int getShowAdsItemIndex() {
        return getPrefs().getInt(showAdsItemIndexKey, 0);
    }

    public void setSplashAdsLocalResponse(String response) {
        getPrefs().putString2(splashAdsLocalResponseKey, response);
    }

    public String getSplashAdsLocalResponse() {
        return getPrefs().getStringOrEmpty(splashAdsLocalResponseKey);
    }

    public String getPushMsgIds() {
        // Defaults to the empty JSON array text [] rather than an empty string, so callers get
        // valid array text even before the first setPushMsgId.
        return getPrefs().getString(pushMsgIdKey, "[]");
    }

    public void setPushMsgId(String msgIds) {
        getPrefs().putString2(pushMsgIdKey, msgIds);
    }

    public void setStatDurationConfig(long duration) {
        // Uses a literal key that must match the one in getStatDurationConfig; the same holds for
        // the stat length pair below.
        getPrefs().putLong2("stat_duration_config", duration);
    }

    public Long getStatDurationConfig() {
        try {
            // SharedPreferences throws ClassCastException when the key holds a value of another
            // type; that failure is logged to XlogManager and Crashlytics and reported as 0.
            return getPrefs().getLong("stat_duration_config", 0L);
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("pref_get", e.getMessage());
            Crashlytics.logException(e);
            return 0L;
        }
    }

    public void setStatLengthConfig(int length) {
        getPrefs().putInt2("stat_length_config", length);
    }

    public int getStatLengthConfig() {
        return getPrefs().getInt("stat_length_config", 0);
    }

    public void setUserInfo(String userInfo) {
        getPrefs().putString2(userInfoKey, userInfo);
    }

    public String getUserInfo() {
        return getPrefs().getStringOrEmpty(userInfoKey);
    }

    public Boolean getNeedUpdateIpCountry() {
        return getPrefs().getBoolean(needUpdateIpCountryKey, false);
    }

    /**
     * Takes a boxed Boolean that is unboxed for putBoolean2, so a null argument throws
     * NullPointerException; setNewProduct behaves the same way.
     */
    public void setNeedUpdateIpCountry(Boolean need) {
        getPrefs().putBoolean2(needUpdateIpCountryKey, need);
    }

    /**
     * 是否是新的注册用户，默认情况下返回true
     */
    public boolean isNewCustomer() {
        // The flag is stored as text: a missing key reads as yes, so new installs count as new
        // customers, and any stored value other than exactly yes counts as not new.
        String isNewCustomer = getPrefs().getString("isNewCus", "yes");
        return isNewCustomer.equals("yes");
    }

    /**
     * The only writer of the isNewCus key in this class; once it runs, isNewCustomer returns false
     * for good because nothing here writes yes back.
     */
    public void markNotNewCustomer() {
        getPrefs().putString2("isNewCus", "no");
    }

    public void setAbTestData(String abTestData) {
        getPrefs().putString2(abTestDataKey, abTestData);
    }

    public void setNewProduct(Boolean isNew) {
        getPrefs().putBoolean2(newProductKey, isNew);
    }

    public Boolean getNewProduct() {
        return getPrefs().getBoolean(newProductKey, false);
    }

    @Nullable
    public String getAbTestData() {
        // Reads the same item store as getPrefs; the result is empty text, not null, when nothing
        // is stored.
        return SpHelper.getItemPrefs().getStringOrEmpty(abTestDataKey);
    }

    public void setSystemConfig(String systemConfig) {
        getPrefs().putString2(systemConfigKey, systemConfig);
    }

    public String getSystemConfig() {
        return SpHelper.getItemPrefs().getStringOrEmpty(systemConfigKey);
    }

    public String getSupportPhoneCountries() {
        return SpHelper.getItemPrefs().getStringOrEmpty(supportPhoneCountriesKey);
    }

    public void setSupportPhoneCountries(String states) {
        getPrefs().putString2(supportPhoneCountriesKey, states);
    }

    public boolean isDebugState() {
        return SpHelper.getItemPrefs().getBoolean(debugStateKey, false);
    }

    public void setDebugState(boolean debugState) {
        getPrefs().putBoolean2(debugStateKey, debugState);
    }

    public boolean isCflogState() {
        return SpHelper.getItemPrefs().getBoolean(cflogStateKey, false);
    }

    public void setCflogState(boolean cflogState) {
        getPrefs().putBoolean2(cflogStateKey, cflogState);
    }

    @NonNull
    public ArrayMap<String, String> getUserAvatars() {
        // Missing or empty text skips parsing, and a parse failure is logged, so either case ends
        // in a fresh empty map, never null.
        String userAvatars = getPrefs().getStringOrEmpty(userAvatarsKey);
        ArrayMap<String, String> avatarsMap = null;
        if (!TextUtils.isEmpty(userAvatars)) {
            try {
                // The anonymous TypeToken subclass keeps the ArrayMap<String, String> type
                // arguments at runtime so the parser builds that map type.
                avatarsMap = JsonUtils.getInstance().fromJson(userAvatars, new com.google.gson.reflect.TypeToken<ArrayMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                XlogManager.INSTANCE.logInfo("pref_get", e.getMessage());
                com.blankj.utilcode.util.LogUtils.e(e);
            }
        }

        return avatarsMap == null ? new ArrayMap<>() : avatarsMap;
    }

    public void addUserAvatar(String avatar, String url) {
        ArrayMap<String, String> avatarsMap = getUserAvatars();
        // Caps the map at 10 entries by dropping index 0 before the insert. ArrayMap keeps entries
        // ordered by key hash, so index 0 is the entry with the lowest key hash, not the first one
        // added. When the avatar key is already present among 10 entries, one entry is still
        // dropped and the key is overwritten, leaving 9 unless the dropped entry was that same
        // key.
        if (avatarsMap.size() >= 10) {
            avatarsMap.removeAt(0);
        }
        avatarsMap.put(avatar, url);
        // Serializes the full map back under one key; there is no per-avatar entry.
        getPrefs().putString2(userAvatarsKey, JsonUtils.getInstance().toJson(avatarsMap));
    }

    public String getFirstInstallAndroidId() {
        // Reads a literal key shared with setFirstInstallAndroidId; empty until that setter runs.
        return SpHelper.getItemPrefs().getStringOrEmpty("first_install_android_id");
    }

    public void setFirstInstallAndroidId(String androidId) {
        getPrefs().putString2("first_install_android_id", androidId);
    }

    public String getSearchHintWordData() {
        return getPrefs().getStringOrEmpty("searchHintWordData");
    }

    public void setCartFreeGiftStatus(boolean status) {
        getPrefs().putBoolean2("cart_free_gift_status", status);
    }

    public Boolean getCartFreeGiftStatus() {
        return getPrefs().getBoolean("cart_free_gift_status", false);
    }

    public boolean isLanguageGuideShown() {
        return getPrefs().getBoolean(showLanguageGuideKey, false);
    }

    /**
     * One-way flag: no method here sets it back to false.
     */
    public void markLanguageGuideShown() {
        getPrefs().putBoolean2(showLanguageGuideKey, true);
    }

    public boolean isRnUpdateNeedPatch() {
        // Defaults to true, as do isNeedShowLanguageGuideVersion and isFirstInstall, so these read
        // as set until false is explicitly stored.
        return getPrefs().getBoolean("rn_update_need_patch", true);
    }

    public void setRnUpdateNeedPatch(boolean should) {
        getPrefs().putBoolean2("rn_update_need_patch", should);
    }

    public void setNeedShowLanguageGuideVersion(boolean b) {
        getPrefs().putBoolean2(needShowLanguageGuideVersionKey, b);
    }

    public boolean isNeedShowLanguageGuideVersion() {
        return getPrefs().getBoolean(needShowLanguageGuideVersionKey, true);
    }

    public void setTrackHost(String toUrl) {
        getPrefs().putString2(trackHostKey, toUrl);
    }

    public String getTrackHost(String host) {
        return getPrefs().getString(trackHostKey, host);
    }

    public void setS3Host(String toUrl) {
        getPrefs().putString2(s3HostKey, toUrl);
    }

    /**
     * The S3 endpoint that publish photos are uploaded to; the caller's host is returned when no
     * override has been stored.
     */
    public String getS3Host(String host) {
        return getPrefs().getString(s3HostKey, host);
    }

    public String getCflogHost() {
        // Falls back to a fixed logging host when setCflogHost hasn't stored one, unlike
        // getTrackHost and getS3Host, whose fallback comes from the caller.
        return SpHelper.getItemPrefs().getString(cflogHostKey, "http://log.vendor.example/");
    }

    public void setCflogHost(String host) {
        getPrefs().putString2(cflogHostKey, host);
    }
}
