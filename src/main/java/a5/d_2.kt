package a5

import java.io.Serializable

class d_2<E : Enum<E>>(entries: Array<E>) :
    Serializable {
    /**
     * The array's component type is the enum class itself.
     */
    private val d: Class<E> = entries::class.java.componentType as Class<E>

    /**
     * Rebuilds the list from the enum's current constants rather than from stored elements.
     */
    private fun readResolve(): Any = a(d.enumConstants)

    companion object {
        private const val serialVersionUID: Long = 0
    }
}
