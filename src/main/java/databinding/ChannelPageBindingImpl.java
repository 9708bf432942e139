/*
 * Concrete ChannelPageBinding. mapBindings walks the inflated tree, the id table puts each view
 * with an id into a numbered slot, and the constructor casts four of those slots into the base
 * fields. The other eight views with ids are mapped but not kept. With no bound expressions,
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear mDirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.android.hellotv.mobile.R;

public final class ChannelPageBindingImpl extends ChannelPageBinding {

  /**
   * Slot 0 is the root, so twelve ids plus the root give the array size 13. For example, chal_list
   * is slot 9, which becomes channelListView.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.left_arrow, 1);
    sViewsWithIds.put(R.id.imgLine1, 2);
    sViewsWithIds.put(R.id.kind_layout, 3);
    sViewsWithIds.put(R.id.kind_list, 4);
    sViewsWithIds.put(R.id.emptyType, 5);
    sViewsWithIds.put(R.id.imgLine2, 6);
    sViewsWithIds.put(R.id.channelLayout, 7);
    sViewsWithIds.put(R.id.editLiveFav, 8);
    sViewsWithIds.put(R.id.chal_list, 9);
    sViewsWithIds.put(R.id.emptyChannel, 10);
    sViewsWithIds.put(R.id.imgLine3, 11);
    sViewsWithIds.put(R.id.right_arrow, 12);
  }

  // non-zero while bindings are pending
  public long mDirtyFlags = -1L;

  public ChannelPageBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sViewsWithIds));
  }
  private ChannelPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast throws ClassCastException if the layout's view at that slot is not the expected
    // type.
    super(bindingComponent, root
        , (com.views.MListView) bindings[9]
        , (android.widget.LinearLayout) bindings[3]
        , (com.views.MListView) bindings[4]
        , (android.widget.LinearLayout) bindings[0]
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
