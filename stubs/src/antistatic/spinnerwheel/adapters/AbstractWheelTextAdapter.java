/*
 * Replacement for the android-spinnerwheel picker, written for this app from its calls (the
 * WheelAddressAdapter, WheelMinuteAdapter and WheelArrayAdapter subclasses in the address,
 * auction and treatment-setting screens): a wheel adapter whose items are texts.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows getItemText(index) in each item view. The item view is inflated from itemResource, or is a
 * plain centred TextView when that is NO_RESOURCE; the text goes to the TextView with id
 * itemTextResource inside it, or to the item view itself when that is NO_RESOURCE.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** No layout or view id given. */
    public static final int NO_RESOURCE = 0;

    private final Context context;
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** Sets the id of the TextView, inside the item layout, that shows the text. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** The text of item index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = itemResource == NO_RESOURCE ? newTextView()
                    : inflater.inflate(itemResource, parent, false);
        }
        TextView text = itemTextResource == NO_RESOURCE ? (TextView) view
                : (TextView) view.findViewById(itemTextResource);
        text.setText(getItemText(index));
        return view;
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setTextColor(0xFF333333);
        view.setMaxLines(1);
        return view;
    }
}
