@file:JvmName("ProfileConfigHolder")

package club.daltelio.ui.sns.profile.header

import club.daltelio.ui.login.model.Config

/**
 * Holds a shared [Config] instance.
 */
var config: Config? = null
