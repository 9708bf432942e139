/*
 * Concrete binding for a layout with a RelativeLayout root. It maps four child views that have ids
 * but keeps none of them, so its only work is keeping track of whether a rebind is due in
 * mDirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class ChannelItemBindingImpl extends ChannelItemBinding {

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is the root, so four ids need an
   * array of five, which is the size passed to mapBindings.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.imgPlayTag, 1);
    sViewsWithIds.put(R.id.channelName, 2);
    sViewsWithIds.put(R.id.channel_ts, 3);
    sViewsWithIds.put(R.id.nowProgram, 4);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public ChannelItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sViewsWithIds));
  }
  private ChannelItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    ((android.widget.RelativeLayout) bindings[0]).setTag(null);
    // Stores this binding on the root so that a later lookup from the view returns it.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      // Value 1 marks the single dirty bit for the whole layout. The initial -1 is replaced here
      // during construction.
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
