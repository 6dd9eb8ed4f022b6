/*
 * Adapter data reaches the screen through rebuildChildren, which runs when an adapter is set and
 * whenever it reports a change. onMeasure adds up the children's widths, and onLayout places them
 * side by side and records contentWidth, which bounds scrolling through scrollToClamped.
 * onInterceptTouchEvent takes a mostly horizontal drag away from the children once it passes the
 * touch slop. onTouchEvent then scrolls with the finger, starts an OverScroller fling on release,
 * or treats a release without a drag as a tap. The two touch methods share downX, lastX and
 * dragging, and computeScroll advances a fling frame by frame.
 */
package com.valvalio.tcm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that lays its adapter's views out left to right in one row and scrolls horizontally
 * (drag and fling). A tap on an item goes to the OnItemClickListener. Every item view is kept
 * as a child, which suits the short lists the app shows in it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * The observer is registered only with the current adapter, so setAdapter must unregister it
     * from the old one; otherwise a replaced adapter would keep rebuilding this list.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    /** Item view types of the current children, to hand matching views back as convertView. */
    private int[] childTypes = new int[0];
    /** Width of all items laid out in a row, padding included. */
    private int contentWidth;

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * downX and downY mark where the gesture began and are measured against touchSlop; lastX is
     * the x of the previous drag step, so each move scrolls by the difference.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // The slop and fling limits come from ViewConfiguration, so the drag and fling thresholds
        // scale with screen density.
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Dropping the children and emptying childTypes first means no view from the old adapter
        // is offered to the new one as convertView; stopping any fling and scrolling to 0 starts
        // the new content at its left edge.
        removeAllViewsInLayout();
        childTypes = new int[0];
        scroller.forceFinished(true);
        scrollTo(0, 0);
        rebuildChildren();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** No item is ever selected in this list. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge, as far as possible. */
    @Override
    public void setSelection(int position) {
        // Positions outside the current children are ignored. Before the first layout contentWidth
        // is 0, so the target clamps to 0 and nothing moves.
        if (position >= 0 && position < getChildCount()) {
            scrollToClamped(getChildAt(position).getLeft() - getPaddingLeft());
        }
    }

    /** Replaces the children with fresh views from the adapter, reusing old views by type. */
    private void rebuildChildren() {
        // The old children are collected before removal so they can be handed back to the adapter.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        int[] oldTypes = childTypes;
        removeAllViewsInLayout();

        // With no adapter the list ends up with no children and an empty childTypes.
        int count = adapter == null ? 0 : adapter.getCount();
        childTypes = new int[count];
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            View convertView = null;
            // A view is reused only at the same position with the same type, and a negative type
            // never reuses one; e.g. old types [0,1] and new [0,0,1] reuse only at position 0.
            if (i < old.length && type >= 0 && oldTypes[i] == type) {
                convertView = old[i];
            }
            View child = adapter.getView(i, convertView, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // Passing true skips a layout request per child; the single requestLayout after the
            // loop covers them all.
            addViewInLayout(child, -1, lp, true);
            childTypes[i] = type;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items without layout params wrap their width and match the list's height, so their
        // height follows the list's height spec.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int width = getPaddingLeft() + getPaddingRight();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Items are as wide as they want to be, unless their layout gives a fixed width.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The height spec comes from the list's own spec minus the vertical padding, so
            // MATCH_PARENT items fill the inner height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding,
                    lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            width += child.getMeasuredWidth();
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // The width is every child plus horizontal padding, e.g. children of 80 and 120 px with 10
        // px padding on each side give 220; resolveSize lets the parent's specs cap or fix both
        // sizes.
        int height = Math.max(maxChildHeight + verticalPadding, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        // innerHeight comes from the bounds actually given. With innerHeight 100, a 60 px child
        // sits 20 px below the top; a 120 px child gets max(0, -10) = 0 and overflows at the
        // bottom.
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Items shorter than the list are centred vertically.
            int childTop = top + Math.max(0, (innerHeight - h) / 2);
            child.layout(x, childTop, x + w, childTop + h);
            x += w;
        }
        // contentWidth is the right edge of the last child plus right padding. Re-clamping matters
        // because a smaller layout can leave getScrollX() past the new maximum.
        contentWidth = x + getPaddingRight();
        scrollToClamped(getScrollX());
    }

    private int getMaxScrollX() {
        // With contentWidth 500 and width 300 the maximum is 200; content that fits gives 0.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollToClamped(int x) {
        int clamped = Math.max(0, Math.min(x, getMaxScrollX()));
        if (clamped != getScrollX()) {
            scrollTo(clamped, 0);
        }
    }

    /** The scroll range, so that parents can ask whether this list can scroll sideways. */
    @Override
    protected int computeHorizontalScrollRange() {
        // Keeping the range at least the width means range minus extent is never negative; when
        // the content fits they are equal and the list reports no horizontal scroll.
        return Math.max(contentWidth, getWidth());
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while a fling runs; each frame moves to the scroller's
        // position and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch during a fling stops it and is taken as a drag.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Only mostly horizontal moves are claimed: with slop 8, dx 20 and dy 5 start
                    // a drag, while dx 20 and dy 30 are left to the children or parents.
                    if (dx > touchSlop && dx > dy) {
                        startDrag(ev.getX());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child under the finger and sends
        // it to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // The tracker is created lazily and released in endTouch on release or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A drag already started by onInterceptTouchEvent is kept.
                dragging = dragging || !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    // A finger moving 30 px left gives lastX - x = 30, so the scroll grows by 30
                    // and the content follows the finger.
                    scrollToClamped(getScrollX() + (int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity && getMaxScrollX() > 0) {
                        // The velocity is negated because a finger moving right lowers scrollX.
                        // The fling stays within 0 to the maximum and starts only if there is room
                        // to scroll.
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A release that never became a drag counts as a tap.
                    performItemClickAt(ev.getX(), ev.getY());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            // This keeps ancestors, such as a vertical scroll view, from taking over the gesture
            // once a horizontal drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Sends a tap at (x, y), in this view's coordinates, to the item under it. */
    private void performItemClickAt(float x, float y) {
        // Child bounds are in content coordinates, so the touch is shifted by the scroll; with
        // scrollX 150 a tap at x 40 hits content x 190.
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                // The child index equals the adapter position because rebuildChildren adds one
                // child per item, in order. A tap on padding hits no child and does nothing.
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
