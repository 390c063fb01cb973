package androidx.work.impl

import androidx.work.impl.model.WorkGenerationalId as l_2

/**
 * In-memory record holding the id of a piece of work.
 */
class t_2(
    private val a: l_2
) {
    /**
     * Returns the same id object the record was built with.
     */
    fun a(): l_2 = a
}
