/*
 * Binding for a layout with a RelativeLayout root and one child with an id, kind_name. It extends
 * ChannelItemBinding, so it exposes no view fields and keeps only dirty-flag state.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class KindNameBindingImpl extends ChannelItemBinding {

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.kind_name, 1);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public KindNameBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Slot 0 is the root and slot 1 is kind_name, so the array has two entries.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sViewsWithIds));
  }
  private KindNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    ((android.widget.RelativeLayout) bindings[0]).setTag(null);
    // Tagging the root with this binding lets later lookups from the view return it.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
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
  }
}
