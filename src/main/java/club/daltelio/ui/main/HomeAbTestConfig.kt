/*
 * Reads home-page and category-page A/B settings from stored JSON.
 */
package club.daltelio.ui.main

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.AppPrefs

object HomeAbTestConfig {
    /**
     * This is parsed once, on first use of the object, so later preference changes go unseen.
     * Missing data gives an empty URL, icon 0 and false.
     */
    private val abTestData: ABTestData? = AppPrefs.getInstance().abTestData?.let {
        JsonUtils.getInstance().fromJsonClass(it, ABTestData::class.java) }

    fun getUnbeatenUrl(): String = abTestData?.pageStatus?.homePage?.unbeatenUrl ?: ""

    fun getUnbeatenIcon(): Int = abTestData?.pageStatus?.homePage?.unbeatenIcon ?: 0

    fun isRnCategoryPage(): Boolean = abTestData?.pageStatus?.categoryNavigationPage?.rnPage ?: false
}
