package com.valvalio.tcm.hffw.android.common.ui.widget.touchgally.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image on one page of the image viewer (GalleryViewPager): shows the whole picture,
 * scaled to fit and centred in the page. No caller asks for zooming, so it has none.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so fit-and-centre holds whether the view is made in code or
     * inflated; a scaleType given in XML is overridden.
     */
    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
    }
}
