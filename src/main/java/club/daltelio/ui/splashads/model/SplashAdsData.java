package club.daltelio.ui.splashads.model;

import club.daltelio.baselibrary.model.NoProguard;

import com.google.do_.do_.for_;

import java.util.List;

public class SplashAdsData implements NoProguard {
  public String strategy;
  @for_(do__5 = "itemList")
  public List<SplashAdsItemData> list;
  public String gender;
  public String countryCode;
}
