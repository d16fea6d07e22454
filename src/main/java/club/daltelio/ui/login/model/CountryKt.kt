/*
 * Values for Country.registerDefault, which defaults to PHONE.
 */
package club.daltelio.ui.login.model

const val EMAIl = 2
const val PHONE = 1
