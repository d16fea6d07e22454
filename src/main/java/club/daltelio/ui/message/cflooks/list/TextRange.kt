/*
 * Mutable holder for a start and an end index, both starting at zero.
 */
package club.daltelio.ui.message.cflooks.list

class TextRange constructor() {
    var start = 0
    var end = 0
}
