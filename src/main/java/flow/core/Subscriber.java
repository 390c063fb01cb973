/*
 * Consumer side of Publisher: it is handed a Subscription, then told of items, errors or
 * completion.
 */
package flow.core;

public interface Subscriber<T> {
    void onSubscribe(Subscription subscription);
    void onNext(T item);
    void onError(Throwable throwable);
    void onComplete();
}
