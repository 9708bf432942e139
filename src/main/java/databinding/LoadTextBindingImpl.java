/*
 * Concrete LoadTextBinding. It maps the root to slot 0 and load_text to slot 1, stores only the
 * root, and keeps a dirty flag that invalidateAll sets and executeBindings clears.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class LoadTextBindingImpl extends LoadTextBinding {

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.load_text, 1);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public LoadTextBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Array of two: the root plus the single id in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sViewsWithIds));
  }
  private LoadTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.RelativeLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Leaves the flag at 1 with a rebind requested, so the binding reports pending work right
    // after construction.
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
