package gesture;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The gesture detector of the player views: onTouchEvent feeds the listener.
 */
public class GestureHelper extends GestureDetector {
    public GestureHelper(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }
}
