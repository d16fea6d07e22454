/*
 * Pairs an integer length with a long duration value.
 */
package club.daltelio.ui.splash.model

data class Limit(val length: Int, val duration: Long)
