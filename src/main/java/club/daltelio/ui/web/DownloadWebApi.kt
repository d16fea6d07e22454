package club.daltelio.ui.web

import club.daltelio.ui.web.model.Fetch
import club.daltelio.ui.web.model.WebCacheData
import io.if_.long_
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadWebApi {
    @GET("staticzip/fetch")
    fun getWebCache(): long_<Fetch>

    @GET
    fun getNewWebCache(@Url url: String): long_<WebCacheData>
}
