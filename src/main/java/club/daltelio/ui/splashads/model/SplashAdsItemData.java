/*
 * One splash-ad entry; the strategies compare expireAt against epoch milliseconds, and
 * WeightedStrategy uses weight as a relative share.
 */
package club.daltelio.ui.splashads.model;

import club.daltelio.baselibrary.model.NoProguard;

import java.io.Serializable;

public class SplashAdsItemData implements NoProguard, Serializable {
  public int showSeconds;
  public String imageUrl;
  public String jumpUrl;
  public long startAt;
  public long expireAt;
  public int weight;
}
