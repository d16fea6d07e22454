// Stands in for the social service ("club-sns/sns/...": feeds, notes, likes, follows, comments, user pages,
// banners, discover and similar notes; the share report is WebArea's) and for the two calls the Social tab
// makes elsewhere: the user center's red dots ("gw/cf-usercenter/reddot/...") and the message center's charm window
// ("/message_center/v2/window"). Users, notes, likes, follows and comments are kept in memory; the signed-in
// user is the one whose session token the app sends as its Authorization (the app copies it from its cookie),
// else the uid cookie as the other areas read it. The follows kept here are also the message center's (its
// new fans and their follow-back go through this area).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

public final class SnsArea implements BackendServer.Area {

    /** Answered to a following feed asked for without a session: the app shows its empty state there. */
    public static final int LOGIN_NEEDED = 23102;

    private static final String SNS = "/club-sns/sns/";

    private static final class User {
        long uid;
        String name;
        String sign;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> liked = new LinkedHashSet<>();
        long redDotCleanedAt;
    }

    private static final class Note {
        long id;
        long uid;
        int type;
        String content;
        List<String> images = new ArrayList<>();
        String videoUrl;
        String screenshot;
        final List<JsonObject> products = new ArrayList<>();
        long createAt;
    }

    private static final class Review {
        long id;
        long noteId;
        long uid;
        long parentId;
        long replyUid;
        String content;
        long createAt;
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Note> notes = new LinkedHashMap<>();
    private final Map<Long, Review> reviews = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Integer, JsonArray> banners = new HashMap<>();
    private final Map<Long, JsonObject> charmWindows = new HashMap<>();
    private long clock;
    private long nextId;
    private boolean down;
    /** While set, only the banner list answers 503. */
    public volatile boolean bannersDown;

    public SnsArea() {
        reset();
    }

    @Override
    public synchronized void reset() {
        users.clear();
        notes.clear();
        reviews.clear();
        sessions.clear();
        banners.clear();
        charmWindows.clear();
        clock = System.currentTimeMillis() - 86_400_000L;
        nextId = 1000;
        down = false;
        bannersDown = false;
    }

    @Override
    public synchronized MockResponse handle(Request request) {
        String path = request.path;
        if (!path.startsWith(SNS) && !path.startsWith("/gw/cf-usercenter/reddot/")
                && !path.equals("/message_center/v2/window")) {
            return null;
        }
        if (down) {
            return answer(503, "service unavailable", null);
        }
        User viewer = viewer(request);
        switch (path.startsWith(SNS) ? path.substring(SNS.length()) : path) {
            case "note/getList.do": {
                List<Note> list = sorted(n -> true);
                list.sort(Comparator.comparingInt((Note n) -> -likeCount(n)));
                return noteList("noteList", list, request, viewer);
            }
            case "note/getFollowingNoteList.do":
                if (viewer == null) {
                    return answer(LOGIN_NEEDED, "please log in", null);
                }
                return noteList("noteList", sorted(n -> viewer.following.contains(n.uid)), request, viewer);
            case "note/getUserNoteList.do": {
                long uid = number(request, "uid");
                return noteList("noteList", sorted(n -> n.uid == uid), request, viewer);
            }
            case "note/getLikeList.do": {
                User user = users.get(number(request, "uid"));
                List<Note> list = new ArrayList<>();
                if (user != null) {
                    for (Long id : user.liked) {
                        list.add(0, notes.get(id));
                    }
                }
                return noteList("noteList", list, request, viewer);
            }
            case "note/getDiscoverList.do":
                return noteList("apiSnsNoteList", sorted(n -> true), request, viewer);
            case "note/getNoteWithSimilarNotes.do": {
                Note original = notes.get(number(request, "originalNoteId"));
                if (original == null) {
                    return answer(404, "note not found", null);
                }
                List<Note> list = sorted(n -> n.type == original.type && n != original);
                list.add(0, original);
                return noteList("apiSnsNoteList", list, request, viewer);
            }
            case "note/getInfo.do": {
                Note note = notes.get(number(request, "noteId"));
                if (note == null) {
                    return answer(404, "note not found", null);
                }
                JsonObject body = new JsonObject();
                body.add("noteInfo", noteJson(note, viewer, request));
                return answer(200, "ok", body);
            }
            case "banner/getBannerList.do": {
                if (bannersDown) {
                    return answer(503, "service unavailable", null);
                }
                JsonObject body = new JsonObject();
                JsonArray list = banners.get((int) number(request, "type"));
                body.add("bannerList", list == null ? new JsonArray() : list);
                return answer(200, "ok", body);
            }
            case "user/getInfo.do": {
                User user = users.get(number(request, "uid"));
                if (user == null) {
                    return answer(404, "user not found", null);
                }
                JsonObject body = new JsonObject();
                body.add("userInfo", userJson(user, viewer));
                return answer(200, "ok", body);
            }
            case "follow/getFollowList.do": {
                User user = users.get(number(request, "uid"));
                if (user == null) {
                    return answer(404, "user not found", null);
                }
                List<JsonElement> list = new ArrayList<>();
                for (User other : users.values()) {
                    boolean listed = number(request, "followType") == 2 ? other.following.contains(user.uid)
                            : user.following.contains(other.uid);
                    if (listed) {
                        list.add(userJson(other, viewer));
                    }
                }
                JsonObject body = new JsonObject();
                body.add("userList", page(list, request, 20));
                return answer(200, "ok", body);
            }
            case "/message_center/v2/window": {
                JsonObject body = new JsonObject();
                JsonObject window = charmWindows.remove(number(request, "uid"));
                if (window != null) {
                    body.add("window", window);
                }
                return answer(200, "ok", body);
            }
            default:
                break;
        }
        if (viewer == null) {
            return answer(401, "please log in", null);
        }
        switch (path.startsWith(SNS) ? path.substring(SNS.length()) : path) {
            case "note/like.do": {
                Note note = notes.get(number(request, "noteId"));
                if (note == null) {
                    return answer(404, "note not found", null);
                }
                if (number(request, "opType") == 1) {
                    viewer.liked.add(note.id);
                } else {
                    viewer.liked.remove(note.id);
                }
                return answer(200, "ok", new JsonObject());
            }
            case "note/delete.do": {
                Note note = notes.get(number(request, "noteId"));
                if (note == null || note.uid != viewer.uid) {
                    return answer(403, "only the author may delete a note", null);
                }
                notes.remove(note.id);
                reviews.values().removeIf(r -> r.noteId == note.id);
                for (User user : users.values()) {
                    user.liked.remove(note.id);
                }
                return answer(200, "ok", new JsonObject());
            }
            case "follow/follow.do": {
                User user = users.get(number(request, "uid"));
                if (user == null || user == viewer) {
                    return answer(400, "cannot follow this user", null);
                }
                if (number(request, "opType") == 1) {
                    viewer.following.add(user.uid);
                } else {
                    viewer.following.remove(user.uid);
                }
                return answer(200, "ok", new JsonObject());
            }
            case "user/modifyUserExtraInfo.do": {
                if (number(request, "uid") != viewer.uid) {
                    return answer(403, "only your own introduction can be changed", null);
                }
                viewer.sign = request.param("sign");
                return answer(200, "ok", new JsonPrimitive(viewer.sign));
            }
            case "note/review/getList.do": {
                long noteId = number(request, "noteId");
                List<JsonElement> list = new ArrayList<>();
                for (Review review : reviewsOf(noteId, 0)) {
                    list.add(0, reviewJson(review));
                }
                JsonObject body = new JsonObject();
                body.add("reviews", page(list, request, 10));
                return answer(200, "ok", body);
            }
            case "note/review/add.do": {
                String content = request.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return answer(400, "the comment is empty", null);
                }
                Review review = new Review();
                String replyTo = request.param("replyReviewId");
                if (replyTo != null) {
                    Review replied = reviews.get(Long.parseLong(replyTo));
                    if (replied == null) {
                        return answer(404, "comment not found", null);
                    }
                    review.noteId = replied.noteId;
                    review.parentId = replied.parentId != 0 ? replied.parentId : replied.id;
                    review.replyUid = replied.uid;
                } else {
                    review.noteId = number(request, "noteId");
                }
                if (!notes.containsKey(review.noteId)) {
                    return answer(404, "note not found", null);
                }
                review.id = ++nextId;
                review.uid = viewer.uid;
                review.content = content;
                review.createAt = clock += 1000;
                reviews.put(review.id, review);
                JsonObject body = new JsonObject();
                body.add("review", reviewJson(review));
                return answer(200, "ok", body);
            }
            case "note/review/delete.do": {
                Review review = reviews.get(number(request, "reviewId"));
                if (review == null || review.uid != viewer.uid) {
                    return answer(403, "only the author may delete a comment", null);
                }
                reviews.values().removeIf(r -> r.id == review.id || r.parentId == review.id);
                return answer(200, "ok", new JsonObject());
            }
            case "/gw/cf-usercenter/reddot/getUserRedDot": {
                int count = 0;
                for (Note note : notes.values()) {
                    if (viewer.following.contains(note.uid) && note.createAt > viewer.redDotCleanedAt) {
                        count++;
                    }
                }
                JsonObject body = new JsonObject();
                body.addProperty("SNS:Following", count);
                return answer(200, "ok", body);
            }
            case "/gw/cf-usercenter/reddot/cleanUserRedDot":
                if ("SNS:Following".equals(request.param("business"))) {
                    viewer.redDotCleanedAt = clock;
                }
                return answer(200, "ok", new JsonObject());
            default:
                return answer(404, "not found", null);
        }
    }

    /** The session's user, else (no Authorization sent) the one the uid cookie names, else null. */
    private User viewer(Request request) {
        String token = request.header("Authorization");
        if (token != null) {
            return users.get(sessions.get(token));
        }
        String uid = StartArea.cookie(request, "r_uid").replace("\"", "");
        return uid.isEmpty() ? null : users.get(Long.parseLong(uid));
    }

    private List<Note> sorted(Predicate<Note> filter) {
        List<Note> list = new ArrayList<>();
        for (Note note : notes.values()) {
            if (filter.test(note)) {
                list.add(0, note);
            }
        }
        return list;
    }

    private List<Review> reviewsOf(long noteId, long parentId) {
        List<Review> list = new ArrayList<>();
        for (Review review : reviews.values()) {
            if (review.noteId == noteId && review.parentId == parentId) {
                list.add(review);
            }
        }
        return list;
    }

    private int likeCount(Note note) {
        int count = 0;
        for (User user : users.values()) {
            if (user.liked.contains(note.id)) {
                count++;
            }
        }
        return count;
    }

    private MockResponse noteList(String field, List<Note> list, Request request, User viewer) {
        List<JsonElement> json = new ArrayList<>();
        for (Note note : list) {
            json.add(noteJson(note, viewer, request));
        }
        JsonObject body = new JsonObject();
        body.add(field, page(json, request, 10));
        return answer(200, "ok", body);
    }

    private static JsonArray page(List<JsonElement> all, Request request, int defaultSize) {
        String no = request.param("pageNo");
        String size = request.param("pageSize");
        int pageNo = no == null ? 1 : Integer.parseInt(no);
        int pageSize = size == null ? defaultSize : Integer.parseInt(size);
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < all.size() && i < pageNo * pageSize; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private JsonObject noteJson(Note note, User viewer, Request request) {
        User author = users.get(note.uid);
        JsonObject json = new JsonObject();
        json.addProperty("noteId", note.id);
        json.addProperty("uid", note.uid);
        json.addProperty("userName", author.name);
        json.addProperty("content", note.content);
        json.addProperty("noteType", note.type);
        json.addProperty("createAt", note.createAt);
        json.addProperty("likeCount", likeCount(note));
        json.addProperty("isLiked", viewer != null && viewer.liked.contains(note.id) ? 1 : 0);
        json.addProperty("shareVisitUrl", request.url.resolve("/sns/note/" + note.id).toString());
        JsonArray images = new JsonArray();
        for (String image : note.images) {
            images.add(image);
        }
        json.add("relateImgs", images);
        if (note.videoUrl != null) {
            JsonObject video = new JsonObject();
            video.addProperty("lowVideoUrl", note.videoUrl);
            video.addProperty("screenshotUrl", note.screenshot);
            video.addProperty("vid", "v" + note.id);
            video.addProperty("width", 720);
            video.addProperty("height", 720);
            json.add("relateVideo", video);
        }
        JsonArray products = new JsonArray();
        for (JsonObject product : note.products) {
            products.add(product);
        }
        json.add("relateProducts", products);
        int count = 0;
        JsonArray preview = new JsonArray();
        for (Review review : reviews.values()) {
            if (review.noteId == note.id) {
                count++;
                if (review.parentId == 0 && preview.size() < 3) {
                    preview.add(reviewJson(review));
                }
            }
        }
        json.addProperty("reviewCount", count);
        json.add("snsReviews", preview);
        json.add("creator", userJson(author, viewer));
        return json;
    }

    private JsonObject userJson(User user, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("userName", user.name);
        json.addProperty("sign", user.sign);
        json.addProperty("isOfficialAccount", 0);
        json.addProperty("isFollowing", viewer != null && viewer.following.contains(user.uid) ? 1 : 0);
        json.addProperty("isFollower", viewer != null && user.following.contains(viewer.uid) ? 1 : 0);
        int followers = 0;
        for (User other : users.values()) {
            if (other.following.contains(user.uid)) {
                followers++;
            }
        }
        json.addProperty("followerCount", followers);
        json.addProperty("followingCount", user.following.size());
        json.addProperty("likedCount", user.liked.size());
        return json;
    }

    private JsonObject reviewJson(Review review) {
        JsonObject json = new JsonObject();
        json.addProperty("id", review.id);
        json.addProperty("status", 1);
        json.add("creator", userJson(users.get(review.uid), null));
        json.addProperty("content", review.content);
        json.addProperty("createAt", review.createAt);
        if (review.replyUid != 0) {
            json.add("replyUser", userJson(users.get(review.replyUid), null));
        }
        if (review.parentId == 0) {
            JsonArray subReviews = new JsonArray();
            for (Review reply : reviewsOf(review.noteId, review.id)) {
                subReviews.add(reviewJson(reply));
            }
            json.add("subReviews", subReviews);
        }
        return json;
    }

    private static long number(Request request, String name) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static MockResponse answer(int code, String message, JsonElement body) {
        return BackendServer.envelope(code == 503 ? 503 : 200, code, message, body);
    }

    // ---- the state a test sets up, as the real service would hold it ----

    public synchronized void addUser(long uid, String name) {
        if (users.containsKey(uid)) {
            return;
        }
        User user = new User();
        user.uid = uid;
        user.name = name;
        users.put(uid, user);
    }

    /** Opens a session for the user and returns its token, which the login service would have set as a cookie. */
    public synchronized String signIn(long uid) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, uid);
        return token;
    }

    public synchronized long photoNote(long uid, String content, String... images) {
        Note note = newNote(uid, 1, content);
        note.images = java.util.Arrays.asList(images);
        return note.id;
    }

    public synchronized long videoNote(long uid, String content, String videoUrl, String screenshot) {
        Note note = newNote(uid, 2, content);
        note.videoUrl = videoUrl;
        note.screenshot = screenshot;
        return note.id;
    }

    private Note newNote(long uid, int type, String content) {
        Note note = new Note();
        note.id = ++nextId;
        note.uid = uid;
        note.type = type;
        note.content = content;
        note.createAt = clock += 1000;
        notes.put(note.id, note);
        return note;
    }

    public synchronized void addProduct(long noteId, String name, String detailUrl) {
        JsonObject product = new JsonObject();
        product.addProperty("id", ++nextId);
        product.addProperty("name", name);
        product.addProperty("listPrice", 9.5f);
        product.addProperty("priceSymbol", "$");
        product.addProperty("detailUrl", detailUrl);
        notes.get(noteId).products.add(product);
    }

    public synchronized long comment(long uid, long noteId, String content) {
        Review review = new Review();
        review.id = ++nextId;
        review.noteId = noteId;
        review.uid = uid;
        review.content = content;
        review.createAt = clock += 1000;
        reviews.put(review.id, review);
        return review.id;
    }

    public synchronized void like(long uid, long noteId) {
        users.get(uid).liked.add(noteId);
    }

    public synchronized void follow(long uid, long followed) {
        users.get(uid).following.add(followed);
    }

    public synchronized void setSign(long uid, String sign) {
        users.get(uid).sign = sign;
    }

    /** Banners of a kind: 1 the popular feed's, 2 discover's. */
    public synchronized void addBanner(int type, String image, String link) {
        JsonObject banner = new JsonObject();
        banner.addProperty("bannerImg", image);
        banner.addProperty("jumpAddress", link);
        banners.computeIfAbsent(type, t -> new JsonArray()).add(banner);
    }

    /** A charm window waiting for the user; it is handed out once. */
    public synchronized void setCharmWindow(long uid, String title, String content) {
        JsonObject window = new JsonObject();
        window.addProperty("title", title);
        window.addProperty("content", content);
        charmWindows.put(uid, window);
    }

    /** While down, every endpoint of this area answers 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    // ---- what the service holds after the app's requests ----

    public synchronized int likeCount(long noteId) {
        return likeCount(notes.get(noteId));
    }

    public synchronized boolean follows(long uid, long followed) {
        return users.get(uid).following.contains(followed);
    }

    public synchronized boolean hasNote(long noteId) {
        return notes.containsKey(noteId);
    }

    public synchronized String sign(long uid) {
        return users.get(uid).sign;
    }

    /** The comments on a note, oldest first, as "author: text" ("author > replied: text" for a reply). */
    public synchronized List<String> comments(long noteId) {
        List<String> list = new ArrayList<>();
        for (Review review : reviews.values()) {
            if (review.noteId == noteId) {
                list.add(users.get(review.uid).name + (review.replyUid == 0 ? "" : " > " + users.get(review.replyUid).name)
                        + ": " + review.content);
            }
        }
        return list;
    }

    /** Whether the user's following red dot was cleaned after the given note was posted. */
    public synchronized boolean redDotCleanedAfter(long uid, long noteId) {
        return users.get(uid).redDotCleanedAt >= notes.get(noteId).createAt;
    }
}
