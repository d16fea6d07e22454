// Stands in for the account service: the node-api GraphQL "users" endpoint (checkAccount, sendCode, login,
// signUp, captcha, reset, resetPassword, logout) and the client config keys the login screens read. It holds
// accounts, sent codes, captchas, reset tokens and sessions in memory: a password is checked, a code sent is
// the code verified.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

public final class LoginArea implements BackendServer.Area {

    static final int NOT_REGISTERED = 10600076;
    static final int ALREADY_REGISTERED = 10600052;
    static final int EMAIL_TAKEN = 10600082;
    static final int WRONG_PASSWORD = 10600027;
    static final int CAPTCHA_REQUIRED = 10600058;
    static final int WRONG_CAPTCHA = 10600059;
    static final int WRONG_CODE = 10600031;
    static final int BAD_PASSWORD = 10600090;
    static final int BAD_TOKEN = 10600091;
    static final int THIRD_PARTY_FAILED = 10600040;
    /** Wrong passwords in a row after which a login must carry a captcha. */
    static final int FAILURES_BEFORE_CAPTCHA = 3;
    static final int NEXT_SEND_SECOND = 60;
    static final String PASSWORD_RULE = "^\\S{6,20}$";
    static final String EMAIL_RULE = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    public static final class Account {
        public String uid, email, phoneCode, phoneNum, password, facebookUid, googleUid, nickname;
        int failures;

        String phone() {
            return phoneNum == null ? null : phoneCode + phoneNum;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Account> resetTokens = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String[]> facebookTokens = new HashMap<>();
    private final Map<String, String[]> googleTokens = new HashMap<>();
    /** Each code sent, as "sms:", "voice:" or "email:" and the account. */
    public final List<String> sent = new ArrayList<>();
    private String lastCaptchaCode;
    private int nextUid = 100001;
    /** While set, resetPassword answers 503 and changes nothing. */
    public volatile boolean resetPasswordDown;

    @Override
    public void reset() {
        accounts.clear();
        codes.clear();
        captchas.clear();
        resetTokens.clear();
        sessions.clear();
        facebookTokens.clear();
        googleTokens.clear();
        sent.clear();
        lastCaptchaCode = null;
        resetPasswordDown = false;
    }

    // ---- state the tests set up, as the real service would hold it ----

    public Account addEmailUser(String email, String password) {
        Account account = newAccount();
        account.email = email;
        account.password = password;
        return account;
    }

    public Account addPhoneUser(String phoneCode, String phoneNum, String password) {
        Account account = newAccount();
        account.phoneCode = phoneCode;
        account.phoneNum = phoneNum;
        account.password = password;
        return account;
    }

    /** A token Facebook issued to its user fbUid (the real service asks Facebook whose token it is). */
    public void facebookToken(String token, String fbUid, String email) {
        facebookTokens.put(token, new String[]{fbUid, email});
    }

    /** An ID token Google issued to its user googleUid. */
    public void googleToken(String idToken, String googleUid, String email) {
        googleTokens.put(idToken, new String[]{googleUid, email});
    }

    /** The account with this email, phone (calling code and number) or third-party uid, else null. */
    public Account account(String key) {
        for (Account account : accounts) {
            if (key.equals(account.email) || key.equals(account.phone())
                    || key.equals(account.facebookUid) || key.equals(account.googleUid)) {
                return account;
            }
        }
        return null;
    }

    /** The code last sent to this phone (calling code and number) or email, as its owner reads it. */
    public String lastCode(String to) {
        return codes.get(to);
    }

    /** The text the last captcha image shows. */
    public String lastCaptchaCode() {
        return lastCaptchaCode;
    }

    public boolean hasSession(String authorization) {
        return sessions.containsKey(authorization);
    }

    // ---- requests ----

    @Override
    public MockResponse handle(Request request) {
        if (request.path.equals("/gw/cf-client-config/v1/clientConfig")) {
            return config(request);
        }
        if (!request.path.equals("/node-api/v1/app") || request.json() == null || !request.json().has("query")) {
            return null;
        }
        String query = request.json().get("query").getAsString().trim();
        if (!query.startsWith("{users")) {
            return null;
        }
        Query q = Query.parse(query.substring("{users".length()));
        switch (q.name) {
            case "checkAccount":
                return checkAccount(q);
            case "sendCode":
                return sendCode(q);
            case "login":
                return login(q);
            case "signUp":
                return signUp(q);
            case "captcha":
                return captcha();
            case "reset":
                return reset(q);
            case "resetPassword":
                return resetPassword(q);
            case "logout":
                return logout(request);
            default:
                return null;
        }
    }

    private MockResponse config(Request request) {
        String names = request.query("configNames");
        if (names == null) {
            return null;
        }
        JsonObject body = new JsonObject();
        for (String name : names.split(",")) {
            switch (name.trim()) {
                case "emailRegx":
                    body.addProperty("emailRegx", EMAIL_RULE);
                    break;
                case "pwdRegx":
                    body.addProperty("pwdRegx", PASSWORD_RULE);
                    break;
                case "supportUrl":
                    body.addProperty("supportUrl", request.url.resolve("/pages/support").toString());
                    break;
                case "voicePrompt":
                    body.addProperty("voicePrompt", "We will call you and read out your verification code.");
                    break;
                case "allCountriesInfo":
                    body.add("allCountriesInfo", gson.toJsonTree(Arrays.asList(
                            country("IN", "91", 10, true), country("AE", "971", 9, false))));
                    break;
                default:
                    return null; // another area's config
            }
        }
        return answer(200, "success", body);
    }

    private static Map<String, Object> country(String code, String phoneCode, int length, boolean voice) {
        Map<String, Object> country = new LinkedHashMap<>();
        country.put("countryCode", code);
        country.put("phoneLogin", true);
        country.put("emailLogin", true);
        country.put("phoneSignup", true);
        country.put("emailSignup", true);
        country.put("phoneCode", phoneCode);
        country.put("phoneLength", length);
        country.put("voiceCode", voice);
        country.put("registerDefault", 1);
        return country;
    }

    /** accountType 1 phone, 2 email; bizType 1 sign-up (the account must be new), 2 login (it must exist). */
    private MockResponse checkAccount(Query q) {
        boolean exists = find(q.arg("accountType").equals("1") ? q.arg("phoneCode") + q.arg("phoneNum") : q.arg("emailAddr")) != null;
        if (q.arg("bizType").equals("1") && exists) {
            return answer(ALREADY_REGISTERED, "This account is already registered, please log in.", null);
        }
        if (q.arg("bizType").equals("2") && !exists) {
            return answer(NOT_REGISTERED, "This account is not registered.", null);
        }
        return users("checkAccount", map("checked", true));
    }

    /** sendType 1 register, 2 login or reset (the account must exist); sendMethod 1 SMS, 2 voice. */
    private MockResponse sendCode(Query q) {
        boolean phone = q.arg("phoneNum") != null;
        String to = phone ? q.arg("phoneCode") + q.arg("phoneNum") : q.arg("email");
        if ("2".equals(q.arg("sendType")) && find(to) == null) {
            return answer(NOT_REGISTERED, "This account is not registered.", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        sent.add((phone ? ("2".equals(q.arg("sendMethod")) ? "voice:" : "sms:") : "email:") + to);
        return users("sendCode", map("freezeSecond", 0, "nextSendSecond", NEXT_SEND_SECOND));
    }

    /** A code is good once: it is the last one sent to that phone or email. */
    private boolean takeCode(String to, String code) {
        if (to == null || code == null || !code.equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    /** loginType 1 phone and code, 2 phone and password, 3 email and password, 4 Facebook, 5 Google. */
    private MockResponse login(Query q) {
        String type = q.arg("loginType");
        if (type.equals("4") || type.equals("5")) {
            String[] owner = (type.equals("4") ? facebookTokens : googleTokens).get(q.arg("thirdAccessToken"));
            if (owner == null) {
                return answer(THIRD_PARTY_FAILED, "Third-party authorization failed, please try again.", null);
            }
            Account account = find(owner[0]);
            if (account == null) {
                account = newAccount();
                account.email = owner[1];
            }
            if (type.equals("4")) {
                account.facebookUid = owner[0];
            } else {
                account.googleUid = owner[0];
            }
            return loggedIn("login", account, null);
        }
        String to = type.equals("3") ? q.arg("emailAddr") : q.arg("phoneCode") + q.arg("phoneNum");
        Account account = find(to);
        if (account == null) {
            return answer(NOT_REGISTERED, "This account is not registered.", null);
        }
        if (type.equals("1")) {
            if (!takeCode(to, q.arg("verifyCode"))) {
                return answer(WRONG_CODE, "The verification code is incorrect.", null);
            }
            return loggedIn("login", account, null);
        }
        if (account.failures >= FAILURES_BEFORE_CAPTCHA) {
            String key = q.arg("captchaKey");
            if (key == null || q.arg("captchaCode") == null) {
                return answer(CAPTCHA_REQUIRED, "Please enter the characters in the picture.", null);
            }
            String expected = captchas.remove(key);
            if (expected == null || !expected.equalsIgnoreCase(q.arg("captchaCode"))) {
                return answer(WRONG_CAPTCHA, "The picture code is incorrect.", null);
            }
        }
        if (account.password == null || !account.password.equals(q.arg("password"))) {
            account.failures++;
            return answer(WRONG_PASSWORD, "Incorrect account or password.", null);
        }
        account.failures = 0;
        return loggedIn("login", account, null);
    }

    /** signupType 1 phone, 2 email (with its password); the code sent to that phone or email signs it up. */
    private MockResponse signUp(Query q) {
        boolean phone = "1".equals(q.arg("signupType"));
        String to = phone ? q.arg("phoneCode") + q.arg("phoneNum") : q.arg("emailAddr");
        if (!takeCode(to, q.arg("verifyCode"))) {
            return answer(WRONG_CODE, "The verification code is incorrect.", null);
        }
        Account account = find(to);
        if (account != null) {
            if (!phone) {
                return answer(EMAIL_TAKEN, "This email is already registered.", null);
            }
            return loggedIn("signUp", account, true);
        }
        if (!phone && (q.arg("password") == null || !q.arg("password").matches(PASSWORD_RULE))) {
            return answer(BAD_PASSWORD, "The password must be 6 to 20 characters without spaces.", null);
        }
        account = newAccount();
        if (phone) {
            account.phoneCode = q.arg("phoneCode");
            account.phoneNum = q.arg("phoneNum");
        } else {
            account.email = to;
            account.password = q.arg("password");
        }
        return loggedIn("signUp", account, false);
    }

    private MockResponse captcha() {
        String key = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(key, code);
        lastCaptchaCode = code;
        return users("captcha", map("rawImage", drawDigits(code), "expireSec", 300, "key", key));
    }

    /** resetPasswordType 1 phone, 2 email: the code sent there gives a token for resetPassword. */
    private MockResponse reset(Query q) {
        String to = "1".equals(q.arg("resetPasswordType")) ? q.arg("phoneCode") + q.arg("phoneNum") : q.arg("email");
        Account account = find(to);
        if (account == null) {
            return answer(NOT_REGISTERED, "This account is not registered.", null);
        }
        if (!takeCode(to, q.arg("verifyCode"))) {
            return answer(WRONG_CODE, "The verification code is incorrect.", null);
        }
        String token = UUID.randomUUID().toString();
        resetTokens.put(token, account);
        return users("reset", map("resetToken", token, "expireTime", System.currentTimeMillis() + 1800000L));
    }

    private MockResponse resetPassword(Query q) {
        if (resetPasswordDown) {
            return new MockResponse().setResponseCode(503);
        }
        Account account = resetTokens.get(q.arg("resetToken"));
        if (account == null) {
            return answer(BAD_TOKEN, "The reset link has expired, please try again.", null);
        }
        String password = q.arg("password");
        if (password == null || !password.matches(PASSWORD_RULE)) {
            return answer(BAD_PASSWORD, "The password must be 6 to 20 characters without spaces.", null);
        }
        resetTokens.remove(q.arg("resetToken"));
        account.password = password;
        account.failures = 0;
        return loggedIn("resetPassword", account, null);
    }

    private MockResponse logout(Request request) {
        if (sessions.remove(request.header("Authorization")) == null) {
            return null; // a session this area did not issue: another area's stand-in (WebArea) ends it
        }
        return users("logout", map("userProfileDTO", null));
    }

    // ---- helpers ----

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        accounts.add(account);
        return account;
    }

    private Account find(String key) {
        return key == null ? null : account(key);
    }

    /** A new session for the account; its token comes back as the profile's authorization. */
    private MockResponse loggedIn(String operation, Account account, Boolean fromExistUser) {
        String authorization = "auth-" + UUID.randomUUID();
        sessions.put(authorization, account);
        Map<String, Object> profile = map("uid", account.uid,
                "showAccount", account.email != null ? account.email : account.phone(),
                "loginEmail", account.email, "loginPhone", account.phone(), "phoneAreaCode", account.phoneCode,
                "facebookUid", account.facebookUid, "googleUid", account.googleUid,
                "nickname", account.nickname, "guest", false, "authorization", authorization);
        Map<String, Object> result = map("userProfileDTO", profile, "transCode", 0);
        if (fromExistUser != null) {
            result.put("fromExistUser", fromExistUser);
        }
        return users(operation, result);
    }

    private MockResponse users(String operation, Object result) {
        return answer(0, "success", map("users", map(operation, result)));
    }

    private MockResponse answer(int code, String message, Object body) {
        Map<String, Object> envelope = map("code", code, "message", message, "body", body);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(envelope));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A PNG of the code's digits drawn as seven-segment figures, Base64 encoded as the app decodes it. */
    private static String drawDigits(String code) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage image = new BufferedImage(20 * code.length() + 4, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int on = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((on & (1 << s)) != 0) {
                    g.fillRect(4 + 20 * i + rects[s][0], 2 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** One GraphQL field of the users query: its name and its arguments (strings unescaped, null as null). */
    static final class Query {
        String name;
        final Map<String, String> args = new HashMap<>();

        String arg(String key) {
            return args.get(key);
        }

        static Query parse(String text) {
            Query q = new Query();
            int i = text.indexOf('{') + 1;
            while (Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            int start = i;
            while (Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }
            q.name = text.substring(start, i);
            while (Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (text.charAt(i) != '(') {
                return q;
            }
            i++;
            while (true) {
                while (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ',') {
                    i++;
                }
                if (text.charAt(i) == ')') {
                    return q;
                }
                int keyStart = i;
                while (text.charAt(i) != ':') {
                    i++;
                }
                String key = text.substring(keyStart, i).trim();
                i++;
                while (Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                StringBuilder value = new StringBuilder();
                if (text.charAt(i) == '"') {
                    for (i++; text.charAt(i) != '"'; i++) {
                        char c = text.charAt(i);
                        if (c == '\\') {
                            c = text.charAt(++i);
                            c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                        }
                        value.append(c);
                    }
                    i++;
                    q.args.put(key, value.toString());
                } else {
                    while (",) \n\r\t".indexOf(text.charAt(i)) < 0) {
                        value.append(text.charAt(i++));
                    }
                    q.args.put(key, value.toString().equals("null") ? null : value.toString());
                }
            }
        }
    }
}
