/*
 * Picks one unexpired splash ad at random, each item's chance proportional to its weight among the
 * active items.
 */
package club.daltelio.ui.splashads.preload;

import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

import java.util.List;

public class WeightedStrategy extends SplashAdsStrategy {

    @Override
    public SplashAdsItemData select(SplashAdsData data) {
        SplashAdsItemData resultItem = null;
        if (data == null || data.list == null || data.list.isEmpty()) {
            return resultItem;
        }

        List<SplashAdsItemData> effectiveList = filterActive(data);

        // 求所有有效项的权重和
        double weightSum = 0;
        for(SplashAdsItemData item : effectiveList) {
            weightSum += item.weight;
        }

        // A zero total, for example no active items or all weights 0, yields null.
        if (weightSum != 0) {
            // 将所有有效项的权重取归一
            double weights[] = new double[effectiveList.size()];
            for(int i = 0; i < weights.length; i++){
                // Normalising makes the shares sum to about 1; weights 1 and 3 become 0.25 and
                // 0.75.
                weights[i] = effectiveList.get(i).weight / weightSum;
            }

            int index = pickWeightedIndex(weights);

            if (index > -1) {
                resultItem = effectiveList.get(index);
            }
        }

        return resultItem;
    }

    private int pickWeightedIndex(double[] weights) {
        // Math.random lies in [0,1). With shares 0.25 and 0.75, a draw of 0.6 passes the first
        // running total of 0.25 and stops at 1.0, returning index 1.
        double random = Math.random(); //　生成一个0～1的随机数
        double totalWeight = 0.0;

        for (int i = 0; i < weights.length; ++i) {
            totalWeight += weights[i];

            // 判定随机数落在哪一个区间里边
            if (random <= totalWeight) {
                return i;
            }
        }
        // Reached only if rounding leaves the final running total below the draw; select then
        // returns null.
        return -1;
    }

}
