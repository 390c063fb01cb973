package time;

/** Hears the app's clock (app.time.TimeSource): date changes and the system's shutdown. */
public interface TimeListener {
    void onDateChange(long time, boolean calibrated);

    void onSystemShutDown();

    void onDataEvent(DataEvent dataEvent);
}
