/*
 * Base for the prescription tabs. It holds the shared controller and context, and each subclass
 * constructor assigns fjAdapter.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;

public abstract class FangJiController {
	protected final SelectedController selectedController;
	protected final Context mContext;
	
	protected FangJiAdapter fjAdapter;

	public FangJiController(Context mContext,
			SelectedController selectedController) {
		this.selectedController = selectedController;
		this.mContext = mContext;
	}
}
