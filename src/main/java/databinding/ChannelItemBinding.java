/*
 * Abstract base for a binding that exposes no view fields, only its root.
 */
package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ChannelItemBinding extends ViewDataBinding {
  public ChannelItemBinding(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root);
  }
}
