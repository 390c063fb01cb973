package a5

import java.io.Serializable

internal class c_2<T : Enum<T>>(private val d: Array<T>) :
    AbstractList<T>(),
    a_2<T>,
    Serializable {
    private fun writeReplace(): Any = d_2(d)

    override val size: Int get() = d.size

    /**
     * Ordinal lookup only holds if d is in ordinal order. The identity check rejects a constant of
     * another enum that has the same ordinal.
     */
    override operator fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        return ordinal in d.indices && d[ordinal] === element
    }

    override operator fun get(index: Int): T {
        val storage = d
        val length = storage.size
        if (index < 0 || index >= length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return storage[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if ((ordinal in d.indices && d[ordinal] === element)) ordinal else -1
    }

    /**
     * Each constant sits only at its ordinal, so the first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
