/*
 * Handle a Subscriber uses to request items or cancel delivery.
 */
package flow.core;

public interface Subscription {
    void request();
    void cancel();
}
