/*
 * Replacement for the android-spinnerwheel picker, written for this app from its calls (the
 * address, auction and treatment-setting screens): told when a wheel's current item changes.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

    /** The wheel's current item went from oldValue to newValue (item indexes). */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
