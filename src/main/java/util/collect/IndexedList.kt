/*
 * Base list whose size and removeAt are fixed to route through computeSize and removeElementAt.
 */
package util.collect

import java.util.AbstractList

abstract class IndexedList<E> protected constructor() : AbstractList<E>() {
    final override val size: Int
        get() = computeSize()

    abstract fun computeSize(): Int

    final override fun removeAt(index: Int): E = removeElementAt(index)

    abstract fun removeElementAt(index: Int): E
}
