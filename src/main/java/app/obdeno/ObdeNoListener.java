package app.obdeno;

/** Marks the controllers that follow the app's usage events (DorreTraController). */
public interface ObdeNoListener {
}
