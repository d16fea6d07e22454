package club.daltelio.reactnative

import android.app.Activity

/**
 * Page Stack 的配置
 */
data class PageStackConfig(val name: String, val size: Int, val list: ArrayList<Activity>)
