/*
 * Base collection whose size always comes from the subclass's computeSize.
 */
package util.collect

import java.util.AbstractCollection

abstract class SizedCollection<E> : AbstractCollection<E>() {
    final override val size: Int
        get() = computeSize()

    abstract fun computeSize(): Int
}
