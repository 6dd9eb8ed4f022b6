/*
 * A TextView whose long press does nothing: performLongClick reports the long click as unhandled
 * without running the usual handling.
 */
package com.valvalio.tcm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNoLongClick extends TextView {

	public TextViewNoLongClick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewNoLongClick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewNoLongClick(Context context) {
		super(context);
	}

	@Override
	public boolean performLongClick() {
		return false;
	}

}
