/*
 * Carries a list of BitmapInfo from a sender to its receivers as one event object.
 */
package club.daltelio.check;

import java.util.List;

import club.daltelio.ui.album.model.BitmapInfo;

/**
 * EventBus payload: the pictures picked in the album, decoded.
 */
public class BitmapInfoListHolder {

    /**
     * The sender's list itself, not a copy, so later changes to that list are seen by receivers.
     */
    private final List<BitmapInfo> bitmaps;

    public BitmapInfoListHolder(List<BitmapInfo> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public List<BitmapInfo> getBitmaps() {
        return bitmaps;
    }
}
