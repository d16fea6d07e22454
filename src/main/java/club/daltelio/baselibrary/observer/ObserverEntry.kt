/*
 * Pairs a value, settable only within this class, with an active flag.
 */
package club.daltelio.baselibrary.observer

class ObserverEntry<T> {
    var value: T? = null
        private set

    var active: Boolean = false

}
