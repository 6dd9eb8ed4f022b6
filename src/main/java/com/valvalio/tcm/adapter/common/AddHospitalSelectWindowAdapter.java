/*
 * Backs a single-choice list of hospitals in which each row shows a name and an address, and only
 * the row at checkIndex has its CheckTextView checked. The selection is stored as a position in
 * the current list, not as a hospital. setFilteredHospitals swaps the list without resetting
 * checkIndex or notifying, so the caller has to refresh the view and set the selection again.
 */
package com.valvalio.tcm.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmHospital;
import com.valvalio.tcm.widget.CheckTextView;

import java.util.List;

public class AddHospitalSelectWindowAdapter extends BaseAdapter{
	private final Context context;
	private List<TcmHospital> filteredHospitals;
	/**
	 * -1 matches no position, so no row starts checked.
	 */
	private int checkIndex=-1;
	public AddHospitalSelectWindowAdapter(final Context context, List<TcmHospital> filteredHospitals) {
		super();
		this.context = context;
		this.filteredHospitals = filteredHospitals;
	}
	public class ViewHolder {
		public CheckTextView tv_check_name;
		public TextView tv_check_address;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.window_add_hospital_select_item, parent, false);
			viewHolder.tv_check_name = (CheckTextView)convertView.findViewById(R.id.tv_check_name);
			viewHolder.tv_check_address = (TextView) convertView.findViewById(R.id.tv_check_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_check_name.setText(filteredHospitals.get(position).getName());
		viewHolder.tv_check_address.setText(filteredHospitals.get(position).getAddress());
		// Both branches set the state, so a recycled row does not keep a stale check mark.
		if(checkIndex==position){
			viewHolder.tv_check_name.setCheck(true);
		}else{
			viewHolder.tv_check_name.setCheck(false);
		}
		return convertView;
	}

	/**
	 * 返回选中的位置
	 */
	public int getCheckIndex(){
		return checkIndex;
	}
	/**
	 * 设置选中的位置
	 */
	public int setCheckIndex(int checkIndex){
		// Stores the index and returns the same value; redrawing the check marks needs a
		// notifyDataSetChanged from the caller.
		this.checkIndex=checkIndex;
		return checkIndex;
	}
	
	public TcmHospital getCheckItem() {
		// Needs a selection inside the current list: with checkIndex still -1, or past the end
		// after a list swap, List.get throws IndexOutOfBoundsException.
		return filteredHospitals.get(checkIndex);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not called for it.
		return filteredHospitals != null ? filteredHospitals.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return filteredHospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<TcmHospital> getFilteredHospitals() {
		return filteredHospitals;
	}

	public void setFilteredHospitals(List<TcmHospital> filteredHospitals) {
		this.filteredHospitals = filteredHospitals;
	}


}
