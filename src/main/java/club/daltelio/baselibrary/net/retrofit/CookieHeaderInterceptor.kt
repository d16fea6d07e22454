/*
 * Decorates each outgoing request from the shared CookieHelper store and writes cookies back after
 * the response. Before proceeding it adds Accept, the full Cookie string, a default JSON
 * Content-Type, a JSON Client-Basic header built from selected cookie values, and an Authorization
 * header copied from a cookie. Afterwards it logs failed responses and saves every Set-Cookie
 * header, so cookies set by one response go out with the next request.
 */
package club.daltelio.baselibrary.net.retrofit

import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.CookieHelper
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class CookieHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newBuilder = request.newBuilder()
        val cookiesString = CookieHelper.getAllCookies()
        // addHeader appends, so an Accept header already on the request is kept alongside this
        // one.
        newBuilder.url(request.url())
                .addHeader("Accept", "application/json, text/javascript, */*; q=0.01")
                .addHeader("Cookie", cookiesString)
        if (request.header("Content-Type") == null) {
            newBuilder.addHeader("Content-Type", "application/json")
        }

        //增加Client-Basic
        val cookieMap = parseCookies(cookiesString)
        newBuilder.addHeader("Client-Basic", buildClientBasic(cookieMap))

        if (cookieMap.containsKey("jwt") || cookieMap.containsKey("Authorization")) {
            // The Authorization cookie wins over jwt: with "jwt=a; Authorization=b" the header
            // value is "b".
            val authTokenCookieName = if (cookieMap.containsKey("Authorization")) "Authorization" else "jwt"
            newBuilder.addHeader("Authorization", cookieMap[authTokenCookieName])
        }

        val response = chain.proceed(newBuilder.build())
        if (!response.isSuccessful()) {
            XlogManager.logWarning("networkException", response.message())
        }
        val cookies: List<String> = response.headers("set-cookie")
        if (cookies.isNotEmpty()) {
            for (cookie in cookies) {
                CookieHelper.setRawCookie(cookie)
            }
            CookieHelper.flushCookies()
        }
        return response
    }

    /**
     * Name=value pairs are split at the first '=', so a value containing '=' is kept whole; a later
     * duplicate name overwrites an earlier one.
     */
    private fun parseCookies(cookiesString: String): HashMap<String, String> {
        val cookieArray = cookiesString.split(";")
        val cookieMap = HashMap<String, String>()
        for (cookie in cookieArray) {
            // Entries without '=' are dropped, and an empty cookie string yields an empty map.
            val items = cookie.trim().split("=", limit = 2)
            if (items.size == 2) {
                cookieMap[items[0]] = items[1]
            }
        }
        return cookieMap
    }

    private fun buildClientBasic(cookieMap: HashMap<String, String>): String {
        // A missing cookie maps to null, and org.json's put removes the key for a null value; from
        // "_ga=G1; language=en" the JSON holds only _ga, language and from_site.
        val json = JSONObject()
        json.put("_ga", cookieMap["_ga"])
        json.put("experiment", cookieMap["experiment"])
        json.put("device_id", cookieMap["android_id"])
        json.put("country_code", cookieMap["country_code"])
        json.put("language", cookieMap["language"])
        json.put("gender", cookieMap["gender"])
        json.put("guest_id", cookieMap["guest_id"])
        json.put("v", cookieMap["v"])
        json.put("from_site", "app_site")
        return json.toString()
    }
}
