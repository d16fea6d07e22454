/*
 * Value type holding a state's numeric id and display name.
 */
package club.daltelio.ui.selectcity.model

data class StateItem(
        val id:Int,
        val name:String
)
