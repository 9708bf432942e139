package anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/**
 * One scale animator shared by the home screen's tiles: a focused tile grows to the focus scale,
 * a tile that loses focus goes back to the normal scale.
 */
public final class ScaleAnimUtils {
    public float focusScaleX = 1.1f;
    public float focusScaleY = 1.1f;
    public float normalScaleX = 1.0f;
    public float normalScaleY = 1.0f;
    public PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", normalScaleX);
    public PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", normalScaleY);
    public ObjectAnimator animator = new ObjectAnimator();

    public ScaleAnimUtils() {
        animator.setDuration(200L);
    }
}
