package encode;

import java.io.File;

/**
 * Writes data to a file; false when it could not be written.
 */
public interface Dispatchable {
    boolean writeStreamToFile(Object data, File file, Sink options);
}
