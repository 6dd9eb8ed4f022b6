/*
 * Lets the user pick syndromes, which are SymptomZh rows read from the local ActiveAndroid table,
 * in three ways: by browsing a root list whose highlighted row fills a grid of its children, by
 * typing into a search box that shows matches in a drop-down, and by adopting a list of
 * recommended root syndromes at once. Picks go to the shared SelectedController or straight into
 * UserCache. The fragment keeps checkedChildItem, a set of selected sids, in step with UserCache
 * through the controller callback so the grid can mark chosen items. Long-pressing a child or
 * tapping a recommendation's rate icon fetches probability data for that syndrome and draws it as
 * bars in a popup with ten slots.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.entity.vo.RecommendedRootSymptom;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.valvalio.tcm.widget.DropSpinnerWindow.OnSelectListener;
import com.valvalio.tcm.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Suppresses the lint rule against fragments with non-default constructors, since this one needs
 * the controller passed in.
 */
@SuppressLint("ValidFragment")
public class FragmentZhqr extends Fragment implements SelectedController.Callback {

	private View contentView;
	private HorizontalListView listCankao;
	private ParentSymptomAdapter parentSymptomAdapter;
	/**
	 * Position in parentSymptoms of the root row whose children fill the grid;
	 * ParentSymptomAdapter highlights only this row.
	 */
	private int checkedParentItem = 0;
	private GridView childSymptomView;
	private ChildSymptomAdapter childSymptomAdapter;
	private SelectedController selectedController;
	/**
	 * Sids drawn as selected in the child grid. Child clicks and search picks update it, and
	 * onSelectedSymptomZhChanged rebuilds it from UserCache.
	 */
	private Set<String> checkedChildItem = new HashSet<String>();
	/**
	 * Root rows (pid "0"), filled once by ParentSymptomAdapter's constructor.
	 */
	List<SymptomZh> parentSymptoms = new ArrayList<SymptomZh>();
	/**
	 * Children of the current root. Each new ChildSymptomAdapter refills this shared list, so the
	 * grid's click handler can index it by position.
	 */
	List<SymptomZh> childSymptoms = new ArrayList<SymptomZh>();
	EditText searchContentView;
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.img_search:
				// An empty box closes any open drop-down instead of running a search that would
				// match every row.
				if (TextUtils.isEmpty(searchContentView.getText())) {
					if (symptomZhDropWin != null) {
						symptomZhDropWin.dismiss();
					}
				} else {
					searchZhqr();
					MobclickAgent.onEvent(MyApplication.getInstance(),"event200");
				}
				break;
			
			default:
				break;
			}
			
		}
	};
	private DropSpinnerWindow symptomZhDropWin;
	/**
	 * Maps each sid from the latest search back to its row, so the drop-down's Option value can be
	 * turned into a SymptomZh again; it is cleared on every search.
	 */
	private Map<String,SymptomZh> symptomZhMap = new HashMap<String, SymptomZh>();
	private final CkZhengHouAdapter ckZhengHouAdapter = new CkZhengHouAdapter();

	
	/**
	 * The clicked view's tag holds the root symptom number that CkZhengHouAdapter.getView stored
	 * on the rate icon.
	 */
	private final OnClickListener rateClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String zhId = (String) v.getTag();
			showChart(zhId);
			MobclickAgent.onEvent(MyApplication.getInstance(),"event202");
		}
	};

	/**
	 * The recommended list is loaded here, before any view exists, and the fragment registers for
	 * selection changes until onDestroyView.
	 */
	public FragmentZhqr(Context context, SelectedController selectedController) {
		this.selectedController = selectedController;
		ckZhengHouAdapter.setDatas(ZncfController.getInstance(selectedController).getCkZh());
		selectedController.addCallback(this);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_smart_pres_zhqr, container,false);
		 listCankao = (HorizontalListView) contentView.findViewById(R.id.list_cankao_zh);

		// Cached selections are copied into checkedChildItem before the first grid is built, so
		// items already chosen show as selected straight away.
		initReferSymptomZhView();
		initSeelectedSymptomZh();
		parentSymptomAdapter = new ParentSymptomAdapter();// 父节点
		ListView parentSymptomsView = (ListView) contentView.findViewById(R.id.parentSymptoms);
		parentSymptomsView.setAdapter(parentSymptomAdapter);

		childSymptomView = (GridView) contentView.findViewById(R.id.childSymptoms);
		parentSymptomsView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				initChildView(position);
				MobclickAgent.onEvent(MyApplication.getInstance(),"event197");
			}
		});
		// 默认显示第一个父节点的子节点
		initChildView(0);
		childSymptomView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				String sid = ((ChildSymptomAdapter)parent.getAdapter()).getItem(position).getSid();
				showChart(sid);
				MobclickAgent.onEvent(MyApplication.getInstance(),"event198");
				return true;
			}
		});
		
		searchContentView = (EditText) contentView.findViewById(R.id.searchText);
		ImageView searchImg = (ImageView) contentView.findViewById(R.id.img_search);
		searchImg.setOnClickListener(onClickListener);
				
		// Searches on every text change. Clearing the box after a drop-down pick also passes
		// through here and closes the window.
		searchContentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				if (TextUtils.isEmpty(arg0)) {
					if (symptomZhDropWin != null) {
						symptomZhDropWin.dismiss();
					}
				} else {
					searchZhqr();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		return contentView;
	}

	/**
	 * Builds a fresh adapter for the children of the given root and records it as the highlighted
	 * parent. Notifying the parent adapter repaints the old and new highlighted rows.
	 */
	private void initChildView(int position) {
		childSymptomAdapter = new ChildSymptomAdapter(parentSymptoms.get(position).getSid());
		childSymptomView.setAdapter(childSymptomAdapter);
		checkedParentItem = position;
		parentSymptomAdapter.notifyDataSetChanged();
		childSymptomView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the shared list, which the newest ChildSymptomAdapter refilled, so the
				// position matches the grid that was clicked.
				SymptomZh child = childSymptoms.get(arg2);
				// Tapping toggles the item: a selected child is removed from the controller and
				// the set, and any other child is added to both. The grid is then redrawn to show
				// the change.
				if(selectedController.isSymptomZhSelected(child)){
					checkedChildItem.remove(child.getSid());
					selectedController.delSelectedSymptomZh(child);
				}else{
					selectedController.selectSymptomZh(child);
					checkedChildItem.add(child.getSid());
				}
				MobclickAgent.onEvent(MyApplication.getInstance(),"event199");
				((ChildSymptomAdapter)arg0.getAdapter()).notifyDataSetChanged();
			}
		});
		
		
	}

	
	/**
	 * Wraps the text as "%text%", so it matches anywhere in the name or either index key; for
	 * example "re" matches "fire" and "red". Rows with pid '0' are left out so only child
	 * syndromes are offered.
	 */
	private void searchZhqr() {
		String searchText = searchContentView.getText().toString();
		String searchKey = "%" + searchText + "%";
		List<SymptomZh> list = new Select()
				.from(SymptomZh.class)
				.where("(name like ? or index_key1 like ? or index_key2 like ? )",
						searchKey, searchKey, searchKey)
				.and("pid != '0'").execute();
		symptomZhMap.clear();
		List<Option> optionList = new ArrayList<Option>();

		for (SymptomZh symptomZh : list) {
			symptomZhMap.put(symptomZh.getSid(), symptomZh);
			Option option = new Option(symptomZh.getSid(), symptomZh.getName());
			optionList.add(option);
		}

		// No matches closes the drop-down and leaves the previous options unused.
		if (optionList.isEmpty()) {
			if (symptomZhDropWin != null) {
				symptomZhDropWin.dismiss();
			}
		} else {
			// The window is built once, as wide as the search field, and later searches only swap
			// its options.
			if (symptomZhDropWin == null) {
				symptomZhDropWin = new DropSpinnerWindow(getActivity(), optionList,
						searchContentView.getWidth(), LayoutParams.WRAP_CONTENT);
				symptomZhDropWin.prepareToShow();
				symptomZhDropWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				symptomZhDropWin.setOnSelectListener(new OnSelectListener() {

					@Override
					public void onSelect(int selectedPosition, Option selectedItem) {
						// The chosen Option's value is a sid, looked up in symptomZhMap from the
						// same search.
						selectedController.selectSymptomZh(symptomZhMap.get(selectedItem
								.getValue()));
						checkedChildItem.add(selectedItem.getValue());
						symptomZhDropWin.dismiss();
						// Clearing the text fires onTextChanged with an empty value, which
						// dismisses again; the field then takes focus for the next search.
						searchContentView.setText("");
						searchContentView.setFocusable(true);
						searchContentView.setFocusableInTouchMode(true);
						searchContentView.requestFocus();
					}
				});
			} else {
				symptomZhDropWin.setOptions(optionList);
			}
			symptomZhDropWin.showAsDropDown(searchContentView);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the addCallback in the constructor, so the controller stops calling a fragment
		// whose views are gone.
		selectedController.removeCallback(this);
	}
	
	/**
	 * Copies each sid from UserCache's selection into checkedChildItem and passes each row back to
	 * UserCache.selectedSymptomZh. Listeners are notified once, and only when the cache holds at
	 * least one selection.
	 */
	private void initSeelectedSymptomZh() {
		if(UserCache.getInstance().getSelSymptomZh().size() != 0){
			List<SymptomZh> list = UserCache.getInstance().getSelSymptomZh();
			for (SymptomZh symptomZh : list) {
				checkedChildItem.add(symptomZh.getSid());
				UserCache.getInstance().selectedSymptomZh(symptomZh);
			}
			selectedController.notifySymptomZhs();
		}
		
	}
	//取得子节点数据，List<SymptomZh>
		private List<SymptomZh> getSymptomZh(String symId) {
			List<SymptomZh> symptoms = new ArrayList<SymptomZh>();
			// Returns every row whose pid equals symId; "0" yields the roots.
			return new Select().from(SymptomZh.class).where("pid=?", symId).execute();
		}
		
		private void initReferSymptomZhView() {
			listCankao.setAdapter(ckZhengHouAdapter);
			// Adopts every recommended root syndrome. Each becomes a new SymptomZh with only sid
			// and name set and goes straight into UserCache. Listeners are notified once after the
			// loop, even when the list is empty.
			contentView.findViewById(R.id.txt_xuanyong).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<RecommendedRootSymptom> rrss = ckZhengHouAdapter.ckzhDatas;
					if (rrss != null) {
						for (RecommendedRootSymptom rrs : rrss) {
							SymptomZh zh = new SymptomZh();
							zh.setSid(rrs.getRootSymptomNo());
							zh.setName(rrs.getRootSymptomName());
							UserCache.getInstance().selectedSymptomZh(zh);
						}
					}
					MobclickAgent.onEvent(MyApplication.getInstance(),"event201");
					selectedController.notifySymptomZhs();
				}
			});
		}
		
		/**
		 * The wait dialog is dismissed whether or not the request succeeds. A chart opens only on
		 * success, and only while this step is still shown.
		 */
		private void showChart(String symptomZhId) {
			final Dialog wait = DialogUtil.createWaitDialog(getActivity());
			wait.show();
			// The request is keyed by the syndrome id; the response is parsed as a list of Zzgl
			// entries.
			ClinicInfoModel.getZZgl(symptomZhId, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					if(responseObject.isSuccess() && getActivity() != null){
						List<Zzgl> zzgl = responseObject.getArrayData(Zzgl.class);
						doShowZhgl(zzgl);
					}
					wait.dismiss();
				}
			});
		}
		
		/**
		 * Three parallel tables of ten slots: index i in each names the bar, its percentage label
		 * and its name label for the same chart entry.
		 */
		private static final int[] zzIds = {R.id.z_1st, R.id.z_2nd, R.id.z_3rd, R.id.z_4th, R.id.z_5th, R.id.z_6th, R.id.z_7th, R.id.z_8th, R.id.z_9th, R.id.z_10th};
		private static final int[] txtIds = {R.id.txt_1st, R.id.txt_2nd, R.id.txt_3rd, R.id.txt_4th, R.id.txt_5th, R.id.txt_6th, R.id.txt_7th, R.id.txt_8th, R.id.txt_9th, R.id.txt_10th};
		private static final int[] txtNames = {R.id.txt_zzname1, R.id.txt_zzname2, R.id.txt_zzname3, R.id.txt_zzname4, R.id.txt_zzname5, R.id.txt_zzname6, R.id.txt_zzname7, R.id.txt_zzname8, R.id.txt_zzname9, R.id.txt_zzname10};
		
		/**
		 * Fills slots in response order, then blanks the slots that are left. For example, three
		 * entries fill slots 0 to 2, and slots 3 to 9 get zero height and empty text.
		 */
		private void doShowZhgl(List<Zzgl> zzgl) {
			View v = View.inflate(getActivity(), R.layout.chart_zzgl, null);
			float f = getActivity().getResources().getDisplayMetrics().density * 380;
			int i = 0;
			for (Zzgl zz : zzgl) {
				View z = v.findViewById(zzIds[i]);
				TextView bl = (TextView) v.findViewById(txtIds[i]);
				TextView zzname = (TextView) v.findViewById(txtNames[i]);
				RelativeLayout.LayoutParams params = 
						(android.widget.RelativeLayout.LayoutParams) (z.getLayoutParams());
				System.out.println("-----------" + zz.probability + "------------" + 
						params.height + "----------------" + (int) zz.probability / 100 * params.height + "++++++++++++++++++");
				// The bar keeps the layout's own height as its full scale. The cast truncates
				// first: probability 37.8 with height 200 gives 37 * 200 / 100 = 74.
				params.height = (int)zz.probability * params.height / 100;
				z.setLayoutParams(params);
				// The label shows the same truncated value, so 37.8 reads as "37%".
				bl.setText(String.format("%d%%", (int)zz.probability));
				zzname.setText(zz.name);
				i++;
			}
			for (; i != zzIds.length && i < zzIds.length; i++) {
				View z = v.findViewById(zzIds[i]);
				TextView bl = (TextView) v.findViewById(txtIds[i]);
				TextView zzname = (TextView) v.findViewById(txtNames[i]);
				RelativeLayout.LayoutParams params = 
						(android.widget.RelativeLayout.LayoutParams) (z.getLayoutParams());
				// Zero height hides unused bars, since the layout gives every slot a height.
				params.height = 0;
				z.setLayoutParams(params);
				bl.setText("");
				zzname.setText("");
			}
			Dialog dialog = DialogUtil.createPopupDialog(getActivity(), v);
			dialog.show();
		}

	class ChildSymptomAdapter extends BaseAdapter {
		public ChildSymptomAdapter(String sid) {
			childSymptoms.clear();
			childSymptoms.addAll(getSymptomZh(sid));
		}

		@Override
		public int getCount() {
			return childSymptoms.size();
		}

		@Override
		public SymptomZh getItem(int position) {
			return childSymptoms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = View.inflate(getActivity(),
						R.layout.item_child_symptom, null);
			}
			SymptomZh childSymptom = childSymptoms.get(position);
			RelativeLayout childSymptomItem = (RelativeLayout) view.findViewById(R.id.childSymptomItem);
			ImageView chartIco = (ImageView) view.findViewById(R.id.chartIco);
			TextView childSymptomText = (TextView) view.findViewById(R.id.childSymptom);
			childSymptomText.setText(childSymptom.getName());
			
			// Both branches set the icon and background, so a recycled view never keeps the state
			// of the row it showed before.
			if (checkedChildItem.contains(childSymptom.getSid())) {
				chartIco.setImageResource(R.drawable.chart_ico_selected);
				childSymptomItem.setBackgroundResource(R.drawable.drug_box_y);
			} else {
				chartIco.setImageResource(R.drawable.chart_ico_unselect);
				childSymptomItem.setBackgroundResource(R.drawable.drug_box);
			}
			return view;
		}
	}

	class ParentSymptomAdapter extends BaseAdapter {
		/**
		 * Holds the most recent name label bound for each root name.
		 */
		private Map<String, TextView> parentSymptomTextView = new HashMap<String, TextView>();

		public ParentSymptomAdapter() {
			parentSymptoms.addAll(getSymptomZh("0"));
		}

		@Override
		public int getCount() {
			return parentSymptoms.size();
		}

		@Override
		public SymptomZh getItem(int position) {
			return parentSymptoms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = View.inflate(getActivity(),
						R.layout.item_parent_symptom_item, null);
			}
			SymptomZh symptom = parentSymptoms.get(position);
			TextView snameText = (TextView) view
					.findViewById(R.id.symptomName);
			snameText.setText(symptom.getName());
			parentSymptomTextView.put(symptom.getName(), snameText);
			// Only the row at checkedParentItem gets the stroked background; all others get the
			// same flat colour.
			if (checkedParentItem == position) {
				view.setBackgroundResource(R.drawable.bg_blue_stroke_parent_symptom_item);
			} else {
				view.setBackgroundColor(Color.parseColor("#cff8ef"));
			}
			return view;
		}
	}

	/**
	 * Changes to other kinds of selection do not affect this step, so these callbacks do nothing.
	 */
	@Override
	public void onSelectedSymptomChanged() {
		
	}



	@Override
	public void onSelectedSymptomZhChanged() {
		if (childSymptomAdapter != null) {
			List<SymptomZh> list = UserCache.getInstance().getSelSymptomZh();
			for (SymptomZh symptomZh : list) {
				if(!checkedChildItem.contains(symptomZh.getSid())){ 
					checkedChildItem.add(symptomZh.getSid());
				}
			}
			
			Iterator<String> i = checkedChildItem.iterator();
			while(i.hasNext()){
				String id = i.next();
				boolean flag = true;
				for (SymptomZh symptomZh : list) {
					if(symptomZh.getSid().equals(id)){ //没有删掉
						flag = false;
						break;
					}
					
				}
				if(flag){
					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the set.
					i.remove();
				}
			}
			
			childSymptomAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onSelectedTreatMethodChanged() {
		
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
	
	/**
	 * Caches one recommendation row's views. The rate icon shares rateClickListener, which reads
	 * the tag set at bind time.
	 */
	private class CankaoViewHolder {
		final TextView name;
		final TextView txtRate;
		final ImageView imgRate;
		// 当前绑定的数据，视图复用时更新
		RecommendedRootSymptom symptom;
		CankaoViewHolder(View v, final RecommendedRootSymptom sz) {
			symptom = sz;
			name = (TextView) v.findViewById(R.id.txt_name);
			txtRate = (TextView) v.findViewById(R.id.txt_rate);
			imgRate = (ImageView) v.findViewById(R.id.img_rate);
			imgRate.setOnClickListener(rateClickListener);
			name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the holder's symptom at click time, so a recycled row reports the item
					// it shows now.
					Toast.makeText(getActivity(), "投票选中的症状:" + symptom.getHitItemName(), Toast.LENGTH_LONG).show();
					MobclickAgent.onEvent(MyApplication.getInstance(),"event203");
				}
			});
		}
	}
	/**
	 * Backs the horizontal recommendation list and is also read by the adopt-all button.
	 */
	private class CkZhengHouAdapter extends BaseAdapter {
		private final List<RecommendedRootSymptom> ckzhDatas = new ArrayList<RecommendedRootSymptom>();
		
		/**
		 * Copies the given entries into its own list, and null leaves it empty. Observers are
		 * notified either way.
		 */
		void setDatas(List<RecommendedRootSymptom> rrs) {
			ckzhDatas.clear();
			if (rrs != null) {
				ckzhDatas.addAll(rrs);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ckzhDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return ckzhDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendedRootSymptom sz = ckzhDatas.get(position);
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_ckzh, null);
				// The holder is built once per inflated view; the lines below rebind it on every
				// call, including reuse.
				convertView.setTag(new CankaoViewHolder(convertView, sz));
			}
			CankaoViewHolder holder = (CankaoViewHolder) convertView.getTag();
			holder.symptom = sz;
			holder.name.setText(sz.getRootSymptomName());
			// Shows the hit rate in parentheses, e.g. a rate of 80 as "(80)".
			holder.txtRate.setText(String.format("(%s)", sz.getHitRate()));
			holder.imgRate.setTag(sz.getRootSymptomNo());
			return convertView;
		}
		
	} 
	
	/**
	 * One chart entry from the probability response. doShowZhgl reads name and probability,
	 * treating probability as a percentage from 0 to 100.
	 */
	static public class Zzgl {
		private String sid;
		private String name;
		private double probability;
		public String getSid() {
			return sid;
		}
		public void setSid(String sid) {
			this.sid = sid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public double getProbability() {
			return probability;
		}
		public void setProbability(double probability) {
			this.probability = probability;
		}
	}
}
