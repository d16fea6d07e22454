/*
 * Gson model for the splash-ad response; the JSON key itemList fills list, the items that the
 * selection strategies choose from.
 */
package club.daltelio.ui.splashads.model;

import club.daltelio.baselibrary.model.NoProguard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SplashAdsData implements NoProguard {
  public String strategy;
  @SerializedName(value = "itemList")
  public List<SplashAdsItemData> list;
  public String gender;
  public String countryCode;
}
