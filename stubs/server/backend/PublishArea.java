// Stands in for the services behind publishing and media uploads: the social service's publish calls
// ("club-sns/sns/note/...": the upload grant for photos, the video pre-sign, the related products of the cart,
// favourites and orders, the note commit), the S3 bucket the photos go to with the granted temporary
// credentials, the pre-signed upload URLs that videos and avatars are PUT to, the file pre-sign of the mix
// service and the member service's avatar update. Uploaded files, notes and avatars are kept in memory; the
// signed-in user is the one whose session token the app sends as its Authorization (copied from its cookie).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

public final class PublishArea implements BackendServer.Area {

    /** Answered for a product page past the end of the list: the app shows its empty or "no more" state. */
    public static final int NO_DATA = 23103;
    public static final String BUCKET = "sns-note-images";

    private static final String NOTE = "/club-sns/sns/note/";
    private static final String UPLOAD = "/upload/";

    /** Temporary S3 credentials handed out by grantKey.do, for the photos the grant names. */
    private static final class Grant {
        String secret;
        String token;
        final Set<String> sha1s = new HashSet<>();
    }

    /** A file the app may PUT once to its pre-signed URL. */
    private static final class Pending {
        String remotePath;
        String vid;
        String md5;
        long size;
    }

    /** A committed note. */
    public static final class Note {
        public long id;
        public long uid;
        public String content;
        public final List<String> images = new ArrayList<>();
        public String vid;
        public final List<Integer> products = new ArrayList<>();
    }

    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    /** Stored files by path: "bucket/key" for S3 objects, the remote path for pre-signed uploads. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Uploaded videos: vid to the MD5 of their bytes. */
    private final Map<String, String> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, List<Integer>> lists = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<Long, String> avatars = new HashMap<>();
    private long nextId;

    @Override
    public synchronized void reset() {
        sessions.clear();
        grants.clear();
        pending.clear();
        files.clear();
        videos.clear();
        products.clear();
        lists.clear();
        notes.clear();
        avatars.clear();
        nextId = 100;
    }

    public PublishArea() {
        reset();
    }

    @Override
    public synchronized MockResponse handle(Request request) {
        String path = request.path;
        if (path.startsWith("/" + BUCKET + "/") && "PUT".equals(request.method)) {
            return putObject(request, path.substring(1));
        }
        if (path.startsWith("/" + BUCKET + "/") && "GET".equals(request.method)) {
            byte[] content = files.get(path.substring(1));
            // Each stored object is served as image/jpeg whatever its bytes are, whereas S3
            // answers a GET with the Content-Type that was given when the object was uploaded.
            return content == null ? s3Error(404, "NoSuchKey", "The specified key does not exist.")
                    : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(content));
        }
        if (path.startsWith(UPLOAD) && "PUT".equals(request.method)) {
            return upload(request, path.substring(UPLOAD.length()));
        }
        boolean note = path.startsWith(NOTE) && (path.endsWith("/grantKey.do") || path.endsWith("/preSign.do")
                || path.endsWith("/commit.do") || path.endsWith("/product/getList.do"));
        if (!note && !path.equals("/gw/cf-mix-service/upload/preSign")
                && !path.equals("/gw/cf-member/account/uploadAvatar")) {
            return null;
        }
        Long uid = sessions.get(request.header("Authorization"));
        if (uid == null) {
            return answer(401, "please log in", null);
        }
        JsonObject json = request.json();
        if (json == null) {
            return answer(400, "body missing", null);
        }
        switch (path.startsWith(NOTE) ? path.substring(NOTE.length()) : path) {
            case "image/upload/grantKey.do":
                return grantKey(json);
            case "video/upload/preSign.do":
                return preSign(request, json.get("fileMd5"), json.get("fileSize"), "sns/video/", ".mp4", true);
            case "product/getList.do":
                return productList(request, uid, json);
            case "commit.do":
                return commit(uid, json);
            case "/gw/cf-mix-service/upload/preSign":
                return preSign(request, json.get("fileMd5"), json.get("fileSize"), "avatar/" + uid + "/", ".jpg", false);
            default: {
                String url = json.has("url") ? json.get("url").getAsString() : "";
                if (!files.containsKey(url)) {
                    return answer(400, "file not uploaded", null);
                }
                avatars.put(uid, url);
                return answer(200, "ok", new JsonObject());
            }
        }
    }

    private MockResponse grantKey(JsonObject json) {
        JsonArray images = json.has("choosedImgs") ? json.getAsJsonArray("choosedImgs") : new JsonArray();
        if (images.size() == 0) {
            return answer(400, "no images", null);
        }
        Grant grant = new Grant();
        for (JsonElement image : images) {
            grant.sha1s.add(image.getAsJsonObject().get("sha1").getAsString());
        }
        String keyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        grant.secret = UUID.randomUUID().toString();
        grant.token = UUID.randomUUID().toString();
        grants.put(keyId, grant);
        JsonObject token = new JsonObject();
        token.addProperty("aws_access_key_id", keyId);
        token.addProperty("aws_secret_access_key", grant.secret);
        token.addProperty("aws_session_token", grant.token);
        token.addProperty("aws_bucket", BUCKET);
        token.addProperty("region", "ap-south-1");
        JsonObject body = new JsonObject();
        body.add("tokenInfo", token);
        return answer(200, "ok", body);
    }

    /** S3 PutObject: the credentials and session token of a grant, for a photo the grant names, keyed by its SHA-1. */
    private MockResponse putObject(Request request, String object) {
        String auth = String.valueOf(request.header("Authorization"));
        Grant grant = null;
        for (Map.Entry<String, Grant> entry : grants.entrySet()) {
            // Only the access key id named in the Authorization header is matched here. The
            // signature is never computed or compared, and the grant's secret is never used. S3
            // instead rejects a request whose SigV4 or SigV2 signature does not match the secret
            // key.
            if (auth.contains("Credential=" + entry.getKey() + "/") || auth.startsWith("AWS " + entry.getKey() + ":")) {
                grant = entry.getValue();
            }
        }
        if (grant == null || !grant.token.equals(request.header("x-amz-security-token"))) {
            return s3Error(403, "AccessDenied", "Access Denied");
        }
        byte[] content = s3Content(request);
        String sha1 = hex("SHA-1", content);
        String key = object.substring(BUCKET.length() + 1);
        // S3 itself never compares an object's bytes with a list of allowed digests or with a key
        // layout. This refusal is this stub's own. S3 answers BadDigest only when a Content-MD5 or
        // checksum header disagrees with the body.
        if (!grant.sha1s.contains(sha1) || !key.startsWith(sha1.substring(0, 2) + "/" + sha1.substring(38) + "/" + sha1 + ".")) {
            return s3Error(400, "BadDigest", "The content does not match the granted image");
        }
        files.put(object, content);
        return new MockResponse().setResponseCode(200).setHeader("ETag", "\"" + hex("MD5", content) + "\"");
    }

    /** The object's bytes; a streaming SigV4 upload comes in aws-chunked frames ("size;chunk-signature=...\r\n data\r\n"). */
    private static byte[] s3Content(Request request) {
        byte[] body = request.recorded.getBody().clone().readByteArray();
        String sha = request.header("x-amz-content-sha256");
        if (sha == null || !sha.startsWith("STREAMING-")) {
            return body;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at);
            int size = Integer.parseInt(header.substring(0, header.indexOf(';')), 16);
            // The chunk-signature part of each frame header is skipped and never checked, unlike
            // S3, which verifies every chunk's signature against the one before it.
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
            if (size == 0) {
                break;
            }
        }
        return out.toByteArray();
    }

    private MockResponse preSign(Request request, JsonElement md5, JsonElement size, String folder, String suffix, boolean video) {
        if (md5 == null || md5.isJsonNull() || size == null) {
            return answer(400, "fileMd5 and fileSize required", null);
        }
        JsonObject body = new JsonObject();
        if (video) {
            for (Map.Entry<String, String> uploaded : videos.entrySet()) {
                if (uploaded.getValue().equals(md5.getAsString())) {
                    body.addProperty("exist", 1);
                    body.addProperty("vid", uploaded.getKey());
                    body.add("preSignUploadInfo", new JsonObject());
                    return answer(200, "ok", body);
                }
            }
        }
        Pending upload = new Pending();
        upload.md5 = md5.getAsString();
        upload.size = size.getAsLong();
        upload.vid = video ? "v" + nextId++ : null;
        upload.remotePath = folder + (video ? upload.vid : upload.md5) + suffix;
        String signature = UUID.randomUUID().toString().replace("-", "");
        pending.put(signature, upload);
        String url = request.url.newBuilder().encodedPath(UPLOAD + signature).query(null).build().toString();
        if (!video) {
            body.addProperty("uploadUrl", url);
            body.addProperty("remotePath", upload.remotePath);
            return answer(200, "ok", body);
        }
        JsonObject info = new JsonObject();
        info.addProperty("uploadUrl", url);
        info.addProperty("remotePath", upload.remotePath);
        info.addProperty("httpMethod", "PUT");
        body.addProperty("exist", 0);
        body.addProperty("vid", upload.vid);
        body.add("preSignUploadInfo", info);
        return answer(200, "ok", body);
    }

    /** A PUT to a pre-signed URL: taken once, when the bytes are the size and MD5 that were signed. */
    private MockResponse upload(Request request, String signature) {
        Pending upload = pending.get(signature);
        byte[] content = request.recorded.getBody().clone().readByteArray();
        if (upload == null) {
            return s3Error(403, "AccessDenied", "Request has expired or is not signed");
        }
        if (content.length != upload.size || !hex("MD5", content).equals(upload.md5)) {
            return s3Error(400, "BadDigest", "The content does not match the signed file");
        }
        pending.remove(signature);
        files.put(upload.remotePath, content);
        if (upload.vid != null) {
            videos.put(upload.vid, upload.md5);
        }
        return new MockResponse().setResponseCode(200);
    }

    private MockResponse productList(Request request, long uid, JsonObject json) {
        List<Integer> ids = lists.get(uid + "/" + json.get("type").getAsString());
        int pageSize = json.get("pageSize").getAsInt();
        int from = (json.get("pageNo").getAsInt() - 1) * pageSize;
        if (ids == null || from >= ids.size()) {
            return answer(NO_DATA, "no data", null);
        }
        JsonArray page = new JsonArray();
        for (int id : ids.subList(from, Math.min(ids.size(), from + pageSize))) {
            JsonObject product = products.get(String.valueOf(id)).deepCopy();
            product.addProperty("coverImgLow", request.url.newBuilder().encodedPath("/img/products/" + id + ".jpg").query(null).build().toString());
            page.add(product);
        }
        JsonObject body = new JsonObject();
        body.add("productList", page);
        return answer(200, "ok", body);
    }

    private MockResponse commit(long uid, JsonObject json) {
        Note note = new Note();
        note.uid = uid;
        note.content = json.has("content") ? json.get("content").getAsString() : "";
        if (json.has("imgFiles")) {
            for (JsonElement image : json.getAsJsonArray("imgFiles")) {
                String path = image.getAsString();
                if (!files.containsKey(path.startsWith("/") ? path.substring(1) : path)) {
                    return answer(400, "image not uploaded: " + path, null);
                }
                note.images.add(path);
            }
        }
        if (json.has("vid")) {
            note.vid = json.get("vid").getAsString();
            if (!videos.containsKey(note.vid)) {
                return answer(400, "video not uploaded", null);
            }
        }
        if (note.images.isEmpty() && note.vid == null) {
            return answer(400, "a note needs photos or a video", null);
        }
        if (json.has("relatedProducts")) {
            for (JsonElement product : json.getAsJsonArray("relatedProducts")) {
                int id = product.getAsInt();
                boolean own = false;
                for (int type = 1; type <= 3; type++) {
                    own |= lists.containsKey(uid + "/" + type) && lists.get(uid + "/" + type).contains(id);
                }
                if (!own) {
                    return answer(400, "product " + id + " is not in your cart, favourites or orders", null);
                }
                note.products.add(id);
            }
        }
        note.id = nextId++;
        notes.add(note);
        JsonObject body = new JsonObject();
        body.addProperty("noteId", String.valueOf(note.id));
        return answer(200, "ok", body);
    }

    private static String hex(String algorithm, byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse s3Error(int status, String code, String message) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                        + message + "</Message><RequestId>0</RequestId></Error>");
    }

    private static MockResponse answer(int code, String message, JsonElement body) {
        return BackendServer.envelope(code < 600 ? code : 200, code, message, body);
    }

    // ---- the state a test sets up or reads, as the real services would hold it ----

    /** Starts a session for the user and returns its token (the app's Authorization cookie). */
    public synchronized String signIn(long uid) {
        String token = "session-" + uid + "-" + UUID.randomUUID();
        sessions.put(token, uid);
        return token;
    }

    /** Puts a product on one of the user's lists: type 1 the cart, 2 the favourites, 3 the paid orders. */
    public synchronized void addProduct(long uid, int type, int id, String name, float price) {
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("productTempId", id);
        product.addProperty("name", name);
        product.addProperty("listPrice", price);
        product.addProperty("priceSymbol", "Rs.");
        products.put(String.valueOf(id), product);
        lists.computeIfAbsent(uid + "/" + type, k -> new ArrayList<>()).add(id);
    }

    public synchronized List<Note> notes() {
        return new ArrayList<>(notes);
    }

    /** Stores a photo in the bucket, as an earlier upload did; returns its path in the bucket. */
    public synchronized String putPhoto(String key, byte[] content) {
        files.put(BUCKET + "/" + key, content);
        return BUCKET + "/" + key;
    }

    /** The stored file at a path ("bucket/key" for photos, the remote path for videos and avatars), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized String avatar(long uid) {
        return avatars.get(uid);
    }
}
