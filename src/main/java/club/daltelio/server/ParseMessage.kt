/*
 * A mutable holder whose one nullable field stays null until set.
 */
package club.daltelio.server

/**
 * The JSON in a push's "data" field; only its action is read.
 */
class ParseMessage {
    var action: String? = null
}
