package app.opener

import androidx.lifecycle.Observer
import app.limit.LimitActionProcessor
import com.coloros.remoteguardservice.appevent.AppEventManager
import com.coloros.remoteguardservice.appevent.MinorsModeEventManager
import com.coloros.remoteguardservice.appevent.AppEventProvider.AppEventList
import com.coloros.remoteguardservice.appevent.AppEventProvider.AppEventListWithLastEvent
import com.coloros.remoteguardservice.appevent.AppEventProvider.MinorsModeEventList

/**
 * One class for several uses, chosen by kind. For AppEventProvider, the JSON of one [start, end)
 * range by kind: 0 music events with the packages still playing at start, 1 all events, 2
 * minors-mode events, 3 installation events. As LimitActionProcessor's time-guarder observer (kind
 * 2), it hands on the pending limited packages. Kind 1 is also the callback the minors-mode
 * observer holds.
 */
class EventRangeQuery(private val kind: Int) : Observer<Boolean> {
    fun query(start: Long, end: Long): String = when (kind) {
        0 -> AppEventListWithLastEvent(
            start, end, AppEventManager.queryMusicEvents(start, end), AppEventManager.queryLatestMusicEvents(start)
        ).toJson()
        1 -> AppEventList(start, end, AppEventManager.queryAllEvents(start, end)).toJson()
        2 -> MinorsModeEventList(start, end, MinorsModeEventManager.getEventsBetween(start, end)).toJson()
        3 -> AppEventList(start, end, AppEventManager.queryInstallationEvents(start, end)).toJson()
        else -> throw IllegalArgumentException("kind $kind")
    }

    override fun onChanged(t: Boolean?) {
        if (kind == 2) {
            LimitActionProcessor.flushPendingPackages(t)
        }
    }
}
