package club.daltelio.ui.sns.profile.header

import club.daltelio.ui.login.model.Config

/**
 * Holds a shared [Config] instance.
 */
object ProfileConfigHolder {
    var config: Config? = null
}
