/*
 * init builds a fresh map on every call, with one RouteInfo per path, and routes that list no
 * types leave every query parameter a string. types() turns alternating name and class arguments
 * into the parameter-type map of a route.
 */
package club.daltelio.router;

import java.util.HashMap;
import java.util.Map;

import club.daltelio.reactnative.RNActivity;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageCommentsActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageLikesActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageNewFansActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageNotificationsActivity;
import club.daltelio.ui.pay.PayActivity;
import club.daltelio.ui.selectcity.SelectCityActivity;
import club.daltelio.ui.setting.SelCountryActivity;
import club.daltelio.ui.sns.avatar.CropImageActivity;
import club.daltelio.ui.sns.index.SnsDetailActivity;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarPhotosActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarVideosActivity;
import club.daltelio.ui.sns.profile.EditIntroduceActivity;
import club.daltelio.ui.sns.profile.FollowerOrFollowingActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterLikedActivity;
import club.daltelio.ui.sns.publish.PublishActivity;
import club.daltelio.ui.sns.review.ReviewActivity;
import club.daltelio.ui.splash.LanguageGenderSettingActivity;
import club.daltelio.ui.splashads.SplashAdsActivity;
import club.daltelio.ui.video.SelectVideoActivity;
import club.daltelio.ui.viewphotos.ViewPhotosActivity;
import club.daltelio.ui.web.CommonWebPageActivity;

/**
 * The route table that Router loads by name: each @Route path of the app's activities, with the
 * types of the query parameters that their "$$Router" binders read as numbers or booleans.
 */
public class RouterMap implements RouterMapLoader {

    /**
     * Each call allocates new RouteInfo objects; the returned map is the caller's to keep or
     * change.
     */
    @Override
    public HashMap<String, RouteInfo> init() {
        HashMap<String, RouteInfo> routes = new HashMap<>();
        // HashMap.put replaces an earlier entry, so a path listed twice keeps only its last route.
        routes.put("/main", new RouteInfo(MainActivity.class));
        routes.put("/login", new RouteInfo(LoginActivity.class));
        // With this entry, /web?open_type=1 carries the number 1 rather than the text "1".
        routes.put("/web", new RouteInfo(CommonWebPageActivity.class, types("open_type", Integer.class)));
        routes.put("/pay", new RouteInfo(PayActivity.class));
        routes.put("/native_rn", new RouteInfo(RNActivity.class));
        routes.put("/splash_ads", new RouteInfo(SplashAdsActivity.class));
        routes.put("/language_country_setting", new RouteInfo(LanguageGenderSettingActivity.class));
        routes.put("/select_country", new RouteInfo(SelCountryActivity.class));
        // One RouteInfo serves both paths, so /select_state and /select_city open the same
        // SelectCityActivity with the same Integer country_id and state_id; sharing is harmless
        // because RouteInfo cannot be changed through its getters.
        RouteInfo selectCity = new RouteInfo(SelectCityActivity.class,
                types("country_id", Integer.class, "state_id", Integer.class));
        routes.put("/select_state", selectCity);
        routes.put("/select_city", selectCity);
        // All four album options, such as limit and max_kb, are integers; any other parameter
        // stays a string.
        routes.put("/album", new RouteInfo(AlbumActivity.class, types("limit", Integer.class,
                "max_width", Integer.class, "compress", Integer.class, "max_kb", Integer.class)));
        routes.put("/select_video", new RouteInfo(SelectVideoActivity.class));
        routes.put("/view_photos", new RouteInfo(ViewPhotosActivity.class, types("index", Integer.class)));
        // refresh is the only Boolean parameter in the table.
        routes.put("/sns", new RouteInfo(SnsListActivity.class, types("refresh", Boolean.class)));
        routes.put("/sns_detail", new RouteInfo(SnsDetailActivity.class));
        // Both note ids are Long, like every uid below, so values past the Integer range still
        // fit.
        routes.put("/sns_review", new RouteInfo(ReviewActivity.class,
                types("note_id", Long.class, "note_user_id", Long.class)));
        routes.put("/publish", new RouteInfo(PublishActivity.class));
        routes.put("/crop_image", new RouteInfo(CropImageActivity.class));
        routes.put("/discover_similar_photos", new RouteInfo(SimilarPhotosActivity.class));
        routes.put("/discover_similar_videos", new RouteInfo(SimilarVideosActivity.class));
        routes.put("/sns_user_center", new RouteInfo(SnsUserCenterActivity.class, types("uid", Long.class)));
        routes.put("/sns_user_center_liked", new RouteInfo(SnsUserCenterLikedActivity.class, types("uid", Long.class)));
        routes.put("/sns_user_center_follower_or_following", new RouteInfo(FollowerOrFollowingActivity.class,
                types("uid", Long.class, "follow_type", Integer.class)));
        routes.put("/edit_introduce", new RouteInfo(EditIntroduceActivity.class));
        routes.put("/cflooks_message", new RouteInfo(CFLooksMessageActivity.class));
        routes.put("/cflooks_message_comments", new RouteInfo(CFLooksMessageCommentsActivity.class));
        routes.put("/cflooks_message_likes", new RouteInfo(CFLooksMessageLikesActivity.class));
        routes.put("/cflooks_message_fans", new RouteInfo(CFLooksMessageNewFansActivity.class));
        routes.put("/cflooks_message_notification", new RouteInfo(CFLooksMessageNotificationsActivity.class));
        return routes;
    }

    /**
     * Arguments go name, class, name, class; the loop stops once no full pair remains, so
     * types("uid", Long.class, "x") yields only uid -> Long. A class in a name slot, or a name in
     * a class slot, throws ClassCastException.
     */
    private static Map<String, Class<?>> types(Object... nameTypePairs) {
        Map<String, Class<?>> types = new HashMap<>();
        for (int i = 0; i + 1 < nameTypePairs.length; i += 2) {
            types.put((String) nameTypePairs[i], (Class<?>) nameTypePairs[i + 1]);
        }
        return types;
    }
}
