/*
 * Marker type with no members that the sign-up presenter listens for on EventBus.
 */
package club.daltelio.ui.login.signup

class LoginPlaceholder
