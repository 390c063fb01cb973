/*
 * Base set whose final size property delegates to computeSize.
 */
package util.collect

import java.util.AbstractSet

abstract class UniqueSet<E> protected constructor() : AbstractSet<E>() {
    final override val size: Int
        get() = computeSize()

    abstract fun computeSize(): Int

}
