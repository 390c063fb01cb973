@file:JvmName("b_2")

package a5

/**
 * Returns an [a_2] list backed by the given enum [entries].
 */
fun <T : Enum<T>> a(entries: Array<T>): a_2<T> = c_2(entries)
