package club.daltelio.ui.login.model

/**
 * 用来给login解析用
 */
class LoginWrapper(
    val login: LoginResult
)
