/*
 * Replacement for the android-spinnerwheel picker, written for this app from its calls (the
 * address, auction and treatment-setting screens and their layouts): the vertical wheel, usable
 * from XML layouts.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * A vertical wheel showing VISIBLE_ITEMS items, the current one in the middle between two lines.
 * Items are as tall as the tallest item view; the wheel is as wide as the widest one unless its
 * layout gives it a width. The visible items are child views, one per slot, refilled through the
 * adapter as the wheel turns.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Fixed at five here, and no layout attribute changes it, unlike android-spinnerwheel, whose
     * wheel lets the visible item count be set.
     */
    private static final int VISIBLE_ITEMS = 5;

    private int itemHeight;
    private final Paint linePaint = new Paint();

    /** The item view of each slot, from the top; slot reach is the middle one. */
    private View[] slots = new View[0];
    private WheelViewAdapter slotsAdapter;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFB0B0B0);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getItemDimension() {
        return itemHeight;
    }

    @Override
    protected float alongWheel(float x, float y) {
        return y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int itemWidth = 0;
        itemHeight = 0;
        View scratch = null;
        for (int i = 0; i < getItemsCount(); i++) {
            scratch = getViewAdapter().getItem(i, scratch, this);
            scratch.measure(unspecified, unspecified);
            itemWidth = Math.max(itemWidth, scratch.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, scratch.getMeasuredHeight());
        }
        if (itemHeight == 0) {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        int width = itemWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()),
                widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionItems(false);
    }

    @Override
    protected void positionItems(boolean rebind) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0 || contentWidth <= 0 || contentHeight <= 0) {
            clearSlots();
            return;
        }
        int reach = contentHeight / itemHeight / 2 + 1;
        if (slots.length != 2 * reach + 1 || slotsAdapter != getViewAdapter()) {
            clearSlots();
            slots = new View[2 * reach + 1];
            slotsAdapter = getViewAdapter();
            rebind = true;
        }
        int middleTop = getPaddingTop() + (contentHeight - itemHeight) / 2
                + Math.round(getScrollOffset());
        for (int slot = 0; slot < slots.length; slot++) {
            int index = getCurrentItem() + slot - reach;
            if (isCyclic()) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                if (slots[slot] != null) {
                    slots[slot].setVisibility(View.INVISIBLE);
                }
                continue;
            }
            if (rebind || slots[slot] == null) {
                bindSlot(slot, index);
            }
            View item = slots[slot];
            item.setVisibility(View.VISIBLE);
            item.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            int top = middleTop + (slot - reach) * itemHeight;
            item.layout(getPaddingLeft(), top, getPaddingLeft() + contentWidth, top + itemHeight);
        }
        invalidate();
    }

    /** Fills the slot's view with item index, putting in the adapter's view if it made a new one. */
    private void bindSlot(int slot, int index) {
        View old = slots[slot];
        View item = getViewAdapter().getItem(index, old, this);
        if (item != old) {
            if (old != null) {
                removeViewInLayout(old);
            }
            LayoutParams params = item.getLayoutParams();
            addViewInLayout(item, -1, params != null ? params : generateDefaultLayoutParams(),
                    true);
            slots[slot] = item;
        }
    }

    private void clearSlots() {
        if (getChildCount() > 0) {
            removeAllViewsInLayout();
        }
        slots = new View[0];
        slotsAdapter = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getItemsCount() == 0 || itemHeight == 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        canvas.drawLine(left, top, right, top, linePaint);
        canvas.drawLine(left, top + itemHeight, right, top + itemHeight, linePaint);
    }
}
