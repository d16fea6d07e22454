/*
 * Data class carrying one index label string, compared by value.
 */
package club.daltelio.ui.selectcity.model

data class Indexer (val char : String)
