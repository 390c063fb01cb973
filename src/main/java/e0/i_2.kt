package e0

import androidx.work.ListenableWorker
import androidx.work.OverwritingInputMerger
import java.util.LinkedHashSet
import java.util.UUID
import androidx.work.impl.model.WorkSpec

class i_2(id: UUID, workSpec: WorkSpec, tags: LinkedHashSet<String>) :
    n_2(id, workSpec, tags) {
    class a_2(workerClass: Class<out ListenableWorker?>?) :
        n_2.a_2<i_2.a_2, i_2>(workerClass) {
        
        init {
            // Every builder starts with OverwritingInputMerger's class name stored in g().d,
            // before any caller changes it.
            g().inputMergerClassName = OverwritingInputMerger::class.java.name
        }

        override fun f() = this

        override fun c() = i_2(
            d(),
            g(),
            e(),
        )}
}
