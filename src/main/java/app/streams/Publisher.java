package app.streams;

/**
 * Source side of a stream; items reach subscribers only through their callbacks.
 */
public interface Publisher {
    /**
     * Adds the provided {@code subscriber} to this publisher.
     */
    void subscribe(Subscriber subscriber);
}
