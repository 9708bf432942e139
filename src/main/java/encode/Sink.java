package encode;

/**
 * The options given to an encoder or a transcoder.
 */
public interface Sink {
}
