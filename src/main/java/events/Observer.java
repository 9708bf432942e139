package events;

/**
 * Something registered to be told of events.
 */
public interface Observer {
}
