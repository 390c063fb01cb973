/*
 * Holds the JVM default time zone, captured once at class initialization.
 */
package app.cache;

import java.util.TimeZone;

public final class TimeZoneConstants {
    public static final TimeZone defaultZone = TimeZone.getDefault();
}
