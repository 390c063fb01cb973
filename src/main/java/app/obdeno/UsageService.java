package app.obdeno;

/**
 * A part of the usage watching that AppUsageService releases when it stops.
 */
public interface UsageService {
    void release();
}
