/*
 * Concrete LoadingLayoutBinding. mapBindings places the root and four views with ids in a
 * five-slot array, the constructor keeps three of them, and the dirty flag is the only state the
 * bind methods touch.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class LoadingLayoutBindingImpl extends LoadingLayoutBinding {

  /**
   * Ids fill slots 1 to 4. buffer_tips and loading_line, in slots 2 and 3, are mapped but not
   * stored.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.loading_img, 1);
    sViewsWithIds.put(R.id.buffer_tips, 2);
    sViewsWithIds.put(R.id.loading_line, 3);
    sViewsWithIds.put(R.id.buffer_speed, 4);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public LoadingLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sViewsWithIds));
  }
  private LoadingLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the base constructor's order, not slot order: slot 4, then slot 1, then
    // slot 0.
    super(bindingComponent, root
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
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
      // Any non-zero value, including the initial -1, means a rebind is due.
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
