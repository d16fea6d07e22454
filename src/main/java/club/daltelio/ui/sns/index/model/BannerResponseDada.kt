/*
 * Wraps a banner response's ApiBanner list, which may itself be null.
 */
package club.daltelio.ui.sns.index.model

class BannerResponseDada(var bannerList: List<ApiBanner>?)
