/*
 * Replacement for the android-spinnerwheel picker, written for this app from its calls (the
 * address, auction and treatment-setting screens): a wheel picker. It keeps the adapter, the
 * current item, the cyclic flag and the changing listeners, and scrolls its items by dragging and
 * flinging; WheelVerticalView holds the visible item views and lays them out.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items with one current item. Dragging moves the items along the wheel; the item
 * nearest the middle becomes the current one as it passes, and each change is reported to the
 * changing listeners. A fling keeps it turning, and it comes to rest on an item. A cyclic wheel
 * goes round from the last item to the first; a plain one stops at its ends.
 */
public abstract class AbstractWheel extends ViewGroup {

    private static final int SETTLE_DURATION_MS = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners =
            new ArrayList<OnWheelChangedListener>();

    /**
     * How far, in pixels along the wheel, the items stand from their rest place; positive moves
     * them forward (down for a vertical wheel), bringing earlier items towards the middle.
     */
    private float scrollOffset;
    private final Scroller scroller;
    private int lastScrollerPosition;
    private boolean settling;
    private final GestureDetector gestureDetector;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                scrollItems(-alongWheel(distanceX, distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                settling = false;
                lastScrollerPosition = 0;
                scroller.fling(0, 0, 0, (int) alongWheel(velocityX, velocityY), 0, 0,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    /** Size of one item along the wheel, in pixels; 0 until measured. */
    protected abstract int getItemDimension();

    /** The part of a motion (x, y) that runs along the wheel. */
    protected abstract float alongWheel(float x, float y);

    /**
     * Puts the visible item views in place for the current item and scroll offset; rebind is true
     * when the items shown changed (current item, cyclic flag) and their views must be refilled.
     */
    protected abstract void positionItems(boolean rebind);

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Only the reference to the adapter is kept here. The library's AbstractWheel also
        // registers a data-set observer on the adapter, so a change in its data lays the wheel out
        // again. This stub never does that.
        viewAdapter = adapter;
        scroller.forceFinished(true);
        scrollOffset = 0;
        // The current item is kept (brought inside the new range) without telling the listeners.
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        positionItems(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        positionItems(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes item index the current one, telling the listeners when it changes. On a cyclic wheel
     * an index out of range is wrapped round; on a plain one it is ignored, as it is while the
     * wheel has no items.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrentItem(index);
        positionItems(true);
    }

    protected boolean isCyclic() {
        return cyclic;
    }

    protected WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    protected float getScrollOffset() {
        return scrollOffset;
    }

    protected static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int position = scroller.getCurrY();
            scrollItems(position - lastScrollerPosition);
            lastScrollerPosition = position;
            if (scroller.isFinished()) {
                if (settling) {
                    settling = false;
                    scrollOffset = 0;
                    positionItems(false);
                } else {
                    settle();
                }
            }
            postInvalidateOnAnimation();
        }
    }

    /** Moves the items by delta pixels along the wheel, changing the current item as they pass. */
    private void scrollItems(float delta) {
        int size = getItemDimension();
        int count = getItemsCount();
        if (size <= 0 || count == 0) {
            return;
        }
        scrollOffset += delta;
        int steps = Math.round(scrollOffset / size);
        if (steps != 0) {
            int target = currentItem - steps;
            if (cyclic) {
                target = wrap(target, count);
                scrollOffset -= steps * size;
            } else {
                target = Math.max(0, Math.min(count - 1, target));
                scrollOffset -= (currentItem - target) * size;
            }
            changeCurrentItem(target);
        }
        if (!cyclic && ((currentItem == 0 && scrollOffset > 0)
                || (currentItem == count - 1 && scrollOffset < 0))) {
            scrollOffset = 0;
        }
        positionItems(steps != 0);
    }

    /** Brings the items back to rest on the current item. */
    private void settle() {
        int distance = Math.round(-scrollOffset);
        if (distance == 0) {
            scrollOffset = 0;
            positionItems(false);
            return;
        }
        settling = true;
        lastScrollerPosition = 0;
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION_MS);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, index);
        }
    }
}
