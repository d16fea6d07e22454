/*
 * Product list URL on the network base URL, for category 0.
 */
package club.daltelio.ui.main

import club.daltelio.baselibrary.net.NetworkHelper

val productListUrl = "${NetworkHelper.baseUrl}product_list?categoryId=0"
