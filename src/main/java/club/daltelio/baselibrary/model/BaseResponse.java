package club.daltelio.baselibrary.model;

/**
 * The envelope every API answer comes in: {"code": int, "message": string, "body": T, "md5": string}.
 * A code of 200 (or 0) is a success; any other code carries the server's message. md5, when the
 * server sends it, is a hash of the body that lets cached and fresh answers be compared.
 */
public class BaseResponse<T> implements NoProguard {

    public int code;

    public String message;

    public T body;

    public String md5;

    /**
     * True when this answer was read back from the local cache rather than the network; not part
     * of the JSON.
     */
    private transient boolean fromCache;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        return code == 200 || code == 0;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
