/*
 * A popup showing a list of Option rows. Tapping a row records it as the selected item, reports
 * its index and Option to the listener, closes the popup and logs an analytics event. Both
 * constructors build the ListView content and set the background: one wraps the content, the other
 * takes a fixed size. setOptions and clear change the rows through the list's adapter.
 */
package com.valvalio.tcm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 该window展示的是一个可以选择的下拉列表
 */
public class DropSpinnerWindow extends PopupWindow {
	private Context context;
	private List<Option> options;
	private Option selectedItem;
	private ListView listView;
	private OnSelectListener onSelectListener;
	
	/**
	 * Every row shares this listener; the row's tag, set in getView, carries its Option.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedItem = (Option) v.getTag();
			if(onSelectListener != null){
				// The index comes from indexOf on options, so it is the first equal Option in that
				// list; options and the adapter start out with the same list object.
				onSelectListener.onSelect(options.indexOf(selectedItem),selectedItem);
			}
			dismiss();
			
			//umeng
			MobclickAgent.onEvent(MyApplication.getInstance(), "event120");
		}
	};

	public DropSpinnerWindow(Context context,List<Option> values) {
		this.context = context;
		options = values;
		setContentView(initView(values));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drop_spinner_window_bg));
	}
	
	public DropSpinnerWindow(Context context,List<Option> values,int width,int height) {
		this.context = context;
		options = values;
		setContentView(initView(values));
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drop_spinner_window_bg));
	}

	private View initView(List<Option> values){
		listView = new ListView(context);
		listView.setAdapter(new ValuesAdapter(context, values));
		listView.setSelector(new ColorDrawable(Color.rgb(0xdd, 0xdd, 0xdd)));
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setFocusable(true);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				  // Any touch on the list hides the soft keyboard; returning false lets the list
				  // still handle scrolling and taps.
				  imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				return false;
			}
		});
		return listView;
	}
	
	public void prepareToShow(){
		// With the background drawable set, a touch outside the window dismisses it; update()
		// applies the change to a window already showing.
		setOutsideTouchable(true);
		update();
	}
	/**
	 * 设置或者更换下拉列表的项
	 * @param values
	 */
	public void setOptions(List<Option> values){
		// The cast holds because initView always installs a ValuesAdapter; clearing and adding go
		// through the adapter so the list view is notified.
		ValuesAdapter adapter = (ValuesAdapter) listView.getAdapter();
		adapter.clear();
		adapter.addAll(values);
	}
	/**
	 * 清空下拉列表的内容
	 */
	public void clear(){
		((ArrayAdapter<?>) listView.getAdapter()).clear();
		// The selection is dropped together with the rows.
		selectedItem = null;
	}

	public Option getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Option selectedItem) {
		this.selectedItem = selectedItem;
	}

	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface OnSelectListener{
		/**
		 * 当一个item被选中的时候，该方法会被回调
		 * @param position
		 * @param option
		 */
		public void onSelect(int position, Option option);
	}
	
	private class ValuesAdapter extends ArrayAdapter<Option>{

		public ValuesAdapter(Context context, List<Option> values) {
			// Resource id 0 is passed because getView builds every row itself and never inflates
			// one.
			super(context, 0, values);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The 15dp padding is set only when a row is created; recycled rows keep it and get
			// new text, tag and listener.
			if(convertView == null){
				convertView = new TextView(context);
				int padding = UnitUtil.dip2px(15f);
				convertView.setPadding(padding, padding, padding, padding);
			}
			TextView valueView = (TextView) convertView;
			Option o = getItem(position);
			valueView.setText(o.getText());
			valueView.setTag(o);
			valueView.setOnClickListener(onItemClickListener);
			return convertView;
		}
		
	}

}
