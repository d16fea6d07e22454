// Stands in for the services the program's start calls: the IP country and the country list, the A/B
// switches, the statistics limit, the client config (opening-page languages, version update, RN update),
// the splash ads (with their images), the first and sub categories of the native category tab, the cart
// count, the account red dot, the free-gift check and the device statistics upload.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class StartArea implements BackendServer.Area {

    /** The country the caller's address belongs to (every caller is on this machine). */
    public String ipCountry;
    /** The codes of the countries the shop serves. */
    public final List<String> countries = new ArrayList<>();
    /** The A/B switches: {"pageStatus": {homePage, categoryNavigationPage, adPage}}. */
    public JsonObject abTest;
    public int statLength;
    public long statDuration;
    /** The client config by name (openingPageLanguage, versionUpdate, rnUpdateInterval, ...). */
    public final Map<String, JsonElement> configs = new LinkedHashMap<>();
    /** Splash ads by gender and country ("F/in"), each an item of the startPage answer. */
    public final Map<String, JsonArray> ads = new HashMap<>();
    public String adStrategy;
    /** Images this server hosts, by path. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** First categories (id, name) and the second categories of each first category id. */
    public final JsonArray firstCategories = new JsonArray();
    public final Map<Long, JsonArray> subCategories = new HashMap<>();
    /** Entries in each cart, by user (uid cookie, or the android_id of a guest). */
    public final Map<String, Integer> carts = new HashMap<>();
    /** Unread account notices by user. */
    public final Map<String, Integer> notices = new HashMap<>();
    /** Users with a free gift waiting, and the gift popup image. */
    public final Set<String> gifts = new HashSet<>();
    /** Device statistics uploads as received (the encrypted text). */
    public final List<String> deviceStats = new ArrayList<>();

    public StartArea() {
        reset();
    }

    @Override
    public void reset() {
        ipCountry = "in";
        countries.clear();
        for (String code : "ae,bd,br,eg,id,in,kw,my,ph,qa,sa,th,us".split(",")) {
            countries.add(code);
        }
        abTest = new Gson().fromJson("{\"pageStatus\":{\"homePage\":{\"unbeatenUrl\":\"\",\"unbeatenIcon\":0},"
                + "\"categoryNavigationPage\":{\"rnPage\":false},\"adPage\":{\"directlyJumpAd\":false}}}", JsonObject.class);
        statLength = 20;
        statDuration = 30000;
        configs.clear();
        JsonObject languages = new JsonObject();
        languages.addProperty("mainLanguage", "en-US");
        languages.addProperty("secondaryLanguage", "device-language");
        languages.addProperty("showLanguageModule", true);
        JsonArray list = new JsonArray();
        String[][] offered = {{"English", "en_US"}, {"हिन्दी", "hi_IN"}, {"Español", "es_ES"}, {"العربية", "ar_AE"},
                {"Português", "pt_BR"}, {"Bahasa Indonesia", "id_ID"}, {"Italiano", "it_IT"}, {"Français", "fr_FR"}};
        for (String[] language : offered) {
            JsonObject item = new JsonObject();
            item.addProperty("display", language[0]);
            item.addProperty("locale", language[1]);
            list.add(item);
        }
        languages.add("languageList", list);
        configs.put("openingPageLanguage", languages);
        configs.put("versionUpdate", new Gson().fromJson("{\"android\":{\"softUpdate\":\"6.4.1\",\"forceUpdate\":\"6.4.1\"}}", JsonObject.class));
        configs.put("rnUpdateInterval", new Gson().toJsonTree(3));
        configs.put("rnUpdateRetryNum", new Gson().toJsonTree(3));
        configs.put("verificationCodeInterval", new Gson().toJsonTree(60));
        ads.clear();
        adStrategy = "order";
        images.clear();
        while (firstCategories.size() > 0) {
            firstCategories.remove(0);
        }
        subCategories.clear();
        carts.clear();
        notices.clear();
        gifts.clear();
        deviceStats.clear();
    }

    /** Holds a splash ad for users of that gender and country, its image served by this server. */
    public JsonObject addAd(String gender, String country, int showSeconds, String jumpUrl, long startAt, long expireAt) {
        String path = "/ads/" + (images.size() + 1) + ".png";
        images.put(path, png());
        JsonObject item = new JsonObject();
        item.addProperty("showSeconds", showSeconds);
        item.addProperty("imageUrl", path);
        item.addProperty("jumpUrl", jumpUrl);
        item.addProperty("startAt", startAt);
        item.addProperty("expireAt", expireAt);
        item.addProperty("weight", 1);
        ads.computeIfAbsent(gender + "/" + country, key -> new JsonArray()).add(item);
        return item;
    }

    /** Holds a first category and its second categories, each {name: third category names}. */
    public void addCategory(long id, String name, String... secondCategories) {
        JsonObject first = new JsonObject();
        first.addProperty("id", id);
        first.addProperty("name", name);
        firstCategories.add(first);
        JsonArray seconds = new JsonArray();
        for (String second : secondCategories) {
            JsonObject category = new JsonObject();
            category.addProperty("id", id * 100 + seconds.size() + 1);
            category.addProperty("name", second);
            category.addProperty("display_name", second);
            category.addProperty("redirectUrl", "/products?category=" + (id * 100 + seconds.size() + 1));
            seconds.add(category);
        }
        subCategories.put(id, seconds);
    }

    @Override
    public MockResponse handle(Request request) {
        String path = request.path;
        switch (path) {
            case "/gw/cf-location/getCountry": {
                JsonObject body = new JsonObject();
                body.addProperty("countryCode", ipCountry);
                return ok(body);
            }
            case "/club_factory/country_info": {
                JsonObject answer = new JsonObject();
                answer.addProperty("country_code", String.join(",", countries));
                return BackendServer.json(200, answer);
            }
            case "/abtest/index":
                return ok(abTest);
            case "/config/limit.json": {
                JsonObject body = new JsonObject();
                body.addProperty("length", statLength);
                body.addProperty("duration", statDuration);
                return ok(body);
            }
            case "/gw/cf-client-config/v1/clientConfig": {
                String names = request.query("configNames");
                JsonObject body = new JsonObject();
                for (Map.Entry<String, JsonElement> config : configs.entrySet()) {
                    if (names == null || ("," + names + ",").contains("," + config.getKey() + ",")) {
                        body.add(config.getKey(), config.getValue());
                    }
                }
                return ok(body);
            }
            case "/gw/cf-notice/startPage/info": {
                String gender = cookie(request, "gender");
                String country = cookie(request, "country_code").toLowerCase();
                JsonObject body = new JsonObject();
                body.addProperty("strategy", adStrategy);
                JsonArray items = new JsonArray();
                for (JsonElement ad : ads.getOrDefault(gender + "/" + country, new JsonArray())) {
                    JsonObject item = ad.getAsJsonObject().deepCopy();
                    item.addProperty("imageUrl", request.url.resolve(item.get("imageUrl").getAsString()).toString());
                    items.add(item);
                }
                body.add("itemList", items);
                body.addProperty("gender", gender);
                body.addProperty("countryCode", country);
                return ok(body);
            }
            case "/gw/cf-search/api/v1/categories/first": {
                JsonObject body = new JsonObject();
                body.add("firstCategories", firstCategories);
                return ok(body);
            }
            case "/gw/cf-search/api/v1/categories/sub": {
                JsonArray seconds = subCategories.get(Long.parseLong(request.query("firstCategoryId")));
                if (seconds == null) {
                    return error(404, "no such category");
                }
                JsonObject body = new JsonObject();
                body.add("secondCategories", seconds);
                return ok(body);
            }
            case "/gw/cf-cart/api/v1/cf-cart/cartCount": {
                JsonObject body = new JsonObject();
                body.addProperty("entriesCount", String.valueOf(carts.getOrDefault(user(request), 0)));
                return ok(body);
            }
            case "/gw/cf-member/redDot/accountDotInfo": {
                int count = notices.getOrDefault(user(request), 0);
                JsonObject body = new JsonObject();
                body.addProperty("count", count);
                body.addProperty("redDotPrompt", count > 0);
                return ok(body);
            }
            case "/gw/cf-notice/pop/checkUserHasGift": {
                boolean hasGift = gifts.contains(user(request));
                JsonObject body = new JsonObject();
                body.addProperty("hasGift", hasGift);
                if (hasGift) {
                    images.computeIfAbsent("/gift.png", key -> png());
                    body.addProperty("popImageUrl", request.url.resolve("/gift.png").toString());
                }
                return ok(body);
            }
            case "/device":
                if (!"POST".equals(request.method) || request.body.isEmpty()) {
                    return error(400, "no device info");
                }
                deviceStats.add(request.body);
                return ok(null);
            default:
                byte[] image = images.get(path);
                if (image != null) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
                }
                return null;
        }
    }

    /** The signed-in user (uid cookie), or the device of a guest. */
    private static String user(Request request) {
        String uid = cookie(request, "uid").replace("\"", "");
        return uid.isEmpty() || "0".equals(uid) ? cookie(request, "android_id") : uid;
    }

    static String cookie(Request request, String name) {
        String header = request.header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return "";
    }

    static MockResponse ok(JsonElement body) {
        return BackendServer.envelope(200, 200, "success", body);
    }

    static MockResponse error(int code, String message) {
        return BackendServer.envelope(200, code, message, null);
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
