/*
 * Source of T items; subscribe attaches a Subscriber that receives them.
 */
package flow.core;

public interface Publisher<T> {
    void subscribe(Subscriber<? super T> subscriber);
}
