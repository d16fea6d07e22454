package club.daltelio.ui.login.model

/**
 * 用来给all user相关的解析用
 */
class UserWrapper<out T>(
    val users: T
)
