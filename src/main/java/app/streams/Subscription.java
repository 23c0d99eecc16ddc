package app.streams;

/**
 * Link between one subscriber and its publisher; the subscriber uses it to ask for items or to
 * stop.
 */
public interface Subscription {
    /**
     * Requests a number of further items.
     *
     * @param items the number of items to request
     */
    void request(long items);

    /**
     * Stops the subscription.
     */
    void cancel();
}
