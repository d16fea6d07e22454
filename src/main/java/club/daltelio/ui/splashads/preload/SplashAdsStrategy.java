/*
 * Chooses one splash ad item from the ad data: subclasses implement select and can use
 * filterActive to narrow the list to items whose time window contains the current moment.
 */
package club.daltelio.ui.splashads.preload;

import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class SplashAdsStrategy {

    abstract SplashAdsItemData select(SplashAdsData data);

    List<SplashAdsItemData> filterActive(SplashAdsData data) {
        List<SplashAdsItemData> filteredData = new ArrayList<>();
        // Null data or a null list yields an empty list, never null.
        if (data == null || data.list == null) {
            return filteredData;
        }
        // Read once so every item is checked against the same instant.
        long current = Calendar.getInstance().getTimeInMillis();
        for (SplashAdsItemData item : data.list) {
            if (isActive(item, current)) {
                filteredData.add(item);
            }
        }
        return filteredData;
    };

    boolean isActive(SplashAdsItemData item, long currentMillis) {
        // Both bounds are strict: with startAt 100 and expireAt 200, time 100 or 200 counts as
        // inactive. Null items are skipped.
        return  item != null && item.startAt < currentMillis && item.expireAt > currentMillis;
    }
}
