// Stands in for the CFLooks message center: the channel list with unread counts (message_center/v2/cflooks),
// the likes, comments, new fans and notifications each user received (message_center/v2/cflooks/* and
// club-sns/sns/record/*), which are read once listed. Who follows whom is the social area's (SnsArea answers
// the follow a new fan is followed back with).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public final class MessageArea implements BackendServer.Area {

    /** The code the app reads as "no (more) messages on this page". */
    public static final int NO_MORE = 23103;
    private static final String[][] CHANNELS = {{"comments", "Comments", "cflooks_message_comments"},
            {"likes", "Likes", "cflooks_message_likes"}, {"fans", "New fans", "cflooks_message_fans"},
            {"notification", "Notifications", "cflooks_message_notification"}};

    private static final class Message {
        final String channel;
        final JsonObject item;
        final String text;
        boolean read;

        Message(String channel, JsonObject item, String text) {
            this.channel = channel;
            this.item = item;
            this.text = text;
        }
    }

    private final Map<Long, String> names = new HashMap<>();
    private final Map<Long, List<Message>> inboxes = new HashMap<>();
    private final SnsArea social;
    private long clock;

    @Override
    public void reset() {
        names.clear();
        inboxes.clear();
        clock = System.currentTimeMillis() - 3600000;
    }

    public MessageArea(SnsArea social) {
        this.social = social;
        reset();
    }

    public void addUser(long uid, String name) {
        names.put(uid, name);
        social.addUser(uid, name);
    }

    /** The user {@code from} likes a note of {@code to}'s. */
    public void like(long from, long to, long noteId) {
        JsonObject like = new JsonObject();
        like.add("user", user(from, to));
        like.add("note", note(noteId, to));
        like.addProperty("create_at", ++clock);
        receive(to, new Message("likes", like, names.get(from) + " liked your post"));
    }

    /** The user {@code from} comments on a note of {@code to}'s; note id 0 names none (the post is gone). */
    public void comment(long from, long to, long noteId, String text) {
        JsonObject review = new JsonObject();
        review.addProperty("id", clock);
        review.addProperty("status", 1);
        review.add("creator", user(from, to));
        review.addProperty("content", text);
        review.addProperty("createAt", ++clock);
        JsonObject comment = new JsonObject();
        if (noteId != 0) {
            comment.add("note", note(noteId, to));
        }
        comment.add("replyReview", review);
        comment.addProperty("replyType", 0);
        receive(to, new Message("comments", comment, names.get(from) + ": " + text));
    }

    /** The user {@code from} starts following {@code to}. */
    public void follow(long from, long to) {
        social.follow(from, to);
        JsonObject fan = new JsonObject();
        fan.addProperty("uid", from);
        fan.addProperty("followTime", ++clock);
        receive(to, new Message("fans", fan, names.get(from) + " started following you"));
    }

    public boolean follows(long from, long to) {
        return social.follows(from, to);
    }

    public void notify(long to, String title, String content, String url, boolean expired) {
        JsonObject notice = new JsonObject();
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("imageUrl", "/notices/" + clock + ".png");
        notice.addProperty("url", url);
        notice.addProperty("hasExpired", expired);
        notice.addProperty("createAt", ++clock);
        receive(to, new Message("notification", notice, title));
    }

    private void receive(long to, Message message) {
        inboxes.computeIfAbsent(to, key -> new ArrayList<>()).add(0, message);
    }

    @Override
    public MockResponse handle(Request request) {
        String path = request.path;
        if (path.equals("/message_center/v2/cflooks")) {
            return StartArea.ok(channels(request, uid(request)));
        }
        for (String[] channel : CHANNELS) {
            if (path.equals("/message_center/v2/cflooks/" + channel[0])) {
                String key = channel[0].equals("notification") ? "notificationList" : channel[0].equals("likes") ? "likesList" : "list";
                return page(request, channel[0], key, true);
            }
        }
        switch (path) {
            case "/club-sns/sns/record/commentList.do":
                return page(request, "comments", "commentInfoList", false);
            case "/club-sns/sns/record/newFansList.do":
                return page(request, "fans", "userList", false);
            default:
                return null;
        }
    }

    private JsonArray channels(Request request, long uid) {
        JsonArray channels = new JsonArray();
        List<Message> inbox = inboxes.getOrDefault(uid, new ArrayList<>());
        for (String[] channel : CHANNELS) {
            int unread = 0;
            String latest = null;
            for (Message message : inbox) {
                if (message.channel.equals(channel[0])) {
                    latest = latest == null ? message.text : latest;
                    unread += message.read ? 0 : 1;
                }
            }
            JsonObject model = new JsonObject();
            model.addProperty("title", channel[1]);
            model.addProperty("sub_title", latest);
            model.addProperty("unread", unread);
            model.addProperty("icon", request.url.resolve("/icons/" + channel[0] + ".png").toString());
            model.addProperty("url", "fromfactory://app.example/" + channel[2]);
            channels.add(model);
        }
        return channels;
    }

    /** A page of the user's messages of one channel; listing them reads them. */
    private MockResponse page(Request request, String channel, String key, boolean markRead) {
        long uid = uid(request);
        int pageNo = Integer.parseInt(request.param("pageNo"));
        int pageSize = Integer.parseInt(request.param("pageSize"));
        List<Message> messages = new ArrayList<>();
        for (Message message : inboxes.getOrDefault(uid, new ArrayList<>())) {
            if (message.channel.equals(channel)) {
                messages.add(message);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < messages.size() && i < pageNo * pageSize; i++) {
            if (markRead) {
                messages.get(i).read = true;
            }
            JsonObject item = messages.get(i).item.deepCopy();
            if (channel.equals("fans")) {
                item.addProperty("userName", names.get(item.get("uid").getAsLong()));
                item.addProperty("isFollowing", follows(uid, item.get("uid").getAsLong()) ? 1 : 0);
            }
            if (item.has("imageUrl")) {
                item.addProperty("imageUrl", request.url.resolve(item.get("imageUrl").getAsString()).toString());
            }
            items.add(item);
        }
        if (items.size() == 0) {
            return StartArea.error(NO_MORE, "no more messages");
        }
        JsonObject body = new JsonObject();
        body.add(key, items);
        return StartArea.ok(body);
    }

    private JsonObject user(long uid, long viewer) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("userName", names.get(uid));
        user.addProperty("isFollowing", follows(viewer, uid) ? 1 : 0);
        return user;
    }

    private JsonObject note(long noteId, long owner) {
        JsonObject note = new JsonObject();
        note.addProperty("noteId", noteId);
        note.addProperty("uid", owner);
        note.addProperty("userName", names.get(owner));
        note.addProperty("noteType", 1);
        note.addProperty("createAt", clock);
        return note;
    }

    /** The signed-in user: the uid the request names, else the r_uid cookie. */
    private static long uid(Request request) {
        String uid = request.query("uid");
        if (uid == null || uid.isEmpty() || "0".equals(uid)) {
            uid = StartArea.cookie(request, "r_uid").replace("\"", "");
        }
        return uid.isEmpty() ? 0 : Long.parseLong(uid);
    }
}
