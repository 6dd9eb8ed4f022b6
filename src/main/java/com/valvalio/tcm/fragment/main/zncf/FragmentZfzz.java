/*
 * An Android fragment for picking treatment methods (TreatMethod rows) from a two-level catalogue:
 * a list of top-level entries whose pid is "0", and a grid of the children of the highlighted
 * entry. A search box queries the same table and offers matches in a dropdown, and a horizontal
 * strip shows reference methods from ZncfController that can all be adopted at once. Every pick
 * goes to SelectedController or UserCache, while checkedChildItem mirrors the chosen mids for
 * highlighting and is resynchronised in onSelectedTreatMethodChanged. The constructor registers
 * this fragment as a SelectedController callback, and onDestroyView unregisters it.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmStaticTreatmentMethod;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.valvalio.tcm.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentZfzz extends Fragment implements SelectedController.Callback {
	private GridView childTreatMethodView;
	private ParentTreatMethodAdapter parentTreatMethodAdapter;
	private ChildTreatMethodAdapter childTreatMethodAdapter;

	/**
	 * Position of the highlighted top-level row; -1 until initChildView runs, and compared against
	 * each position in ParentTreatMethodAdapter.getView.
	 */
	private int checkedParentItem = -1;
	/**
	 * Mids drawn as selected in the child grid, so a child keeps its highlight when the user
	 * switches parents and back.
	 */
	private Set<String> checkedChildItem = new HashSet<String>();
	/**
	 * Filled once by the ParentTreatMethodAdapter constructor; childTreatMethods is cleared and
	 * refilled by each new ChildTreatMethodAdapter, so grid positions index the current parent's
	 * children.
	 */
	List<TreatMethod> parentTreatMethods = new ArrayList<TreatMethod>();
	List<TreatMethod> childTreatMethods = new ArrayList<TreatMethod>();

	private HorizontalListView listCankao;
	private EditText searchContentView;

	private DropSpinnerWindow treatMethodDropWin;
	private final CkAdapter ckAdapter = new CkAdapter();
	private SelectedController selectedController;

	public FragmentZfzz(Context context, SelectedController selectedController) {
		this.selectedController = selectedController;
		// 为参考治法列表设置数据
		ckAdapter.setDatas(ZncfController.getInstance(selectedController).getCkZf());
		selectedController.addCallback(this);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_smart_pres_zfzz, container, false);

		// 参考治法
		initReferSymptomZhView();
		// 非默认展示的已选择治法
		initSelectedTreatMethod();

		// Its constructor loads the top-level rows into parentTreatMethods, which initChildView(0)
		// below reads; with no such rows, get(0) throws IndexOutOfBoundsException.
		parentTreatMethodAdapter = new ParentTreatMethodAdapter();
		ListView parentTreatMethodView = (ListView) contentView.findViewById(R.id.parentTreatMethods);
		parentTreatMethodView.setAdapter(parentTreatMethodAdapter);
		childTreatMethodView = (GridView) contentView.findViewById(R.id.childTreatMethods);

		parentTreatMethodView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Rebuilds the child grid for the tapped parent and moves the highlight to it.
				initChildView(position);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event193");
			}
		});
		// 对childTreatMethodView数据进行初始化
		initChildView(0);

		// 给搜索栏增加值改变监听
		searchContentView = (EditText) contentView.findViewById(R.id.searchText);
		ImageView searchImg = (ImageView) contentView.findViewById(R.id.img_search);
		searchImg.setOnClickListener(onClickListener);
		searchContentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Empty text closes any open dropdown; any other edit runs a fresh database
				// search, once per keystroke.
				if (TextUtils.isEmpty(arg0)) {
					if (treatMethodDropWin != null) {
						treatMethodDropWin.dismiss();
					}
				} else {
					searchZfzz(searchContentView);
				}
			}
		});
		return contentView;
	}

	private void initChildView(int position) {
		// Each call builds a new adapter whose constructor replaces the contents of
		// childTreatMethods with the rows whose pid is this parent's mid.
		childTreatMethodAdapter = new ChildTreatMethodAdapter(parentTreatMethods.get(position).getMid());
		childTreatMethodView.setAdapter(childTreatMethodAdapter);
		checkedParentItem = position;
		// Redraws the parent list so that the highlight follows checkedParentItem.
		parentTreatMethodAdapter.notifyDataSetChanged();
		childTreatMethodView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TreatMethod child = childTreatMethods.get(arg2);
				// Toggles the tapped child: a selected one is removed from both the controller and
				// checkedChildItem, and any other is added to both.
				if (selectedController.isTreatMethodSelected(child)) {
					checkedChildItem.remove(child.getMid());
					selectedController.delSelectedTreatMethod(child);
				} else {
					selectedController.selTreatMethod(child);
					checkedChildItem.add(child.getMid());
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event194");
				((ChildTreatMethodAdapter) arg0.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_search:
				// Same rule as the text watcher, except that a tap on the icon also logs an
				// analytics event when there is text.
				if (TextUtils.isEmpty(searchContentView.getText())) {
					if (treatMethodDropWin != null) {
						treatMethodDropWin.dismiss();
					}
				} else {
					searchZfzz(searchContentView);
					MobclickAgent.onEvent(MyApplication.getInstance(), "event195");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Maps mid to TreatMethod for the latest search, so that the Option value picked in the
	 * dropdown can be turned back into its entity.
	 */
	private Map<String, TreatMethod> treatMethodMap = new HashMap<String, TreatMethod>();

	private void searchZfzz(View view) {
		String searchText = searchContentView.getText().toString();
		// For input "qi" the key is "%qi%", a substring match in name, index_key1 or index_key2;
		// the pid != '0' clause leaves out top-level rows.
		String searchKey = "%" + searchText + "%";

		@SuppressWarnings("unchecked")
		List<TreatMethod> list = new Select().from(TreatMethod.class).where("(name like ? or index_key1 like ? or index_key2 like ? )", searchKey, searchKey, searchKey).and("pid != '0'").execute();

		// Cleared before refilling so a pick can only resolve to a row from the current result.
		treatMethodMap.clear();
		List<Option> optionList = new ArrayList<Option>();
		for (TreatMethod treatMethod : list) {
			treatMethodMap.put(treatMethod.getMid(), treatMethod);

			Option option = new Option(treatMethod.getMid(), treatMethod.getName());
			optionList.add(option);
		}
		if (optionList.isEmpty()) {
			if (treatMethodDropWin != null) {
				treatMethodDropWin.dismiss();
			}
		} else {
			// The popup is built once and reused through setOptions; its listener reads the
			// treatMethodMap field, so it always resolves against the newest search.
			if (treatMethodDropWin == null) {
				treatMethodDropWin = new DropSpinnerWindow(this.getActivity(), optionList, searchContentView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				treatMethodDropWin.prepareToShow();
				// 输入兼容点
				treatMethodDropWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				treatMethodDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
					@Override
					public void onSelect(int selectedPosition, Option selectedItem) {
						selectedController.selTreatMethod(treatMethodMap.get(selectedItem.getValue()));
						// Marks the mid in the grid state too, so a visible child cell turns
						// selected on its next redraw.
						checkedChildItem.add(selectedItem.getValue());
						treatMethodDropWin.dismiss();
						// Clearing the text fires onTextChanged with empty text, which calls
						// dismiss once more.
						searchContentView.setText("");
						// 让搜索栏重新获得焦点
						searchContentView.setFocusable(true);
						searchContentView.setFocusableInTouchMode(true);
						searchContentView.requestFocus();
					}
				});
			} else {
				treatMethodDropWin.setOptions(optionList);
			}

			treatMethodDropWin.showAsDropDown(searchContentView);
		}
	}

	/**
	 * Returns the rows whose pid equals mId, sorted by mid; passing "0" yields the top-level
	 * entries.
	 */
	private List<TreatMethod> getTreatMethod(String mId) {
		@SuppressWarnings("unchecked")
		List<TreatMethod> list = new Select().from(TreatMethod.class).where("pid=?", mId).orderBy("mid").execute();
		return list;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the addCallback done in the constructor.
		selectedController.removeCallback(this);
	}

	class ParentTreatMethodAdapter extends BaseAdapter {
		private Map<String, TextView> parentTreatMethodTextView = new HashMap<String, TextView>();

		public ParentTreatMethodAdapter() {
			// Appends rather than replaces, so the list holds the top-level rows from this one
			// query.
			parentTreatMethods.addAll(getTreatMethod("0"));
		}

		@Override
		public int getCount() {
			return parentTreatMethods.size();
		}

		@Override
		public TreatMethod getItem(int position) {
			return parentTreatMethods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.item_parent_treatmethod_item, null);
			}
			TreatMethod treatMethod = parentTreatMethods.get(position);

			TextView snameText = (TextView) view.findViewById(R.id.TreatMethodName);
			snameText.setText(treatMethod.getName());
			parentTreatMethodTextView.put(treatMethod.getName(), snameText);

			// Only the row at checkedParentItem gets the outlined background; every other row is
			// reset, since recycled views keep old state.
			if (checkedParentItem == position) {
				view.setBackgroundResource(R.drawable.bg_blue_stroke_parent_treatmethod_item);
			} else {
				view.setBackgroundColor(Color.parseColor("#cff8ef"));
			}
			return view;
		}
	}

	class ChildTreatMethodAdapter extends BaseAdapter {

		public ChildTreatMethodAdapter(String sid) {
			// Clears first so the grid shows only the children of sid.
			childTreatMethods.clear();
			childTreatMethods.addAll(getTreatMethod(sid));
		}

		@Override
		public int getCount() {
			return childTreatMethods.size();
		}

		@Override
		public Object getItem(int position) {
			return childTreatMethods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.item_child_treatmethod, null);
			}
			TreatMethod childTreatMethod = childTreatMethods.get(position);
			RelativeLayout childTreatMethodItem = (RelativeLayout) view.findViewById(R.id.childTreatMethodItem);
			ImageView chartIco = (ImageView) view.findViewById(R.id.chartIco);

			TextView childTreatMethodText = (TextView) view.findViewById(R.id.childTreatMethod);
			childTreatMethodText.setText(childTreatMethod.getName());
			// 隐藏勾选图标
			view.findViewById(R.id.chartIco).setVisibility(View.GONE);
			if (checkedChildItem.contains(childTreatMethod.getMid())) {
				chartIco.setImageResource(R.drawable.chart_ico_selected);
				childTreatMethodItem.setBackgroundResource(R.drawable.drug_box_y);
			} else {
				chartIco.setImageResource(R.drawable.chart_ico_unselect);
				childTreatMethodItem.setBackgroundResource(R.drawable.drug_box);
			}
			return view;
		}
	}

	/**
	 * 参考治法
	 */
	private void initReferSymptomZhView() {
		listCankao = (HorizontalListView) contentView.findViewById(R.id.list_cankao);
		listCankao.setAdapter(ckAdapter);
		contentView.findViewById(R.id.txt_xuanyong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adopts every reference method shown in the strip, reading the adapter's own
				// list.
				List<TcmStaticTreatmentMethod> tstms = ckAdapter.datas;
				if (tstms != null) {
					for (TcmStaticTreatmentMethod tstm : tstms) {
						TreatMethod tm = new TreatMethod();
						// The numeric ID becomes the string mid, matching the keys kept in
						// checkedChildItem.
						tm.setMid(tstm.getID().toString());
						tm.setName(tstm.getMethodName());
						// Writes straight to UserCache; the notifyTreatMethodChanged call below
						// then tells every callback, including this fragment, to resync.
						UserCache.getInstance().selTreatMethod(tm);
					}
				}

				MobclickAgent.onEvent(MyApplication.getInstance(), "event196");

				selectedController.notifyTreatMethodChanged();
			}
		});
	}

	/**
	 * 非默认展示的已选择治法
	 */
	private void initSelectedTreatMethod() {
		// Restores the highlight for methods picked earlier, e.g. in another fragment, before the
		// grid is first drawn.
		if (UserCache.getInstance().getSelTreatMethod().size() != 0) {
			List<TreatMethod> list = UserCache.getInstance().getSelTreatMethod();
			for (TreatMethod treatMethod : list) {
				// 因为checkedChildItem是Set类型，所有初始化时可以直接add值，重复会自动覆盖
				checkedChildItem.add(treatMethod.getMid());
				UserCache.getInstance().selTreatMethod(treatMethod);
			}
			// 为已选项刷新所有选项
			selectedController.notifyTreatMethodChanged();
		}
	}

	/**
	 * Caches the name view so recycled cells skip findViewById.
	 */
	private class CankaoViewHolder {
		final TextView name;

		CankaoViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.txt_name);
		}
	}

	private class CkAdapter extends BaseAdapter {
		private final List<TcmStaticTreatmentMethod> datas = new ArrayList<TcmStaticTreatmentMethod>();

		void setDatas(List<TcmStaticTreatmentMethod> ttms) {
			// A null list leaves the strip empty instead of failing.
			datas.clear();
			if (ttms != null)
				datas.addAll(ttms);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_ckzf, null);
				convertView.setTag(new CankaoViewHolder(convertView));
			}
			CankaoViewHolder holder = (CankaoViewHolder) convertView.getTag();

			TcmStaticTreatmentMethod ttm = datas.get(position);

			// Every item after the first gets a leading full-width comma, so the strip reads
			// "A，B，C".
			if (!(position == 0)) {
				holder.name.setText("，" + ttm.getMethodName());
			} else {
				holder.name.setText(ttm.getMethodName());
			}

			return convertView;
		}

	}

	/**
	 * No reaction to symptom changes; this fragment only tracks treatment methods.
	 */
	@Override
	public void onSelectedSymptomChanged() {
	}

	@Override
	public void onSelectedSymptomZhChanged() {
	}

	@Override
	public void onSelectedTreatMethodChanged() {
		// Before onCreateView has built the grid this adapter is null, so the change is ignored.
		if (childTreatMethodAdapter != null) {
			List<TreatMethod> list = UserCache.getInstance().getSelTreatMethod();
			// First adds every mid that UserCache now holds.
			for (TreatMethod treatMethod : list) {
				if (!checkedChildItem.contains(treatMethod.getMid())) {
					checkedChildItem.add(treatMethod.getMid());
				}
			}
			// 移除已不在已选治法中的项
			for (Iterator<String> i = checkedChildItem.iterator(); i.hasNext();) {
				String id = i.next();
				boolean flag = true;
				for (TreatMethod tm : list) {
					if (tm.getMid().equals(id)) {
						flag = false;
						break;
					}
				}
				if (flag) {
					i.remove();
				}
			}
			// 刷新子治法列表
			childTreatMethodAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pulse, formula and drug changes need no reaction here.
	 */
	@Override
	public void onSelectedMaixiangChanged() {
	}

	@Override
	public void onSelectedFangjiChanged() {
	}

	@Override
	public void onSelectedYaopinChanged() {
	}
}
