/*
 * Abstract binding holding the channel id and speed TextViews, a MarqueeText for the channel name,
 * and the FrameLayout root, each set once in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.views.MarqueeText;

public abstract class PreviewBottomBarBinding extends ViewDataBinding {
  /**
   * PreviewBottomBarBindingImpl fills this from slot 1, the bottom_chal_id_v id.
   */
  public final TextView chalIdView;

  public final MarqueeText chalNameView;

  public final FrameLayout rootLayout;

  public final TextView speedView;

  public PreviewBottomBarBinding(Object _bindingComponent, View _root,
      TextView chalIdView, MarqueeText chalNameView, FrameLayout rootLayout, TextView speedView) {
    super(_bindingComponent, _root);
    this.chalIdView = chalIdView;
    this.chalNameView = chalNameView;
    this.rootLayout = rootLayout;
    this.speedView = speedView;
  }
}
