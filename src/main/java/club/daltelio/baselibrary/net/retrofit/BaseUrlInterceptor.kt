/*
 * Strips one trailing slash from every request URL before forwarding it; in the code shown, only
 * the node-api client in RetrofitManager installs it.
 */
package club.daltelio.baselibrary.net.retrofit

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

// Removes a trailing slash from the request URL
internal object BaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalUrl = request.url()
        var finalUrl = originalUrl.toString()
        if (finalUrl.endsWith("/")) {
            // removeSuffix drops just one slash: ".../app/" becomes ".../app", but "a//" only
            // becomes "a/".
            finalUrl = finalUrl.removeSuffix("/")
            return chain.proceed(request.newBuilder().url(HttpUrl.parse(finalUrl)).build())
        }
        return chain.proceed(request.newBuilder().url(originalUrl).build())
    }
}
