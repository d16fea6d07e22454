/*
 * Retrofit declaration of the user-center endpoints, where each call posts its map as the request
 * body to a path relative to the Retrofit base URL. Each call returns an RxJava Observable of a
 * BaseResponse. The info, note list, follow list and liked list calls share
 * SnsUserCenterResponseData as the body type, while modifyUserExtraInfo returns a String body.
 */
package club.daltelio.ui.sns.profile.api;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ISnsUserCenterService {

    @POST("club-sns/sns/user/getInfo.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getSnsUserCenterInfoData(@Body Map<String, Object> params);

    @POST("club-sns/sns/note/getUserNoteList.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getSnsUserCenterListData(@Body Map<String, Object> params);

    @POST("club-sns/sns/follow/getFollowList.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getFollowListData(@Body Map<String, Object> params);

    @POST("club-sns/sns/note/getLikeList.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getLikedListData(@Body Map<String, Object> params);

    @POST("club-sns/sns/user/modifyUserExtraInfo.do")
    Observable<BaseResponse<String>> modifyUserExtraInfo(@Body Map<String, Object> params);
}
