package time;

/** An event a TimeListener can be handed besides date changes and shutdown. */
public final class DataEvent {
}
