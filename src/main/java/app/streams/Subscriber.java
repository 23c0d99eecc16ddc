package app.streams;

/**
 * Receiving end of a stream. Items arrive through onNext after onSubscribe has handed over the
 * subscription; onError or onComplete ends the stream.
 */
public interface Subscriber {
  /**
   * Receives the subscription through which items are requested with {@link Subscription#request(long)}.
   *
   * @param subscription the subscription that allows requesting and cancelling
   */
  void onSubscribe(Subscription subscription);

  /**
   * Receives the next item.
   */
  void onNext(Object object);

  /**
   * Receives the error that ended the stream.
   */
  void onError(Throwable throwable);

  /**
   * Invoked when no further items will follow.
   */
  void onComplete();
}
