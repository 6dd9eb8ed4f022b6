package com.valvalio.tcm.hffw.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView that sits inside a scroll view to the full height of its rows, so it shows
 * every row without scrolling itself.
 */
public class ListViewHeightUtil {

    /**
     * Sets the list's height to the sum of its rows' heights, plus the dividers between rows,
     * the list's vertical padding and extraHeight.
     *
     * @param listView    the list, with its adapter already set
     * @param numColumns  items per row: rows of this many items are measured together and count
     *                    as tall as their tallest item (1 for a plain list; below 1 counts as 1)
     * @param extraHeight pixels added to the total
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int numColumns,
            int extraHeight) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        if (numColumns < 1) {
            numColumns = 1;
        }
        int count = adapter.getCount();
        int listWidth = listView.getWidth() - listView.getPaddingLeft()
                - listView.getPaddingRight();
        // Before the list is laid out its width is 0, so items are measured with no width limit,
        // and wrapping text may measure shorter than it will draw.
        int widthSpec = listWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(listWidth / numColumns, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;
        int rows = 0;
        // Example: 7 items in 3 columns make rows of 3, 3 and 1, so three row heights and two
        // dividers are added. With no items only padding and extraHeight remain.
        for (int start = 0; start < count; start += numColumns) {
            int rowHeight = 0;
            for (int i = start; i < count && i < start + numColumns; i++) {
                // A fresh view for every item, with no recycling, so the adapter must build a
                // complete view when given null.
                View item = adapter.getView(i, null, listView);
                item.measure(widthSpec, heightSpec);
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            totalHeight += rowHeight;
            rows++;
        }
        // Dividers go only between rows, none for zero or one row.
        if (rows > 1) {
            totalHeight += listView.getDividerHeight() * (rows - 1);
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom() + extraHeight;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // A list with no layout params gets MATCH_PARENT width with the computed height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
    }
}
