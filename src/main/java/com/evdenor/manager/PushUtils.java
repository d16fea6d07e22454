package com.evdenor.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.evdenor.manager.iam.IamType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Utility helper class for EvdeNor SDK
 */
public final class PushUtils {

    /**
     * Reads stream into string
     *
     * @param is stream to be read
     * @return String read from the stream
     * @throws IOException
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();

        while ((line = reader.readLine()) != null) {
            response.append(line + '\n');
        }
        is.close();
        return response.toString();
    }

    /**
     * Builds a url query string from map
     *
     * @param data Map with name-value pairs
     * @return String formatted as key=value&key2=value2
     */
    @Nullable
    public static String buildQueryString(Map<String, ? extends Object> data, boolean includeNull) {
        if (data == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ? extends Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            // With includeNull false, null and empty values drop the whole pair; with it true they
            // are written as "key=" with an empty value.
            if (!includeNull && (value == null || TextUtils.isEmpty(value.toString()))) {
                continue;
            }


            // The separator goes in only before the second and later pairs, so the result never
            // starts or ends with "&".
            if (sb.length() > 0) {
                sb.append("&");
            }

            try {
                String s = "";
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    s = URLEncoder.encode(value.toString(), "UTF-8");
                }
                sb.append(String.format("%s=%s",
                        URLEncoder.encode(entry.getKey(), "UTF-8"),
                        s));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Logger2.verbose("PIOCU mTUQS  extra: " + sb.toString());
        return sb.toString();
    }

    @NonNull
    public static Map<String, Object> parseQueryString(String query) {
        Map<String, Object> paramMap = new HashMap<>();

        // iterate over the query's key-value pairs.
        for (String keyValuePairStr : query.split("&")) {
            int idx = keyValuePairStr.indexOf("=");
            if (idx < 0) {
                continue;
            }
            try {
                // get the key-value pair.
                String key = URLDecoder.decode(keyValuePairStr.substring(0, idx), "UTF-8");
                // A pair ending in "=" maps its key to null rather than an empty string; a pair
                // with no "=" is skipped above.
                String value =  (keyValuePairStr.endsWith("=")) ? null : URLDecoder.decode(keyValuePairStr.substring(idx + 1), "UTF-8");

                // add it to the list of parameters
                if (isNumeric(value)) {
                    Number n = parseNumber(value);
                    // When the locale parser rejects a string that passed isNumeric, the raw
                    // string is kept instead of dropping the key.
                    if (n != null) {
                        paramMap.put(key, n);
                    } else {
                        paramMap.put(key, value);
                    }
                } else if (isBooleanString(value)) {
                    paramMap.put(key, Boolean.parseBoolean(value));
                } else {
                    paramMap.put(key, value);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return paramMap;
    }

    private static boolean isDefaultLocaleRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    private static boolean isRtlLocale(Locale locale) {
        // Direction is judged from the first character of the locale's display name in the default
        // display locale, not from the locale's language code.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Returns true if string is numeric based on current locale.
     */
    private static boolean isNumeric(String value) {
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance();
        final char minusSign;
        // On API 22 and below in RTL locales the minus sign is taken as ASCII '-' instead of the
        // locale symbol.
        if (isDefaultLocaleRtl() && Build.VERSION.SDK_INT <= 22) {
            // RTL locales on older API levels fall back to the ASCII minus sign
            minusSign = '-';
        } else {
            minusSign = sym.getMinusSign();
        }

        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // The first character must be a digit or the minus sign, so "-5" passes while ".5" and
        // "+5" fail; a lone "-" also passes.
        if (!(Character.isDigit(value.charAt(0)) || value.charAt(0) == minusSign)) {
            return false;
        }

        boolean dotSeen = false;
        final char dot = sym.getDecimalSeparator();
        // The first character is skipped here, so a minus sign may appear only at the start and a
        // separator only after it.
        final char[] chars = value.substring(1).toCharArray();
        for (char aChar : chars) {
            if (Character.isDigit(aChar)) {
                continue;
            }

            // there can be only one separator char in a number
            if (aChar == dot && !dotSeen) {
                dotSeen = true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Used to parse numerics for locales that use comma as decimal separator (like Russian, French, etc)
     */
    @Nullable
    private static Number parseNumber(String numberStr) {
        try {
            // Uses the default locale, so "1,5" parses as 1.5 in comma-decimal locales; parse
            // stops at the first unparsable character and may return a Long or a Double.
            return NumberFormat.getInstance(Locale.getDefault()).parse(numberStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static boolean isBooleanString(String bool) {
        return !TextUtils.isEmpty(bool) && ("true".equalsIgnoreCase(bool) || "false".equalsIgnoreCase(bool));
    }

    public static boolean isPioSchemeValid(Context context, String scheme) {
        try {
            // Scheme must be "pio-" followed by a non-empty app id, e.g. "pio-abc" yields "abc"; a
            // null scheme lands in the NullPointerException handler and returns false.
            if (scheme.startsWith("pio-")) {
                int prefixLength = "pio-".length();
                if (scheme.length() <= prefixLength)
                    return false;

                int prefixIndex = scheme.indexOf("pio-");
                String schemeAppId = scheme.substring(prefixIndex + prefixLength);

                Logger2.verbose("CU schemeAppId: " + schemeAppId);

                // verify the app id is not empty and valid
                return !(TextUtils.isEmpty(schemeAppId) || !isAppIdMatching(context, schemeAppId));
            }
        } catch (NullPointerException npe) {
            Logger2.warn("CU Invalid scheme: " + scheme);
            Logger2.warn("CU " + npe.getMessage());
        }
        return false;
    }

    private static boolean isAppIdMatching(Context context, String appIdToMatch) {
        EvdeNorManager pioManager = EvdeNorManager.getInstance(context);

        String ccApiKey = pioManager.getApiKey();
        Logger2.verbose("CU apiKey present: " + !TextUtils.isEmpty(ccApiKey));

        // Falls back to the key from the bundled asset config when the manager has no API key yet.
        if (TextUtils.isEmpty(ccApiKey)) {
            Config2 config = Config2.INSTANCE;
            config.init(context);
            config.createEvdeNorConfigFromAssets(context);
            ccApiKey = config.getApiKey();
        }

        // Without an account token the key is reduced to its app id before comparing, so the match
        // is against the part before "_".
        if (TextUtils.isEmpty(pioManager.getAccountToken())) {
            ccApiKey = PushUtils.getAppIdFromApiKey(ccApiKey);
        }

        Logger2.verbose("CU appId: " + ccApiKey);

        if (TextUtils.isEmpty(appIdToMatch) || TextUtils.isEmpty(ccApiKey)) {
            return false;
        } else {
            // match the app id with config one
            return ccApiKey.equals(appIdToMatch);
        }
    }

    public static boolean isShowIamUri(Context context, Uri iamUri) {
        Logger2.verbose("CU iVAU: " + iamUri);
        if (iamUri == null) {
            return false;
        }

        String uriScheme = iamUri.getScheme();

        Logger2.verbose("CU scheme: " + uriScheme);

        if (isPioSchemeValid(context, uriScheme)) {
            Logger2.verbose("CU iSV");
            String uriString = iamUri.toString();

            String iamUriAuth = iamUri.getAuthority();

            Logger2.verbose("CU uri_auth: " + iamUriAuth);

            // pio-<app_id>://show_iam has to be present
            if (TextUtils.isEmpty(iamUriAuth) || !(iamUriAuth.equals("show_iam"))) {
                return false;
            }

            return !TextUtils.isEmpty(uriString);
        }

        return false;
    }

    public static String getAppIdFromApiKey(String apiKey) {
        String appId = null;
        // Only a key with exactly one "_" yields an app id, e.g. "abc_xyz" gives "abc"; any other
        // shape returns null.
        String[] apiKeySplitStr = apiKey.split("_");

        if (apiKeySplitStr.length == 2) {
            appId = apiKeySplitStr[0];
        }
        return appId;
    }

    public static Intent resolvePushService(Context context, Intent intent) {
        PackageManager primaryPm = context.getPackageManager();

        List<ResolveInfo> packInfos = primaryPm.queryIntentServices(intent,0);

        if(packInfos != null && packInfos.size() >= 1) {
            // Check if we should use GCM or ADM service
            for(ResolveInfo pck : packInfos) {
                ServiceInfo sInfo = pck.serviceInfo;
                String serviceName = sInfo.name;
                String packageName = sInfo.packageName;

                // The first resolved service from either of these two packages wins; services from
                // any other package are ignored.
                if(packageName != null && (packageName.equals("com.google.android.gms") || packageName.equals("com.amazon.device.messaging"))) {
                    //Create appropriate intent
                    ComponentName cname = new ComponentName(packageName, serviceName);
                    // The input intent is copied so the caller's intent keeps no explicit
                    // component.
                    Intent finalIntent = new Intent(intent);
                    finalIntent.setComponent(cname);
                    return finalIntent;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Converts dp units into screen pixels
     *
     * @param context Context for using to retrieve screen density
     * @param dp      dp units
     * @return Integer screen pixels
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 10 dp at density 1.5
        // gives 15 and 3 dp at 1.5 gives 5.
        return (int) ((double) ((float) dp * density) + 0.5D);
    }

    /**
     * Helper method to convert type String to {@link IamType}
     *
     * @param typeStr Type of the IAM
     * @return {@link IamType} if IAM type was supported or null if not
     */
    public static IamType parseIamType(String typeStr) {
        // Comparison ignores case; a null typeStr throws, and unknown types return null.
        if (typeStr.equalsIgnoreCase(IamType.ALERT.toString())) {
            return IamType.ALERT;
        } else if (typeStr.equalsIgnoreCase(IamType.FULLSCREEN.toString())) {
            return IamType.FULLSCREEN;
        } else if (typeStr.equalsIgnoreCase(IamType.BANNER.toString())) {
            return IamType.BANNER;
        }

        return null;
    }

    public static Date parseDate(String dateStr, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date result = sdf.parse(dateStr);
        Logger2.verbose("PIOCU gD dt: " + result.getTime());
        return result;
    }

    static String getCurrentDateString(final String format) {
        String ccDateStr = formatLocalDate(new Date(), format);
        Logger2.verbose("PIOCU gCDS dt: " + ccDateStr);
        return ccDateStr;
    }

    static String formatUtcDate(Date date, String format) {
        return formatDate(date, format, TimeZone.getTimeZone("UTC"));
    }

    static String formatLocalDate(Date date, String format) {
        return formatDate(date, format, TimeZone.getDefault());
    }

    private static String formatDate(final Date date, final String format, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(timeZone);
        String dateStr = sdf.format(date);
        Logger2.verbose("PIOCU gDAS dt: " + dateStr);
        return dateStr;
    }

    /**
     * Helper method to compare two date strings if they are formatted as default ISO8601 i.e. yyyy-MM-dd'T'HH:mm:ssZZZZZ
     *
     * @param firstDateStr  String with the date
     * @param secondDateStr String with the date
     * @return < 0 if firstDate is less than the secondDate, 0 if dates are equal, or above 0 if firstDate is greater than secondDate
     */
    @Nullable
    public static Integer compareDateStrings(String firstDateStr, String secondDateStr) {
        try {
            // The pattern's ZZZZZ accepts offsets such as "+05:30"; either unparsable string
            // yields null rather than a comparison.
            Date first = PushUtils.parseDate(firstDateStr, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            Date second = PushUtils.parseDate(secondDateStr, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

            return first.compareTo(second);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Helper method to compare two {@link Date} objects
     *
     * @param firstDate  {@link Date}
     * @param secondDate {@link Date}
     * @return < 0 if firstDate is less than the secondDate, 0 if dates are equal, or above 0 if firstDate is greater than secondDate
     */
    @Nullable
    public static Integer compareDates(Date firstDate, Date secondDate) {
        return firstDate.compareTo(secondDate);
    }

    /**
     * Helper method to dump the Intent into log
     *
     * @param intent Intent to be dumped
     */
    public static void dumpIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Logger2.verbose("PIOCU dI dumping intent...");
        Logger2.verbose("PIOCU dI Action: " + intent.getAction());
        Logger2.verbose("PIOCU dI Data: " + intent.getDataString());
        Logger2.verbose("PIOCU dI Type: " + intent.getType());
        Logger2.verbose("PIOCU dI Package: " + intent.getPackage());
        Logger2.verbose("PIOCU dI Scheme: " + intent.getScheme());
        Logger2.verbose("PIOCU dI --- ---");

        Set<String> cats = intent.getCategories();
        if (cats != null) {
            Iterator<String> iter = cats.iterator();
            Logger2.verbose("PIOCU dI dumping categories...");
            while (iter.hasNext()) {
                Logger2.verbose("PIOCU dI [ " + iter.next() + " ]");
            }
            Logger2.verbose("PIOCU dI --- ---");
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Iterator<String> iter = bundle.keySet().iterator();
            Logger2.verbose("PIOCU dI dumping extras...");

            while (iter.hasNext()) {
                String key = iter.next();
                Logger2.verbose("PIOCU dI [" + key + " = " + bundle.get(key) + "]");
            }
        }
    }

    /**
     * Helper method to dump map of parameters
     *
     * @param params Map of parameters
     */
    static <K, V> void dumpMap(Map<K, V> params) {
        if (params == null) {
            return;
        }

        Logger2.verbose("PIOCU dM dumping map...");

        for (Map.Entry<K, V> entry : params.entrySet()) {
            Logger2.verbose("PIOCU dM " + entry.getKey() + " : " + entry.getValue());
        }
    }

    static void dumpArray(Object[] array) {
        if (array == null) {
            return;
        }

        Logger2.verbose("PIOCU dA dumping array...");

        for (int i = 0; i < array.length; i++) {
            Logger2.verbose("PIOCU dA " + array[i]);
        }
    }

    /**
     * Helper method to check if the app has been granted the permission
     *
     * @param context    {@link android.content.Context}
     * @param permission Name of the permission to be checked
     * @return true if the permission was granted and false if not
     */
    static boolean checkPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Helper method to check if the app has been granted the permission
     *
     * @param context    {@link android.content.Context}
     * @param permission Name of the permission to be checked
     * @return true if the permission was granted and false if not
     */
    static boolean checkPermissionEnum(Context context, LocationPermission permission) {
        return checkPermission(context, permission.getName());
    }

    /**
     * Checks if the SDK is supported on current version of the OS
     *
     * @return always true
     */
    static boolean isSupported() {
        return true;
    }

    static boolean isGcmLibraryPresent() {
        try {
            Class<GoogleCloudMessaging> gcm = GoogleCloudMessaging.class;
            return true;
        } catch (Throwable th) {
            Logger2.debug("PIOCU hG GCM library not found: " + th.getMessage());
            return false;
        }
    }

    static void logLongString(String str) {
        // Splits into 1000-character chunks, so a 2500-character string logs as 1000, 1000 and
        // 500.
        for (int i = 0; i < str.length(); i = i + 1000) {
            Logger2.debug(str.substring(i, Math.min(str.length(), i + 1000)));
        }
    }

    @Nullable
    public static String optString(@Nullable JSONObject json, String key) {
        return optStringOrDefault(json, key, null);
    }

    static String optStringOrDefault(@Nullable JSONObject json, String key, String def) {
        // A missing or JSON-null key returns the default; any other value is returned as its
        // string form.
        return (json == null || json.isNull(key)) ? def : json.optString(key, null);
    }

    /**
     * Computes the difference between two dates in the desired format
     *
     * @param early     {@link Date}
     * @param recent    {@link Date}
     * @param valueType desired TimeUnit to get the result in
     * @return -1 if either date is null, result in the desired {@link TimeUnit} if not
     */
    static long timeDiff(Date early, Date recent, TimeUnit valueType) {
        if (early == null || recent == null) {
            return -1;
        }

        // A negative result means recent is before early, which cannot be told apart from the -1
        // null sentinel.
        long diffMs = recent.getTime() - early.getTime();
        return valueType.convert(diffMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Computes the back-off delay using exponential back-off function (capped) and random jitter
     *
     * @param retryCount Number of retries
     * @return Delay
     */
    static long computeBackoffDelay(int retryCount) {
        // Doubles per retry from a 100 ms base, so retry 0 gives 100, 3 gives 800 and 10 gives
        // 102400 before jitter.
        long delay = (long) Math.pow(2, retryCount) * 100L;
        // Jitter is a random fraction of the delay; the same random value also picks its sign
        double randomJitterScaleFactor = Math.random();
        int randomNumberWithinJitterRange = (int) Math.floor(delay * randomJitterScaleFactor);
        // The tenths digit of the random value decides the sign: even adds nothing back
        // (subtract), odd adds, so the delay ranges over roughly (0, 2 x delay).
        int signBit = (int) Math.floor((10 * randomJitterScaleFactor)) & 1;

        switch (signBit) {

            // If sign bit is 0, subtract the jitter from delay
            case 0:
                delay = (delay - randomNumberWithinJitterRange);
                break;

            // If sign bit is 1, add the jitter to delay
            case 1:
                delay = (delay + randomNumberWithinJitterRange);
                break;

            // We will never enter this case
            default:
                break;

        }

        // Handle the overflow by capping the delay to MAX long value
        // This will ensure that negative delay that resulted from the overflow is reset to MAX long value
        if (delay < 0) {
            delay = Long.MAX_VALUE;
        }

        // Ensure that the delay is within the valid range
        delay = Math.max(100, delay);
        // Has no effect after the earlier cap; the delay is already at most Long.MAX_VALUE.
        delay = Math.min(delay, Long.MAX_VALUE);

        return delay;
    }

    /**
     * Helper method to join a list of String with comma
     *
     * @param elements List of String to be joined
     * @return String with all string connected with comma
     */
    static String joinStrings(List<String> elements) {
        return joinWithSeparator(elements, ',');
    }

    static String joinWithSeparator(List<String> elements, char separator) {
        StringBuilder builder = new StringBuilder();

        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                builder.append(elements.get(i));
                if (i != elements.size() - 1) {
                    builder.append(separator);
                }
            }
        }

        return builder.toString();
    }

    static String getUriQueryParam(Uri uri, String key, Context context) {
        if (uri != null && PushUtils.isShowIamUri(context, uri)) {
            // Uses the still-encoded query so "&" and "=" inside values do not split pairs; a URI
            // without a query returns null.
            String encodedQuery = uri.getEncodedQuery();
            if (encodedQuery == null) {
                return null;
            }
            String[] queryParams = encodedQuery.split("&");
            String queryVal = null;

            try {
                for (String param : queryParams) {
                    int index = param.indexOf("=");
                    if (index < 0) {
                        continue;
                    }
                    String pKey = param.substring(0, index);
                    String pVal = Uri.decode(param.substring(index + 1));

                    // Keys match ignoring case, and when a key repeats the last occurrence wins.
                    if (!TextUtils.isEmpty(pKey) && key.equalsIgnoreCase(pKey)) {
                        queryVal = pVal;
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return queryVal;
        }

        return null;
    }

    public static void logRemoteMessage(RemoteMessage remoteMessage) {
        Logger2.verbose("PIOCU dMsg -- New Message --");

        Logger2.verbose("PIOCU dMsg ID: " + remoteMessage.getMessageId());
        Logger2.verbose("PIOCU dMsg Type: " + remoteMessage.getMessageType());
        Logger2.verbose("PIOCU dMsg From: " + remoteMessage.getFrom());
        Logger2.verbose("PIOCU dMsg To: " + remoteMessage.getTo());
        Logger2.verbose("PIOCU dMsg Collapse Key: " + remoteMessage.getCollapseKey());
        Logger2.verbose("PIOCU dMsg Sent time: " + remoteMessage.getSentTime());
        Logger2.verbose("PIOCU dMsg Priority: " + remoteMessage.getPriority());
        PushUtils.dumpMap(remoteMessage.getData());
        Logger2.verbose("PIOCU dMsg --- ---");
    }
}
