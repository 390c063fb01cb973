/*
 * Declares the app_event_table inserts, deletions and queries by time range, event-type list and
 * package.
 */
package events.dao;

import java.util.List;

import app.dto.AppEventDto;

/**
 * The app_event_table queries that AppEventManager runs, implemented by AppEventDao.
 */
public interface EventDao {
    /**
     * Varargs, so one call can insert several events.
     */
    void insertAll(AppEventDto... events);

    /**
     * Used to remove events older than the given timestamp.
     */
    void deleteBefore(long timestamp);

    List<AppEventDto> queryAllBetween(long start, long end);

    List<AppEventDto> queryByTypesBetween(long start, long end, List<Integer> types);

    List<AppEventDto> queryByPackage(String packageName, List<Integer> types);

    AppEventDto queryLatestByPackage(String packageName, List<Integer> types);

    List<AppEventDto> queryByTypesBefore(long timestamp, List<Integer> types);
}
