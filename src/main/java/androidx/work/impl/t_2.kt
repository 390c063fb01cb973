package androidx.work.impl

import androidx.work.impl.model.WorkGenerationalId

/**
 * In-memory record holding the id of a piece of work.
 */
class t_2(
    private val a: WorkGenerationalId
) {
    /**
     * Returns the same id object the record was built with.
     */
    fun a(): WorkGenerationalId = a
}
