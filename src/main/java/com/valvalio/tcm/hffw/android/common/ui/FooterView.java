/*
 * Builds a centred loading row in code: a progress spinner with 15 pixels of right padding,
 * followed by the loading text. The row is laid out horizontally and centred both within itself
 * and inside the outer layout.
 */
package com.valvalio.tcm.hffw.android.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.tcm.R;

public class FooterView extends LinearLayout {
    private ProgressBar progressBar;

    public FooterView(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        {
            progressBar = new ProgressBar(context);
            progressBar.setPadding(0, 0, 15, 0);
            content.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView tipView = new TextView(context);
            tipView.setText(R.string.loading);
            tipView.setGravity(Gravity.CENTER_VERTICAL);
            // The text fills the row's height, so CENTER_VERTICAL lines it up with the spinner.
            content.addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
    }
}
