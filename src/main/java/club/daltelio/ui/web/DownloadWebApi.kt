/*
 * Retrofit endpoints that return observables for web cache data: a fixed "staticzip/fetch" path,
 * and a full URL given at call time.
 */
package club.daltelio.ui.web

import club.daltelio.ui.web.model.Fetch
import club.daltelio.ui.web.model.WebCacheData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadWebApi {
    @GET("staticzip/fetch")
    fun getWebCache(): Observable<Fetch>

    @GET
    fun getNewWebCache(@Url url: String): Observable<WebCacheData>
}
