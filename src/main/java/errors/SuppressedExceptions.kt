/*
 * Marks one throwable as suppressed by another through reflection, looking up
 * Throwable.addSuppressed once on first use; if no such method exists, the call does nothing.
 */
package errors

open class SuppressedExceptions {
    open fun addSuppressed(throwable: Throwable, suppressed: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(throwable, suppressed)
    }

    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod = Throwable::class.java.methods.firstOrNull { method ->
            method.name == "addSuppressed" && method.parameterTypes.let { parameterTypes ->
                parameterTypes.size == 1 && parameterTypes[0] == Throwable::class.java
            }
        }
    }
}
