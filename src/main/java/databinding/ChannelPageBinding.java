/*
 * Abstract binding that holds typed references to a channel page's two list views and two linear
 * layouts, set once in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.views.MListView;

public abstract class ChannelPageBinding extends ViewDataBinding {
  /**
   * ChannelPageBindingImpl fills this from slot 9, the chal_list id.
   */
  public final MListView channelListView;

  public final LinearLayout kindLayout;

  public final MListView kindListView;

  public final LinearLayout rootLayout;

  public ChannelPageBinding(Object _bindingComponent, View _root,
      MListView channelListView, LinearLayout kindLayout, MListView kindListView,
      LinearLayout rootLayout) {
    super(_bindingComponent, _root);
    this.channelListView = channelListView;
    this.kindLayout = kindLayout;
    this.kindListView = kindListView;
    this.rootLayout = rootLayout;
  }
}
