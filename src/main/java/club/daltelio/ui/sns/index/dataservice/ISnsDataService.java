/*
 * Declares the social feed's HTTP endpoints for Retrofit. They cover the note lists (popular,
 * following, liked), note detail, delete, like, follow, banners, user info, reading and clearing
 * red dots, and a popup window query. Callers subscribe to the returned Observable and unwrap the
 * result from BaseResponse.
 */
package club.daltelio.ui.sns.index.dataservice;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.statistic.model.EmptyResponse;
import club.daltelio.ui.sns.index.model.BannerResponseDada;
import club.daltelio.ui.sns.index.model.CharmWindowResponse;
import club.daltelio.ui.sns.index.model.GetBannersRequestParams;
import club.daltelio.ui.sns.index.model.RedDot;
import club.daltelio.ui.sns.index.model.SnsResponseData;
import club.daltelio.ui.sns.profile.model.SnsUser;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit service for the social feed; every call returns an observable-like Observable wrapping a
 * BaseResponse, and request bodies are sent as loose maps, so key names must match what the server
 * expects.
 */
public interface ISnsDataService {
    /**
     * The three list calls share SnsResponseData as their result type; only the path decides
     * whether popular, followed or liked notes come back.
     */
    @POST("club-sns/sns/note/getList.do")
    Observable<BaseResponse<SnsResponseData>> getPopularSnsListData(@Body Map<String, Object>
                                                                       params);

    @POST("club-sns/sns/note/getFollowingNoteList.do")
    Observable<BaseResponse<SnsResponseData>> getFollowingSnsListData(@Body Map<String, Object>
                                                                         params);

    @POST("club-sns/sns/note/getLikeList.do")
    Observable<BaseResponse<SnsResponseData>> getLikedSnsListData(@Body Map<String, Object> params);

    @POST("club-sns/sns/note/delete.do")
    Observable<BaseResponse<EmptyResponse>> deleteNote(@Body Map<String, Object> params);

    @POST("club-sns/sns/note/getInfo.do")
    Observable<BaseResponse<SnsResponseData>> getSnsDetailData(@Body Map<String, Object> params);

    @POST("club-sns/sns/note/like.do")
    Observable<BaseResponse<EmptyResponse>> userLikes(@Body Map<String, Object> params);

    @POST("club-sns/sns/follow/follow.do")
    Observable<BaseResponse<EmptyResponse>> userFollow(@Body Map<String, Object> params);

    /**
     * Both red-dot calls use the gw/cf-usercenter path prefix instead of club-sns, and both are
     * still resolved against the base URL.
     */
    @POST("gw/cf-usercenter/reddot/cleanUserRedDot")
    Observable<BaseResponse<EmptyResponse>> cleanRedDotData(@Body Map<String, Object> params);

    /**
     * Unlike the map-bodied calls, the banner request sends a typed GetBannersRequestParams object
     * as its body.
     */
    @POST("club-sns/sns/banner/getBannerList.do")
    Observable<BaseResponse<BannerResponseDada>> getBannerList(@Body GetBannersRequestParams params);

    @POST("club-sns/sns/user/getInfo.do")
    Observable<BaseResponse<SnsUser>> getUserInfo(@Body Map<String, Object> params);

    /**
     * Sends a POST with no body and no parameters.
     */
    @POST("gw/cf-usercenter/reddot/getUserRedDot")
    Observable<BaseResponse<RedDot>> getRedDotData();

    /**
     * This is the only GET; the map entries become URL query parameters. The leading slash makes
     * Retrofit resolve the path from the host root, dropping any path in the base URL.
     */
    @GET("/message_center/v2/window")
    Observable<BaseResponse<CharmWindowResponse>> requestCharmPopupDialog(@QueryMap Map<String,
            Object> params);

}
