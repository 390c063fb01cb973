package e0

import androidx.work.ListenableWorker
import androidx.work.OverwritingInputMerger
import java.util.LinkedHashSet
import java.util.UUID
import j0.t_2

class i_2(id: UUID, workSpec: t_2, tags: LinkedHashSet<String>) :
    n_2(id, workSpec, tags) {
    class a_2(workerClass: Class<out ListenableWorker?>?) :
        n_2.a_2<i_2.a_2, i_2>(workerClass) {
        
        init {
            // Every builder starts with OverwritingInputMerger's class name stored in g().d,
            // before any caller changes it.
            g().d = OverwritingInputMerger::class.java.name
        }

        override fun f() = this

        override fun c() = i_2(
            d(),
            g(),
            e(),
        )}
}
