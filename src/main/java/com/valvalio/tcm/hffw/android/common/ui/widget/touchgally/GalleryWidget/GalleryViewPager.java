package com.valvalio.tcm.hffw.android.common.ui.widget.touchgally.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.valvalio.tcm.hffw.android.common.ui.widget.touchgally.TouchView.TouchImageView;

/**
 * The pager of the image viewer: one TouchImageView per page. The page adapter keeps
 * mCurrentView pointing at the image of the page on screen (from its setPrimaryItem).
 */
public class GalleryViewPager extends ViewPager {

    /** The image of the page on screen; set by the page adapter, null before the first page. */
    public TouchImageView mCurrentView;

    /**
     * Callers read mCurrentView directly; it stays null until the adapter first sets it, so code
     * using the current image must check for null.
     */
    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
