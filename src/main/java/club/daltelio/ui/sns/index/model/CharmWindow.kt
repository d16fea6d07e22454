/*
 * Pairs a non-null title and content text for one charm window.
 */
package club.daltelio.ui.sns.index.model

data class CharmWindow(val title: String, val content: String)
