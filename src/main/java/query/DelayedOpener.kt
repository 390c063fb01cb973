package query

import com.coloros.remoteguardservice.appevent.AppEventManager
import com.coloros.remoteguardservice.appevent.AppEventManager2
import com.coloros.remoteguardservice.appevent.AppEventProvider.AppEventList
import com.coloros.remoteguardservice.appevent.AppEventProvider.AppEventListWithLastEvent
import com.coloros.remoteguardservice.appevent.AppEventProvider.MinorsModeEventList

/**
 * The JSON of one [start, end) range for AppEventProvider, by kind: 0 music events with the
 * packages still playing at start, 1 all events, 2 minors-mode events, 3 installation events.
 */
class DelayedOpener(private val kind: Int) {
    fun query(start: Long, end: Long): String = when (kind) {
        0 -> AppEventListWithLastEvent(
            start, end, AppEventManager.queryMusicEvents(start, end), AppEventManager.queryLatestMusicEvents(start)
        ).toJson()
        1 -> AppEventList(start, end, AppEventManager.queryAllEvents(start, end)).toJson()
        2 -> MinorsModeEventList(start, end, AppEventManager2.getEventsBetween(start, end)).toJson()
        3 -> AppEventList(start, end, AppEventManager.queryInstallationEvents(start, end)).toJson()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
