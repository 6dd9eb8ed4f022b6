package com.valvalio.tcm.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-height GridView (see InnerGridView) for use inside a scroll view, with its own
 * vertical scroll bar turned off since it never scrolls.
 */
public class WithoutScrollBarGridView extends InnerGridView {

    public WithoutScrollBarGridView(Context context) {
        super(context);
        // Turned off after super in every constructor, so this overrides any scrollbar setting
        // from the layout.
        setVerticalScrollBarEnabled(false);
    }

    public WithoutScrollBarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
    }

    public WithoutScrollBarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(false);
    }
}
