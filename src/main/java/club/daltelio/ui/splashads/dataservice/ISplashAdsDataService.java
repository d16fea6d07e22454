/*
 * Retrofit service with a single GET call that fetches splash-ad data. Every map entry is sent as
 * a query parameter, and the parsed BaseResponse is emitted through an RxJava Observable.
 */
package club.daltelio.ui.splashads.dataservice;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.ui.splashads.model.SplashAdsData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ISplashAdsDataService {

  @GET("gw/cf-notice/startPage/info")
  Observable<BaseResponse<SplashAdsData>> getSplashAdsData(@QueryMap Map<String, Object> queryParams);

}
