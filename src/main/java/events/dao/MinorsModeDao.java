package events.dao;

import java.util.List;

import app.dto.MinorsModeEventDto;

/**
 * The minors_mode_event_table queries that MinorsModeEventManager runs, implemented by
 * MinorsModeEventDao.
 */
public interface MinorsModeDao {
    void insert(MinorsModeEventDto... events);

    void deleteBefore(long timestamp);

    MinorsModeEventDto queryAt(long timestamp);

    List<MinorsModeEventDto> queryBetween(long start, long end);
}
