/*
 * Builds the inquiry tab's cascading symptom picker: a main-part list loaded from the database
 * when the controller is built, a child-part list, an optional horizontal second-level row and a
 * symptom grid. Each click loads the Symptom rows whose pid is the clicked sid. If the first of
 * those rows has isSym set, they go into the grid; otherwise they fill the next level down. The
 * chosen sid at each level sits in a field that the adapters read while drawing, and the adapters'
 * notify overrides clear every lower level whenever an upper one redraws. Tapping a grid cell
 * toggles that symptom in the shared SelectedController.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with SelectedController in the constructor; of the callbacks, only
 * onSelectedSymptomChanged does any work here.
 */
public class WenController implements SelectedController.Callback {
	/**
	 * Sids of the highlighted row at each level; getView compares row sids against these, so a
	 * field must be set before its adapter is notified.
	 */
	private String selectedMainPart = null;
	private String selectedChildPart = null;
	private String selectedSecondChild = null;

	private View contentView;
	private final SelectedController selectedController;
	private final PartChildAdapter partChildAdapter = new PartChildAdapter();;
	private final SecondChildAdapter secondChildAdapter = new SecondChildAdapter();
	private final SymptomAdapter symptomAdapter = new SymptomAdapter();
	/**
	 * Its field initializer queries the database at once, so the main-part list is filled when the
	 * controller is constructed.
	 */
	private final MainPartAdapter mainPartAdapter = new MainPartAdapter();
	private final static int MAIN_SEL_COLOR = 0xffecfcf9;
	private Context mContext;
	private ListView partMainList;
	private ListView partChildList;
	private HorizontalListView secondChildList;
	private View secondChildView;
	private GridView symptomGrid;

	public WenController(Context context, SelectedController selectedController) {
		mContext = context;
		this.selectedController = selectedController;
		selectedController.addCallback(this);

		// initViews must run after this inflation because it finds every list and grid inside
		// contentView.
		contentView = View.inflate(mContext, R.layout.tab_smart_pres_wen, null);
		initViews();
	}

	@Override
	public void onSelectedSymptomChanged() {
		symptomAdapter.notifyDataSetChanged();
	}

	public View getView() {
		return contentView;
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	private void initViews() {
		partMainList = (ListView) contentView.findViewById(R.id.list_part_main);
		partMainList.setAdapter(mainPartAdapter);
		// A transparent selector leaves the background set in MainPartAdapter.getView as the only
		// mark of the chosen row.
		partMainList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		partMainList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Symptom s = mainPartAdapter.getItem(position);
				// onClickPartSym resets the child selection and picks the lower level to fill; the
				// notify then redraws the main list with the new selectedMainPart highlighted.
				onClickPartSym(s.getSid());
				mainPartAdapter.notifyDataSetChanged();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event218");
			}
		});

		partChildList = (ListView) contentView.findViewById(R.id.list_part_child);
		partChildList.setAdapter(partChildAdapter);
		partChildList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Symptom symptom = partChildAdapter.getItem(position);
				if (symptom != null) {
					selectedChildPart = symptom.getSid();
					// This notify hides the second-level row and empties the grid, so it must come
					// before the new children are loaded; called afterwards it would wipe them.
					partChildAdapter.notifyDataSetChanged();
					List<Symptom> ss = getChildSymptom(symptom.getSid());
					if (ss != null && ss.size() > 0) {
						// A null isSym counts as false. If the children are symptoms they go
						// straight into the grid; otherwise the second-level row is shown and
						// filled, and the grid stays empty until one of its items is clicked.
						if (ss.get(0).getIsSym() != null && ss.get(0).getIsSym()) {
							symptomAdapter.setDatas(ss);
						} else {
							secondChildView.setVisibility(View.VISIBLE);
							secondChildAdapter.setDatas(ss);
						}
					} else {
						// A child with no children of its own leaves the grid empty.
						symptomAdapter.setDatas(null);
					}
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event219");
			}
		});
		partChildList.setBackgroundColor(MAIN_SEL_COLOR);

		secondChildView = contentView.findViewById(R.id.linear_second_child);
		secondChildList = (HorizontalListView) contentView.findViewById(R.id.list_second_child);
		secondChildList.setAdapter(secondChildAdapter);
		secondChildList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Symptom symptom = secondChildAdapter.getItem(position);
				// Clicking the already selected second-level item only logs the event; only a
				// different sid reloads the grid.
				if (symptom != null && !symptom.getSid().equals(selectedSecondChild)) {
					selectedSecondChild = symptom.getSid();
					// secondChildAdapter's notify empties the grid, so the grid's data has to be
					// set after it.
					secondChildAdapter.notifyDataSetChanged();
					List<Symptom> ss = getChildSymptom(symptom.getSid());
					symptomAdapter.setDatas(ss);
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event220");
			}
		});

		symptomGrid = (GridView) contentView.findViewById(R.id.grid_symptom);
		symptomGrid.setAdapter(symptomAdapter);
		symptomGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		symptomGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Symptom symptom = symptomAdapter.getItem(position);
				// Nothing here redraws the grid; only onSelectedSymptomChanged notifies
				// symptomAdapter.
				if (selectedController.isSymptomSelected(symptom)) {
					selectedController.deSelectSymptom(symptom);
				} else {
					selectedController.selectSymptom(symptom);
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event221");
			}
		});
	}

	private List<Symptom> getChildSymptom(String symId) {
		// Children of a node are the rows whose pid equals its sid, sorted by sid ascending.
		return new Select().from(Symptom.class).where("pid=?", symId).orderBy("sid asc").execute();
	}

	private List<Symptom> getMainSymptom() {
		// The root is the single row whose part column holds this fixed code; its children make up
		// the main-part list.
		Symptom wen = new Select().from(Symptom.class).where("part=?", "D2").executeSingle();
		return getChildSymptom(wen.getSid());
	}

	/**
	 * 点击主部位
	 */
	private void onClickPartSym(String symid) {
		// A null symid hides and empties the child list. A non-empty list whose first row is not a
		// symptom goes to the child list; any other list, the empty one included, goes to the grid
		// while the child and second-level views are hidden, so an empty list just clears the
		// grid.
		selectedMainPart = symid;
		selectedChildPart = null;
		if (symid != null) {
			List<Symptom> ss = getChildSymptom(symid);
			// As in the child-part click, a null isSym counts as not a symptom here.
			if (ss.size() > 0 && !(ss.get(0).getIsSym() != null && ss.get(0).getIsSym())) {
				partChildList.setVisibility(View.VISIBLE);
				// setDatas calls the overridden notify, which also hides the second-level row and
				// empties the grid.
				partChildAdapter.setDatas(ss);
			} else {
				partChildList.setVisibility(View.GONE);
				secondChildView.setVisibility(View.GONE);
				selectedSecondChild = null;
				symptomAdapter.setDatas(ss);
			}
		} else {
			partChildList.setVisibility(View.GONE);
			partChildAdapter.setDatas(null);
		}
	}

	@Override
	public void onSelectedYaopinChanged() {
	}

	@Override
	public void onSelectedTreatMethodChanged() {
	}

	private class PartChildViewHolder {
		final View separateLine;
		final TextView name;
		final View underLine;

		PartChildViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.txt_name);
			underLine = v.findViewById(R.id.under_line);
			separateLine = v.findViewById(R.id.line_separate);
		}
	}

	private class MainPartAdapter extends BaseAdapter {
		private final List<Symptom> datas = getMainSymptom();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Symptom getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_part_child, null);
				convertView.setTag(new PartChildViewHolder(convertView));
			}
			PartChildViewHolder holder = (PartChildViewHolder) convertView.getTag();
			Symptom s = datas.get(position);
			holder.name.setText(s.getName());
			holder.underLine.setVisibility(View.GONE);
			holder.separateLine.setVisibility(View.GONE);
			// The selected main row takes the same color that initViews gives the child list
			// background.
			if (s.getSid().equals(selectedMainPart)) {
				convertView.setBackgroundColor(MAIN_SEL_COLOR);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

	}

	private class PartChildAdapter extends BaseAdapter {
		private final List<Symptom> datas = new ArrayList<Symptom>();

		void setDatas(List<Symptom> ss) {
			datas.clear();
			if (ss != null) {
				datas.addAll(ss);
			}
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			secondChildView.setVisibility(View.GONE);
			selectedSecondChild = null;
			symptomAdapter.setDatas(null);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Symptom getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_part_child, null);
				convertView.setTag(new PartChildViewHolder(convertView));
			}
			PartChildViewHolder holder = (PartChildViewHolder) convertView.getTag();
			Symptom symptom = datas.get(position);
			holder.name.setText(symptom.getName());
			if (selectedChildPart != null && selectedChildPart.equals(symptom.getSid())) {
				holder.underLine.setVisibility(View.VISIBLE);
				holder.name.setTextColor(getResources().getColor(R.color.orange));
			} else {
				holder.underLine.setVisibility(View.INVISIBLE);
				holder.name.setTextColor(Color.BLACK);
			}
			holder.separateLine.setVisibility(View.GONE);
			return convertView;
		}
	}

	private class SecondChildAdapter extends BaseAdapter {
		private final List<Symptom> datas = new ArrayList<Symptom>();

		void setDatas(List<Symptom> ss) {
			datas.clear();
			if (ss != null) {
				datas.addAll(ss);
			}
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			symptomAdapter.setDatas(null);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Symptom getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The recycled view is used directly as the TextView, because the item layout's root
			// is cast to TextView.
			TextView t = (TextView) convertView;
			if (t == null) {
				t = (TextView) View.inflate(mContext, R.layout.item_second_wwwq_child, null);
			}
			Symptom symptom = datas.get(position);
			t.setText(symptom.getName());
			if (selectedSecondChild != null && selectedSecondChild.equals(symptom.getSid())) {
				t.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources()
						.getDrawable(R.drawable.arrow_top));
			} else {
				// The int overload with zeros removes all compound drawables, which drops the
				// arrow from a recycled view.
				t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			return t;
		}
	}

	private class SymptomAdapter extends BaseAdapter {
		private final List<Symptom> datas = new ArrayList<Symptom>();

		void setDatas(List<Symptom> ss) {
			datas.clear();
			if (ss != null) {
				datas.addAll(ss);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Symptom getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = (TextView) View.inflate(mContext, R.layout.item_symptom, null);
			}
			Symptom symptom = datas.get(position);
			tv.setText(symptom.getName());
			// Selection is read from SelectedController on each draw, so notifying this adapter is
			// enough to refresh the highlights.
			if (selectedController.isSymptomSelected(symptom)) {
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box_y));
				tv.setTextColor(getResources().getColor(R.color.orange));
			} else {
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box));
				tv.setTextColor(Color.BLACK);
			}
			return tv;
		}
	}

	@Override
	public void onSelectedFangjiChanged() {
	}

	@Override
	public void onSelectedMaixiangChanged() {
	}

	@Override
	public void onSelectedSymptomZhChanged() {
	}
}
