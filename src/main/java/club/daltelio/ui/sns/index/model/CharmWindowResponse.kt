/*
 * Wraps one optional CharmWindow; a null window means none was returned.
 */
package club.daltelio.ui.sns.index.model

data class CharmWindowResponse(val window: CharmWindow?)
