package app.streams;

/**
 * Sits in the middle of a stream, so it must keep both the Subscriber and the Publisher contract.
 */
public interface Processor extends Subscriber, Publisher {
  // No additional methods. Processors simply combine Subscriber and Publisher.
}
