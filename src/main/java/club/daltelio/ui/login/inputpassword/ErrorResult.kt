/*
 * Pairs an error code with its message; both are set once at construction.
 */
package club.daltelio.ui.login.inputpassword

class ErrorResult {
    val code: Int
    val message: String

    constructor(code: Int, message: String) {
        this.code = code
        this.message = message
    }
}
