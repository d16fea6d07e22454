/*
 * Udesk page URL, built once from NetworkHelper.baseUrl; later base URL changes are not picked up.
 */
package club.daltelio.udesk

import club.daltelio.baselibrary.net.NetworkHelper

private val udeskPageUrl = NetworkHelper.baseUrl + "pages/udesk"

fun getUdeskPageUrl(): String = udeskPageUrl
