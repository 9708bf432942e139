/*
 * Abstract binding holding a title TextView, a proxy for a ViewStub, and a LiveIjkVideoView, all
 * set once in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.widget.media.LiveIjkVideoView;

public abstract class LivePlayerBinding extends ViewDataBinding {
  public final TextView titleView;

  /**
   * Wraps the stub so that its inflated view and binding can be reached after inflation.
   */
  public final ViewStubProxy viewStubHolder;

  public final LiveIjkVideoView videoView;

  public LivePlayerBinding(Object _bindingComponent, View _root,
      TextView titleView, ViewStubProxy viewStubHolder, LiveIjkVideoView videoView) {
    super(_bindingComponent, _root);
    this.titleView = titleView;
    this.viewStubHolder = viewStubHolder;
    this.videoView = videoView;
  }
}
