/*
 * Replacement for the android-spinnerwheel picker, written for this app from its calls (the hour
 * wheels of the auction and treatment-setting screens): the whole numbers from min to max.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/** Item index shows the number min + index, for min..max inclusive. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, NO_RESOURCE, NO_RESOURCE);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }
}
