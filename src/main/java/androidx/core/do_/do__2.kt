/*
 * Index access, a removable iterator and a restartable Sequence over a ViewGroup's children; the
 * Sequence builds a fresh iterator from index zero each time it is iterated.
 */
@file:JvmName("do__2")

package androidx.core.do_

import android.view.View
import android.view.ViewGroup

public fun ViewGroup.do__5(index: Int): View {
    return getChildAt(index)
            ?: throw IndexOutOfBoundsException("Index: $index, Size: ${childCount}")
}

public fun ViewGroup.do__6(): MutableIterator<View>
        = object : MutableIterator<View> {
    private var index = 0

    override fun next() = do__5()

    override fun hasNext() = index < childCount

    fun do__5(): View {
        return getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        // Removes the child that next just returned, and stepping back means the following next
        // reads the child that shifted into that slot.
        removeViewAt(--index)
    }
}

public fun ViewGroup.if__4(): Sequence<View> = Sequence { do__6() }
