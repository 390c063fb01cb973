/*
 * Stores minors-mode START and END events through a DAO that ProviderFactory creates lazily on
 * first use, and rebuilds the sessions that fall inside a time window. onUserChanged compares the
 * user of the event in force now with the new user and writes the matching END/START transitions.
 * It then requests audio focus and deletes records older than 15 days. getEventsBetween reads the
 * events back and pads the list so that a session already open at either edge of the window still
 * has a start and an end.
 */
package com.coloros.remoteguardservice.appevent

import android.util.Log
import app.factory.ProviderFactory
import events.dao.MinorsModeDao
import app.dto.MinorsModeEventDto
import app.limit.MediaWatcher

/**
 * Records and queries minors mode start and end events.
 */
object MinorsModeEventManager {

    /** Read by ServiceSupplier only to load this class. */
    @JvmField
    val initMarker = 0

    private val requestLazy = lazy { ProviderFactory.create(MinorsModeDao::class.java) }

    fun getEventsBetween(start: Long, end: Long): ArrayList<MinorsModeEvent> {
        val request = requestLazy.value
        // Sorting by timestamp makes head the earliest event in the window and the last element of
        // result the latest one.
        val events = request.queryBetween(start, end).sortedBy { it.timestamp }
        // queryAt(start) gives the event compared below to find a session that was already open
        // when the window begins.
        val before = request.queryAt(start)
        val head = events.firstOrNull()
        val result = ArrayList<MinorsModeEvent>()
        // If the last event before start is a START and the window does not open with a START, a
        // START at start is added so the open session stays visible.
        if ((head == null || head.type != MinorsModeEvent.TYPE_MINORS_MODE_START) &&
            before != null && before.type == MinorsModeEvent.TYPE_MINORS_MODE_START
        ) {
            result.add(MinorsModeEvent(uid = 0, type = MinorsModeEvent.Type.START, minorsUserName = before.minorsUserName, timestamp = start))
        }
        result.addAll(events.map { MinorsModeEvent.fromDto(it) })
        val lastEvent = result.lastOrNull()
        // Example: window 0..200 holding only START at 100 gives [START 100, END 200], closing the
        // open session at the window end.
        if (lastEvent != null && lastEvent.type == MinorsModeEvent.Type.START) {
            result.add(MinorsModeEvent(uid = 0, type = MinorsModeEvent.Type.END, minorsUserName = lastEvent.minorsUserName, timestamp = end))
        }
        return result
    }

    private fun insertEvent(type: MinorsModeEvent.Type, minorsUserName: String, position: Long) {
        Log.d("AppEventManager", "insertEvent to MinorsModeEventDto $type: $position")
        requestLazy.value.insert(
            MinorsModeEventDto(
                uid = 0, type = type.code, timestamp = position, minorsUserName = minorsUserName
            )
        )
    }

    fun onUserChanged(to: String?) {
        val now = System.currentTimeMillis()
        // The event in force at the current time decides who, if anyone, is in an open session.
        val event = requestLazy.value.queryAt(now)?.let { MinorsModeEvent.fromDto(it) }

        val vendorUserName = if (event?.type == MinorsModeEvent.Type.START) {
            event.minorsUserName
        } else {
            null
        }

        val position = System.currentTimeMillis()
        if (vendorUserName != to) {
            if (vendorUserName == null) {
                // This branch is reached only when to differs from a null vendorUserName, so to is
                // non-null here.
                insertEvent(MinorsModeEvent.Type.START, to!!, position)
                MediaWatcher.requestAudioFocus()
            } else if (to == null) {
                // END is written one millisecond earlier, so it sorts before any START at
                // position; switching A to B at 1000 writes END A at 999 and START B at 1000.
                insertEvent(MinorsModeEvent.Type.END, vendorUserName, position - 1)
                MediaWatcher.requestAudioFocus()
            } else {
                insertEvent(MinorsModeEvent.Type.END, vendorUserName, position - 1)
                insertEvent(MinorsModeEvent.Type.START, to, position)
                MediaWatcher.requestAudioFocus()
            }
        }

        // drop events older than 15 days
        System.currentTimeMillis().let {
            if (it > 24 * 3600 * 1000) {
                // The cutoff is now minus 1,296,000,000 ms (15 days), which fits in an Int.
                requestLazy.value.deleteBefore(it - 15 * 24 * 3600 * 1000)
            }
        }

    }
}
