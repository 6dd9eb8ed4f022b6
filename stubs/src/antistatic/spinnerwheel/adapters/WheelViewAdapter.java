/*
 * Replacement for the android-spinnerwheel picker, written for this app from its calls: what a
 * wheel shows, one view per item.
 */
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * This stub has only these two methods, unlike the library's adapter, which also has getEmptyItem
 * and data-set observer registration.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index, filled in; convertView may be reused; parent may be null. */
    View getItem(int index, View convertView, ViewGroup parent);
}
