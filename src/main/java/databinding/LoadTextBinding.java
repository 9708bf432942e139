/*
 * Abstract binding that keeps one typed reference, the RelativeLayout root, assigned once in the
 * constructor.
 */
package databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class LoadTextBinding extends ViewDataBinding {
  public final RelativeLayout rootLayout;

  public LoadTextBinding(Object _bindingComponent, View _root,
      RelativeLayout rootLayout) {
    super(_bindingComponent, _root);
    this.rootLayout = rootLayout;
  }
}
