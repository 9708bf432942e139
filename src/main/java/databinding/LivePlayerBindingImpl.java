/*
 * Concrete LivePlayerBinding for a layout with several root views. mapRootBindings fills one
 * shared three-slot array from every root, and the constructor casts the slots into the base
 * fields and tags every root with this binding. executeBindings clears the dirty flag and then
 * runs the stub's binding once the stub has been inflated.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.android.hellotv.mobile.R;

public final class LivePlayerBindingImpl extends LivePlayerBinding {

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Only the stub's id is listed here. Slots 0 and 1 are filled from the tags on the video and
    // title views, which the constructor clears afterwards.
    sViewsWithIds.put(R.id.login_ui_v, 2);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;


  public LivePlayerBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
    this(bindingComponent, roots, mapRootBindings(bindingComponent, roots));
  }
  private LivePlayerBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    // The first root becomes the binding's root, so an empty roots array throws here.
    super(bindingComponent, roots[0]
        , (android.widget.TextView) bindings[1]
        , new ViewStubProxy((android.view.ViewStub) bindings[2])
        , (com.widget.media.LiveIjkVideoView) bindings[0]
        );
    this.titleView.setTag(null);
    // this binding contains the stub
    this.viewStubHolder.setContainingBinding(this);
    this.videoView.setTag(null);
    // Each root gets the tag, so a lookup from any of them returns this binding.
    for (View root : roots) {
      root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    }
    invalidateAll();
  }

  // The layout has several root views; their bound views share one array.
  private static Object[] mapRootBindings(DataBindingComponent bindingComponent, View[] roots) {
    // Three slots: the video view, the title view and the stub.
    Object[] bindings = new Object[3];
    for (int i = 0; i < roots.length; i++) {
      ViewDataBinding.mapBindings(bindingComponent, roots[i], bindings, sViewsWithIds, true);
    }
    return bindings;
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0x0L;
    }
    // also run the binding of the inflated stub, if there is one
    ViewDataBinding stubBinding = viewStubHolder.getBinding();
    // Null until the stub has been inflated; before that, executeBindings only resets the flag.
    if (stubBinding != null) {
      stubBinding.executePendingBindings();
    }
  }

}
