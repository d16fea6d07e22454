/*
 * Picks splash ads in turn. It starts after the index saved in AppPrefs, wraps round the list, and
 * returns the first unexpired item.
 */
package club.daltelio.ui.splashads.preload;

import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RotatingStrategy extends SplashAdsStrategy {

    @Override
    public SplashAdsItemData select(SplashAdsData data) {
        return selectFrom(data, AppPrefs.getInstance().getShowAdsItemIndex());
    }

    private SplashAdsItemData selectFrom(SplashAdsData data, int start) {
        if (data == null || data.list == null) {
            return null;
        }
        // An out-of-range index, or the last index, restarts from the beginning. With four items a
        // stored 1 gives the order 2,3,0,1, while a stored 3 gives 0,1,2,3; an empty list yields
        // start -1 and empty sublists.
        if (start < -1 || start >= data.list.size() - 1) {
            start = -1;
        }
        // rotate the list so that it begins right after the last shown item
        List<SplashAdsItemData> cyclist = new ArrayList<>();
        cyclist.addAll(data.list.subList(start + 1, data.list.size()));
        cyclist.addAll(data.list.subList(0, start + 1));
        long current = Calendar.getInstance().getTimeInMillis();
        for (SplashAdsItemData item : cyclist) {
            if (isActive(item, current)) {
                return item;
            }
        }
        // Null when the list is empty or every item has expired.
        return null;
    }

}
