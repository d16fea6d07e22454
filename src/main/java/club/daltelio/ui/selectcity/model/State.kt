/*
 * Pairs a StateItem with the mutable list of its city names.
 */
package club.daltelio.ui.selectcity.model

data class State(
        val state:StateItem,
        val cities :MutableList<String>
)
