/*
 * Replacement for afinal's SimpleDisplayer, written for this app from its use in MyApplication
 * (new SimpleDisplayer() given to FinalBitmap.configDisplayer): sets the bitmap on the view.
 */
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/** An ImageView gets the bitmap as its image, any other view as its background. */
public class SimpleDisplayer implements Displayer {

    @Override
    public void showLoaded(View view, Bitmap bitmap, BitmapDisplayConfig config) {
        setBitmap(view, bitmap);
        Animation animation = config == null ? null : config.getAnimation();
        if (animation != null) {
            view.startAnimation(animation);
        }
    }

    @Override
    public void showPlaceholder(View view, Bitmap bitmap) {
        setBitmap(view, bitmap);
    }

    private static void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(bitmap == null ? null
                    : new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
