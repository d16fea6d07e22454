/*
 * Base for a list of value-tagged entries, where dispatch, synchronized on the instance, marks the
 * first entry whose value equals the given one inactive.
 */
package club.daltelio.baselibrary.observer

import java.util.Vector

abstract class ObserverList<T> {

    companion object {
    }

    private var observers: Vector<ObserverEntry<T>>? = null

    @Synchronized
    fun dispatch(value: T) {
        // Returns without doing anything until the list has been created.
        observers ?: return

        val iterator = observers!!.elements()
        while (iterator.hasMoreElements()) {
            val entry = iterator.nextElement()
            if (value == entry?.value) {
                entry.active = false //set this observer inactive
                break
            }
        }
    }

}
