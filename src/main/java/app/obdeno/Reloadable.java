/*
 * A contract for components that can re-read their state on demand.
 */
package app.obdeno;

public interface Reloadable {
    void reload();
}
