/*
 * Holds a numeric code and a message text, delivered as a result.
 */
package club.daltelio.ui.login.setpassword

class ResultMessage(val code: Int, val message: String)
