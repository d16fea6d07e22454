/*
 * One selectable host entry with an optional, mutable display name and host.
 */
package club.daltelio.ui.debug.model

data class HostModel(var name: String? = null, var host: String? = null)
