package decode;

import android.content.res.Resources;

import resource.Transformable;

/**
 * A resource paired with the Resources it is to be shown with.
 */
public final class ResourceDecoder implements Transformable {
    public final Resources resources;
    public final Transformable resource;

    private ResourceDecoder(Resources resources, Transformable resource) {
        this.resources = resources;
        this.resource = resource;
    }

    /** Null when there is no resource. */
    public static Transformable wrap(Resources resources, Transformable resource) {
        return resource == null ? null : new ResourceDecoder(resources, resource);
    }
}
