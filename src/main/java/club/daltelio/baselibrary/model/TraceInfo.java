package club.daltelio.baselibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a page came from and how it was shown: the page's own id and url, the referring page's id
 * and url (passed between activities as the "page_trace_info" extra), and the statistics state
 * that the event recorder fills in (index, show time, the click that led here, back links).
 */
public class TraceInfo implements Parcelable {

    private int refererPageId;
    private int pageId;
    private String refererUrl;
    private String url;

    private int index = 1;
    private Long showTime;
    private String fromMid;
    private String fromPvid;
    private String fromAm;
    private String backUrl;
    private String backFr;
    private boolean newPage = true;

    public TraceInfo(int refererPageId, int pageId, String refererUrl, String url) {
        this.refererPageId = refererPageId;
        this.pageId = pageId;
        this.refererUrl = refererUrl;
        this.url = url;
    }

    protected TraceInfo(Parcel in) {
        refererPageId = in.readInt();
        pageId = in.readInt();
        refererUrl = in.readString();
        url = in.readString();
        index = in.readInt();
        showTime = (Long) in.readValue(Long.class.getClassLoader());
        fromMid = in.readString();
        fromPvid = in.readString();
        fromAm = in.readString();
        backUrl = in.readString();
        backFr = in.readString();
        newPage = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(refererPageId);
        dest.writeInt(pageId);
        dest.writeString(refererUrl);
        dest.writeString(url);
        dest.writeInt(index);
        dest.writeValue(showTime);
        dest.writeString(fromMid);
        dest.writeString(fromPvid);
        dest.writeString(fromAm);
        dest.writeString(backUrl);
        dest.writeString(backFr);
        dest.writeInt(newPage ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TraceInfo> CREATOR = new Creator<TraceInfo>() {
        @Override
        public TraceInfo createFromParcel(Parcel in) {
            return new TraceInfo(in);
        }

        @Override
        public TraceInfo[] newArray(int size) {
            return new TraceInfo[size];
        }
    };

    public int getRefererPageId() {
        return refererPageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getRefererUrl() {
        return refererUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The module-id prefix of the referring page ("1.<page id>"), which the mid of a click on that
     * page starts with; null when there is no referring page.
     */
    public String getPageRefererId() {
        return refererPageId != 0 ? "1." + refererPageId : null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getShowTime() {
        return showTime;
    }

    public void setShowTime(Long showTime) {
        this.showTime = showTime;
    }

    public String getFromMid() {
        return fromMid;
    }

    public void setFromMid(String fromMid) {
        this.fromMid = fromMid;
    }

    public String getFromPvid() {
        return fromPvid;
    }

    public void setFromPvid(String fromPvid) {
        this.fromPvid = fromPvid;
    }

    public String getFromAm() {
        return fromAm;
    }

    public void setFromAm(String fromAm) {
        this.fromAm = fromAm;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getBackFr() {
        return backFr;
    }

    public void setBackFr(String backFr) {
        this.backFr = backFr;
    }

    public boolean isNewPage() {
        return newPage;
    }

    public void setNewPage(boolean newPage) {
        this.newPage = newPage;
    }
}
