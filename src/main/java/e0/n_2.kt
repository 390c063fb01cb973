package e0

import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec
import java.util.LinkedHashSet
import java.util.UUID

/**
 * A request for work: its id, its work spec and its tags. WorkManager's own WorkRequest builder
 * keeps its members internal, so a request built outside WorkManager has this base.
 */
abstract class n_2(val id: UUID, val workSpec: WorkSpec, val tags: Set<String>) {

    /**
     * Builds a request for the given worker class: a new id, a work spec for the class, and the
     * class name as its first tag.
     */
    abstract class a_2<B : a_2<B, *>, W : n_2>(workerClass: Class<out ListenableWorker?>?) {
        private val id: UUID = UUID.randomUUID()
        private val workSpec = WorkSpec(id.toString(), workerClass!!.name)
        private val tags = linkedSetOf(workerClass!!.name)

        fun d(): UUID = id

        fun g(): WorkSpec = workSpec

        fun e(): LinkedHashSet<String> = tags

        abstract fun f(): B

        abstract fun c(): W
    }
}
