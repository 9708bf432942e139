/*
 * Concrete PreviewBottomBarBinding. mapBindings fills an eight-slot array with the root and seven
 * views that have ids, and the constructor casts four of the slots into the base fields.
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear mDirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class PreviewBottomBarBindingImpl extends PreviewBottomBarBinding {

  /**
   * Seven ids plus the root give a size of 8. The four preview head and body views, in slots 3 to
   * 6, are mapped but not kept.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.bottom_chal_id_v, 1);
    sViewsWithIds.put(R.id.bottom_chal_name_v, 2);
    sViewsWithIds.put(R.id.bottom_preview_now_head_v, 3);
    sViewsWithIds.put(R.id.bottom_preview_now_body_v, 4);
    sViewsWithIds.put(R.id.bottom_preview_next_head_v, 5);
    sViewsWithIds.put(R.id.bottom_preview_next_body_v, 6);
    sViewsWithIds.put(R.id.bottom_speed_v, 7);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public PreviewBottomBarBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sViewsWithIds));
  }
  private PreviewBottomBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 1, 2, 0 and 7 feed chalIdView, chalNameView, rootLayout and speedView in that order. A
    // view of another type at any of these slots makes its cast throw.
    super(bindingComponent, root
        , (android.widget.TextView) bindings[1]
        , (com.views.MarqueeText) bindings[2]
        , (android.widget.FrameLayout) bindings[0]
        , (android.widget.TextView) bindings[7]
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
