/*
 * Replacement for afinal's BitmapDisplayConfig, written for this app from its uses: the app
 * subclasses it anonymously (SearchPatientActivity, PatientManageFragment,
 * AuctionResultSelectFragment, ImagesViewDialog) overriding getAnimationType, getAnimation,
 * getLoadingBitmap and getLoadfailBitmap; FinalBitmap builds plain ones for its other display
 * calls.
 */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/** How one display call shows its image: placeholder bitmaps and an optional animation. */
public class BitmapDisplayConfig {

    private Bitmap loadingBitmap;
    private Bitmap loadfailBitmap;

    /** Kind of animation; 0 when none. The app only returns 0. */
    public int getAnimationType() {
        // Fixed at 0 in this stub, unlike afinal, where setAnimationType sets it; subclasses
        // override this instead.
        return 0;
    }

    /** Animation started on the view when the loaded image is shown, or null. */
    public Animation getAnimation() {
        return null;
    }

    /** Shown while the image loads (null clears the view). */
    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    /** Shown when the image cannot be loaded (null leaves the view as it is). */
    public Bitmap getLoadfailBitmap() {
        return loadfailBitmap;
    }

    public void setLoadfailBitmap(Bitmap loadfailBitmap) {
        this.loadfailBitmap = loadfailBitmap;
    }
}
