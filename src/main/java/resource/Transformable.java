package resource;

/**
 * A loaded resource that can be transcoded.
 */
public interface Transformable {
}
