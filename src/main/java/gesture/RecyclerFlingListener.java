package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch paging for a list: a vertical fling calls onFlingDown (next page, finger moving up) or
 * onFlingUp (previous page), a tap or long press on a child calls onSingleTap / onItemLongPress
 * (the rest of a long-pressed gesture is kept from the children), the end of a gesture calls
 * onIdle and a child leaving the window calls onViewDetached.
 * Subclasses override the hooks they need; add it with addOnItemTouchListener.
 */
public abstract class RecyclerFlingListener extends GestureDetector.SimpleOnGestureListener
        implements RecyclerView.OnItemTouchListener, RecyclerView.OnChildAttachStateChangeListener {
    public RecyclerView recyclerView;
    public GestureDetector detector;
    // From a long press on a child to the next DOWN: the rest of that gesture is kept from the
    // children, so its release clicks nothing.
    public boolean longPressed;

    public RecyclerFlingListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        detector = new GestureDetector(recyclerView.getContext(), this);
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    public void onFlingDown() {
    }

    public void onFlingUp() {
    }

    public void onIdle() {
    }

    public void onSingleTap(View child) {
    }

    public void onItemLongPress(View child) {
    }

    public void onViewDetached(View child) {
    }

    public void release() {
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(this);
            recyclerView.removeOnChildAttachStateChangeListener(this);
            recyclerView = null;
        }
        detector = null;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            if (velocityY < 0) {
                onFlingDown();
            } else {
                onFlingUp();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            onSingleTap(child);
        }
        return child != null;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            longPressed = true;
            onItemLongPress(child);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
        }
        onTouchEvent(rv, e);
        return longPressed;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector != null) {
            detector.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onIdle();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        onViewDetached(view);
    }
}
