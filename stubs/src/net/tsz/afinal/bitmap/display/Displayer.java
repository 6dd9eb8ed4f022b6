/*
 * Replacement for afinal's Displayer, written for this app from its uses: MyApplication hands a
 * SimpleDisplayer to FinalBitmap.configDisplayer; FinalBitmap calls it on the main thread.
 */
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/** Puts bitmaps into views for FinalBitmap. */
public interface Displayer {

    /** Shows a loaded image, with the config's animation if it has one. */
    void showLoaded(View view, Bitmap bitmap, BitmapDisplayConfig config);

    /** Shows a placeholder: the loading image, or the fail image after an error. */
    void showPlaceholder(View view, Bitmap bitmap);
}
