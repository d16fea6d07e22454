/*
 * Builds deep-link strings for app screens from their parameters.
 */
package club.daltelio.baselibrary.route

import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.utils.UriEncodeUtils

object DeepLinks {
    @JvmStatic
    fun snsTabUrl(tab: String, refresh: Boolean) = "fromfactory://app.example/sns?tab=$tab&refresh=$refresh"
    /**
     * maxWidth defaults to 640 when it is omitted.
     */
    fun albumUrl(limit: Int, maxWidth: Int = 640) = "fromfactory://app.example/album?limit=$limit&max_width=$maxWidth"
    /**
     * Only this uri is encoded, and other string parameters are inserted as given.
     */
    fun cropImageUrl(uri: String) = "fromfactory://app.example/crop_image?uri=${UriEncodeUtils.encode(uri)}"
    fun publishUrl(from: String) = "fromfactory://app.example/publish?from=$from"
    fun snsUserCenterUrl(uid: Long) = "fromfactory://app.example/sns_user_center?uid=$uid"
    fun snsReviewUrl(noteId: Long, noteUserId: Long) = "fromfactory://app.example/sns_review?note_id=$noteId&note_user_id=$noteUserId"
    /**
     * A null title or type is written as the text null.
     */
    fun messageListUrl(title: String?, type: String?) = "fromfactory://app.example/message_list?title=$title&type=$type"
    fun selectVideoUrl() = "fromfactory://app.example/select_video"
    fun mainUrl() = "fromfactory://app.example/main"
    fun selectLanguageUrl() = "fromfactory://app.example/language_country_setting"
    /**
     * Built from NetworkHelper.baseUrl with no separator added, so baseUrl must end in one to give
     * a valid path.
     */
    fun loginUrl() = "${NetworkHelper.baseUrl}auth2/login"
    /**
     * Null content becomes an empty value rather than the text null.
     */
    fun editIntroduceUrl(content: String?) = "fromfactory://app.example/edit_introduce?content=${content ?: ""}"
    /**
     * Yields the same string as snsUserCenterUrl.
     */
    fun userCenterUrl(uid: Long) = "fromfactory://app.example/sns_user_center?uid=$uid"
    fun snsDetailUrl(noteId: Long) = "fromfactory://app.example/sns_detail?note_id=$noteId"
    fun similarPhotosUrl(noteId: Long) = "fromfactory://app.example/discover_similar_photos?note_id=$noteId"
    fun similarVideosUrl(noteId: Long) = "fromfactory://app.example/discover_similar_videos?note_id=$noteId"
    /**
     * The defaults give empty values, but an explicit null is written as the text null.
     */
    fun searchUrl(keyword: String? = "", hint: String? = "") = "fromfactory://app.example/search?hint=$hint&keyword=$keyword"
}
