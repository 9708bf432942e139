/*
 * Abstract binding holding a speed TextView, a loading ImageView and the RelativeLayout root, set
 * once in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LoadingLayoutBinding extends ViewDataBinding {
  /**
   * LoadingLayoutBindingImpl takes this from slot 4, the buffer_speed id.
   */
  public final TextView speedView;

  /**
   * Slot 1, the loading_img id.
   */
  public final ImageView loadingImageView;

  public final RelativeLayout rootLayout;

  public LoadingLayoutBinding(Object _bindingComponent, View _root,
      TextView speedView, ImageView loadingImageView, RelativeLayout rootLayout) {
    super(_bindingComponent, _root);
    this.speedView = speedView;
    this.loadingImageView = loadingImageView;
    this.rootLayout = rootLayout;
  }
}
