/*
 * Abstract binding that keeps one typed reference, the FrameLayout root, set once in the
 * constructor.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class KindItemBinding extends ViewDataBinding {
  public final FrameLayout rootLayout;

  public KindItemBinding(Object _bindingComponent, View _root,
      FrameLayout rootLayout) {
    super(_bindingComponent, _root);
    this.rootLayout = rootLayout;
  }
}
