@file:JvmName("VersionUpdateKt")

package club.daltelio.ui.login.model

// 软更新
const val SOFT_UPDATE = "softUpdate"

//硬更新
const val FORCE_UPDATE = "forceUpdate"
