package transcode;

import encode.Sink;
import resource.Transformable;

/**
 * Turns a resource into a resource of another kind.
 */
public interface Lifecycle {
    Transformable transform(Transformable resource, Sink options);
}
