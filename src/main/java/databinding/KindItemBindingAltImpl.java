/*
 * Concrete KindItemBinding. It maps the root into slot 0 and one child with an id into slot 1,
 * keeps only the root, and tracks pending work in mDirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class KindItemBindingAltImpl extends KindItemBinding {

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.kind_item_text, 1);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public KindItemBindingAltImpl(DataBindingComponent bindingComponent, View root) {
    // Array size 2: slot 0 holds the root and slot 1 holds kind_item_text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sViewsWithIds));
  }
  private KindItemBindingAltImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.FrameLayout) bindings[0]
        );
    // Clears the plain tag on the root once mapping has read it.
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Marks everything dirty and schedules a rebind, so hasPendingBindings stays true until
    // executeBindings runs.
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
