/*
 * Wraps one string; equal instances hold equal strings.
 */
package club.daltelio.ui.main.model

data class ActivityWindowCallback(val data: String)
