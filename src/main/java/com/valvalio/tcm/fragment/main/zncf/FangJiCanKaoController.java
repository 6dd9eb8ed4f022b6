/*
 * Builds the reference prescription tab: a ListView bound to a FangJiAdapter that hides dates. The
 * list is filled once, at construction, from ZncfController.getTjFangji. Because the registered
 * callbacks are empty, it is not refreshed by later selection changes.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.valvalio.tcm.R;

public class FangJiCanKaoController extends FangJiController implements
		SelectedController.Callback {
	private final SelectedController selectedController;
	private final Context mContext;
	private final ListView contentView;

	public FangJiCanKaoController(Context mContext,
			SelectedController selectedController) {
		super(mContext, selectedController);
		this.mContext = mContext;
		this.selectedController = selectedController;
		
		selectedController.addCallback(this);
		// false hides the creation date on each row.
		fjAdapter = new FangJiAdapter(mContext, false, selectedController);

		contentView = (ListView) View.inflate(mContext, R.layout.tab_fj_cankao, null);
		contentView.setAdapter(fjAdapter);
		
		// A null result leaves the list empty, because setData treats null as no data.
		fjAdapter.setData(ZncfController.getInstance(selectedController).getTjFangji());
	}

	public View getView() {
		return contentView;
	}

	@Override
	public void onSelectedSymptomChanged() {
	}

	@Override
	public void onSelectedMaixiangChanged() {
	}

	@Override
	public void onSelectedFangjiChanged() {
	}

	@Override
	public void onSelectedYaopinChanged() {
	}

	@Override
	public void onSelectedSymptomZhChanged() {
	}

	@Override
	public void onSelectedTreatMethodChanged() {
	}

}
