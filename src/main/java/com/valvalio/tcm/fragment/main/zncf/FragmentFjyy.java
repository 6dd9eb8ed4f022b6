/*
 * Builds a screen for picking prescriptions and herbs, with all selection state held in the shared
 * SelectedController passed to the constructor. A column of kind tabs swaps one lazily built child
 * controller's view into a frame. A horizontal strip lists reference prescriptions, with a button
 * that adopts all of them at once. A search box queries the local ActiveAndroid tables for classic
 * prescriptions and herbs and shows matches in a dropdown. A right-hand list shows the selected
 * herbs for dose and unit editing or swipe-to-delete, and is redrawn whenever the controller
 * reports a herb change; callbacks registered while building the views are removed in
 * onDestroyView.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.ClassicPresYaowei;
import com.valvalio.tcm.cache.ClassicPrescription;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.cache.YaopinUnit;
import com.valvalio.tcm.entity.vo.HerbInfo;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.fragment.main.zncf.SelectedController.Callback;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.valvalio.tcm.widget.DropSpinnerWindow.OnSelectListener;
import com.valvalio.tcm.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 含方剂的药味选择，包括参考方剂，经典方剂，本人方剂，自选方剂等<br>
 */
public class FragmentFjyy extends Fragment {

	/**
	 * String resource ids of the tab labels, in display order. FjTypeAdapter shows them, and
	 * setSelectedFjType compares selectedFjType against these same ids, so position 0 is the tab
	 * opened by default.
	 */
	private final static int[] FjTypeResIds = { R.string.cankaofangjit,
			R.string.jingdianfangji, R.string.benrenfangji,
			R.string.zixuanhyaowei,R.string.tarenfangji };

	private View contentView;

	private HorizontalListView ckfjList;// 参考方剂

	// 方剂类型，参考方剂，经典方剂等等
	private ListView listFjType;
	private FrameLayout childContainer;

	private TextView yixuanywNum;// 已选药味的个数
	private ListView yixuanYwList;

	private EditText searchTextView;// 输入关键字

	private FangJiCanKaoController ckfjController;
	private FangJiJingDianController jdController;
	private FangJiBenRenController benrenController;
	private FangJiZiXuanController zixuanController;
	private FangJiTaRenController tarenController;

	/**
	 * Holds the resource id of the open tab, not its position; -1 matches no id, so the first
	 * setSelectedFjType call always builds a view.
	 */
	private int selectedFjType = -1;

	/**
	 * Search dropdown, created on the first non-empty search result and reused afterwards by
	 * replacing its options.
	 */
	private DropSpinnerWindow symptomZhDropWin;

	private final SelectedController selectedController;

	/**
	 * Only the herb hook does work: it refreshes the count label and the selected-herb list, so
	 * changes made anywhere through the shared controller, including by child controllers, show up
	 * here.
	 */
	private Callback callback = new SelectedController.Callback() {

		@Override
		public void onSelectedTreatMethodChanged() {
		}

		@Override
		public void onSelectedSymptomZhChanged() {
		}

		@Override
		public void onSelectedSymptomChanged() {
		}

		@Override
		public void onSelectedYaopinChanged() {
			refreshYxYw();
		}

		@Override
		public void onSelectedMaixiangChanged() {
		}

		@Override
		public void onSelectedFangjiChanged() {
		}

	};

	private final FjTypeAdapter fjTypeAdapter = new FjTypeAdapter();
	private final YaopinAdapter yaopinAdapter = new YaopinAdapter();
	private final CkfangJiAdapter ckfangJiAdapter = new CkfangJiAdapter();

	/**
	 * Unit rows read once in the constructor; DwAdapter lists them and index 0 serves as the
	 * fallback unit for herbs with none.
	 */
	private final List<YaopinUnit> units;

	/**
	 * Lookups from the option keys built in searchFjAndYw back to their rows; both maps are
	 * cleared and refilled on each search, so a dropdown pick resolves against the latest results
	 * only.
	 */
	private Map<String,Yaopin> ywMap = new HashMap<String,Yaopin>();
	private Map<String,ClassicPrescription> ClassicPrescriptionMap = new HashMap<String,ClassicPrescription>();
	
	/**
	 * Runs before any view exists: fills the reference strip's adapter, passes every prescription
	 * the controller already holds back through selectFangji, notifies once for the whole batch,
	 * and loads the unit table.
	 */
	public FragmentFjyy(SelectedController controller) {
		this.selectedController = controller;
		List<PrescriptionInfo> ckfj = ZncfController.getInstance(controller)
				.getCkfj();
		ckfangJiAdapter.setDatas(ckfj);
		List<PrescriptionInfo> prescriptionInfos = controller.getSelFangji();
		for (PrescriptionInfo prescriptionInfo : prescriptionInfos) {
			controller.selectFangji(prescriptionInfo);
		}
		controller.notifyFangjiChanged();
		this.units = new Select().from(YaopinUnit.class).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = View.inflate(getActivity(),
				R.layout.fragment_smart_pres_cfyy, null);
		initViews();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		selectedController.removeCallback(callback);
		if (ckfjController != null) {
			selectedController.removeCallback(ckfjController);
		}
		if (benrenController != null) {
			selectedController.removeCallback(benrenController);
		}
		if (zixuanController != null) {
			selectedController.removeCallback(zixuanController);
		}
		if (tarenController != null) {
			selectedController.removeCallback(tarenController);
		}
	}

	private void initViews() {
		searchTextView = (EditText) contentView.findViewById(R.id.edit_search);
		ImageView searchImg = (ImageView) contentView
				.findViewById(R.id.img_search);
		// With an empty field the icon only hides the dropdown; otherwise it runs the same search
		// as typing does.
		searchImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(searchTextView.getText())) {
					if (symptomZhDropWin != null) {
						symptomZhDropWin.dismiss();
					}
				} else {
					searchFjAndYw();
				}
			}
		});
		listFjType = (ListView) contentView.findViewById(R.id.list_fangji);
		listFjType.setSelector(new ColorDrawable(android.R.color.transparent));
		listFjType.setAdapter(fjTypeAdapter);
		listFjType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSelectedFjType(position);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event183");//点击方药方剂方式选择事件
			}
		});
		childContainer = (FrameLayout) contentView
				.findViewById(R.id.frame_container_fj);

		yixuanywNum = (TextView) contentView.findViewById(R.id.txt_yxyw_num);
		yixuanYwList = (ListView) contentView.findViewById(R.id.list_sel_yaowei);
		yixuanYwList.setSelector(new ColorDrawable(android.R.color.transparent));
		yixuanYwList.setAdapter(yaopinAdapter);
		ckfjList = (HorizontalListView) contentView.findViewById(R.id.list_cankao_fangji);
		ckfjList.setAdapter(ckfangJiAdapter);
		// Adopt button: behind a wait dialog, a background task marks every reference prescription
		// and looks up each of its herbs by hid in the local Yaopin table, skipping herbs with no
		// local row. An exception is printed and ends the loop at that item, but onPostExecute
		// still runs, so the dialog always closes.
		contentView.findViewById(R.id.txt_xuanyong).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog wait = DialogUtil
								.createWaitDialog(getActivity());
						wait.show();
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									// 后台线程只做选择，变更通知在 onPostExecute 中发出
									for (PrescriptionInfo pi : ckfangJiAdapter.ckfjDatas) {
										selectedController.selectFangji(pi, false);
										if (pi.getHerbInfos() != null) {
											for (HerbInfo hi : pi.getHerbInfos()) {
												Yaopin yp = new Select().from(Yaopin.class).where("hid=?", hi.getHid()).executeSingle();
												if (yp != null) {
													// The dose comes from the reference prescription's
													// count and replaces the value on the loaded row
													// before the herb is selected.
													yp.setYl(hi.getCount());
													selectedController.selectYaopin(yp,false);
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							protected void onPostExecute(Void result) {
								selectedController.notifyFangjiChanged();
								selectedController.notifyYaopinChanged();
								wait.cancel();
							};
						}.execute();
						MobclickAgent.onEvent(MyApplication.getInstance(), "event184");//选用事件
					}
				});
	
		// Registering before refreshYxYw and the first tab lets the list show the current
		// selection and receive every later change.
		selectedController.addCallback(callback);
		refreshYxYw();
		// 默认选中一个
		setSelectedFjType(0);

		// Every keystroke reruns the full search. Clearing the field hides the dropdown instead of
		// querying with "%%", which in a SQL LIKE would match every non-null row.
		searchTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					if (symptomZhDropWin != null) {
						symptomZhDropWin.dismiss();
					}
				} else {
					searchFjAndYw();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The label and the list both read getSelYaopin; with three selected herbs the label reads
	 * 已选药味(3).
	 */
	private void refreshYxYw() {
		yixuanywNum.setText(String.format("已选药味(%d)", selectedController
				.getSelYaopin().size()));
		yaopinAdapter.setDatas(selectedController.getSelYaopin());
	}

	/**
	 * Wraps the text in % wildcards for a substring LIKE match on the name and two index-key
	 * columns of each table; typing "gui" queries "%gui%". Options carry keys "jdfj:##" plus the
	 * prescription id or "yw:##" plus the hid, and classic prescriptions are listed before herbs.
	 */
	private void searchFjAndYw() {
		String searchText = searchTextView.getText().toString();
		List<Option> optionList = new ArrayList<Option>();
		
		String searchKey = "%"+searchText+"%";
		//查询经典方剂
		List<ClassicPrescription> fjList = new Select().from(ClassicPrescription.class).where("(prescriptionName like ? or index_key1 like ? or index_key2 like ? )",searchKey,searchKey,searchKey).execute();
		Option option;
		ClassicPrescriptionMap.clear();
		for (ClassicPrescription fj : fjList) {
			String key = "jdfj:##"+fj.getPrescriptionId();
			ClassicPrescriptionMap.put(key, fj);
			option = new Option(key, "经典方剂："+fj.getPrescriptionName());
			optionList.add(option);
		}
		//查询药味
		List<Yaopin> list = new Select().from(Yaopin.class).where("(name like ? or index_key1 like ? or index_key2 like ? )", searchKey,searchKey,searchKey).execute();
		ywMap.clear();
		for (Yaopin yp : list) {
			String key = "yw:##"+yp.getHid();
			ywMap.put(key, yp);
			option = new Option(key,"药味："+yp.getName());
			optionList.add(option);
		}
		
		// No match from either table hides any open dropdown; any match shows the dropdown under
		// the search field.
		if (optionList.isEmpty()) {
			if (symptomZhDropWin != null) {
				symptomZhDropWin.dismiss();
			}
		}else{
			if (symptomZhDropWin == null) {
				// The width is taken from the search field when the window is first built; later
				// searches reuse this window, so the width is not recalculated.
				symptomZhDropWin = new DropSpinnerWindow(getActivity(),
						optionList, searchTextView.getWidth(),
						LayoutParams.WRAP_CONTENT);
				symptomZhDropWin.prepareToShow();
				// INPUT_METHOD_NEEDED keeps the soft keyboard working while the dropdown is open,
				// so the user can go on typing.
				symptomZhDropWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				symptomZhDropWin.setOnSelectListener(new OnSelectListener() {
					@Override
					public void onSelect(int selectedPosition, Option selectedItem) {
						// Splitting on ":##" recovers the source table from the key, e.g.
						// "yw:##123" gives ["yw","123"]. A value with fewer than two parts is
						// ignored and the dropdown stays open.
						String[] type = selectedItem.getValue().split(":##");
						if (type.length>=2) {
							if("yw".equals(type[0])){//药味
								selectedController.selectYaopin(ywMap.get(selectedItem.getValue()),true);
							}else if("jdfj".equals(type[0])){
								selectedJdFj(ClassicPrescriptionMap.get(selectedItem.getValue()));
							}
							symptomZhDropWin.dismiss();
							// Clearing the text fires onTextChanged with an empty string, which
							// hides the dropdown again rather than searching.
							searchTextView.setText("");
							searchTextView.setFocusable(true);
							searchTextView.setFocusableInTouchMode(true);
							searchTextView.requestFocus();
							MobclickAgent.onEvent(MyApplication.getInstance(), "event185");//搜索关键字事件
						}
					}
				});
			}else{
				symptomZhDropWin.setOptions(optionList);
			}
			symptomZhDropWin.showAsDropDown(searchTextView);
		}
	}
	
	/**
	 * Builds a PrescriptionInfo with only the id and name and selects it at once. A background
	 * task then reads the prescription's herb rows, matches each to a Yaopin by hid, gives it the
	 * row's count as its dose and selects it without notifying; herbs with no Yaopin row are
	 * skipped. One notifyYaopinChanged in onPostExecute then redraws listeners and closes the wait
	 * dialog.
	 */
	private void  selectedJdFj(final ClassicPrescription cp){
		final PrescriptionInfo pi = new PrescriptionInfo();
		pi.setPrescriptionId(cp.getPrescriptionId().toString());
		pi.setPrescriptionName(cp.getPrescriptionName());
		
		selectedController.selectFangji(pi);
		final Dialog wait = DialogUtil.createWaitDialog(getActivity());
		wait.show();
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				List<ClassicPresYaowei> cpys = new Select().from(ClassicPresYaowei.class).where("prescriptionId=?", cp.getPrescriptionId()).execute();
				if (cpys!=null) {
					List<HerbInfo> herbs = new ArrayList<HerbInfo>();
					for (ClassicPresYaowei cpy : cpys) {
						Yaopin yp = new Select().from(Yaopin.class).where("hid=?", cpy.getHerbalId()).executeSingle();
						if (yp!=null) {
							HerbInfo hi = new HerbInfo();
							hi.setCount(yp.getYl());
							hi.setHerbalName(yp.getName());
							hi.setHid(yp.getHid());
							hi.setPrescriptionId(pi.getPrescriptionId());
							hi.setUnit(yp.getDw());
							herbs.add(hi);
							yp.setYl(cpy.getCount());
							selectedController.selectYaopin(yp,false);
						}
					}
					// The herb list is attached after the loop to the same pi object that was
					// already passed to selectFangji.
					pi.setHerbInfos(herbs);
					return null;
				}
				return null;
			};
			protected void onPostExecute(Void result) {
				selectedController.notifyYaopinChanged();
				wait.cancel();
			}
		}.execute();
	}

	/**
	 * Maps the tab position to its resource id; tapping the open tab again does nothing, so its
	 * view is not rebuilt. Each child controller is created once and reused, so switching back
	 * shows the same controller's view, and the container holds only one child view at a time.
	 */
	private void setSelectedFjType(int position) {
		int nsel = (Integer) fjTypeAdapter.getItem(position);
		if (nsel != selectedFjType) {
			childContainer.removeAllViews();
			selectedFjType = nsel;
			fjTypeAdapter.notifyDataSetChanged();
			if (selectedFjType == R.string.cankaofangjit) {// 参考方剂
				if (ckfjController == null) {
					ckfjController = new FangJiCanKaoController(getActivity(),
							selectedController);
				}
				childContainer.addView(ckfjController.getView());
			} else if (selectedFjType == R.string.jingdianfangji) {// 经典方剂
				if (jdController == null) {
					jdController = new FangJiJingDianController(getActivity(),
							selectedController);
				}
				childContainer.addView(jdController.getView());
			} else if (selectedFjType == R.string.benrenfangji) {// 本人方剂
				if (benrenController == null) {
					benrenController = new FangJiBenRenController(getActivity(),
							selectedController);
				}
				childContainer.addView(benrenController.getView());
			} else if (selectedFjType == R.string.zixuanhyaowei) {// 自选药味
				if (zixuanController == null) {
					zixuanController = new FangJiZiXuanController(
							getActivity(), selectedController);
				}
				childContainer.addView(zixuanController.getView());
			} else if(selectedFjType == R.string.tarenfangji){//他人方剂
				if (tarenController == null) {
					tarenController = new FangJiTaRenController(getActivity(),
							selectedController);
				}
				childContainer.addView(tarenController.getView());
			}
		}
	}

	/**
	 * Items are the label resource ids; getView highlights the one equal to selectedFjType, so the
	 * notifyDataSetChanged in setSelectedFjType moves the highlight.
	 */
	private class FjTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return FjTypeResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return FjTypeResIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = (TextView) LayoutInflater.from(getActivity()).inflate(
						R.layout.item_smart_cfyy, null);
				tv.setGravity(Gravity.CENTER);
			}
			tv.setText(FjTypeResIds[position]);
			if (FjTypeResIds[position] == selectedFjType) {
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_blue_stroke_fjtype));
			} else {
				tv.setBackgroundColor(0);
			}
			return tv;
		}
	}

	/**
	 * Copies the given list into its own list, and a null list leaves it empty. The adopt button
	 * iterates ckfjDatas directly, so it adopts exactly what the strip shows.
	 */
	private class CkfangJiAdapter extends BaseAdapter {
		private final List<PrescriptionInfo> ckfjDatas = new ArrayList<PrescriptionInfo>();

		void setDatas(List<PrescriptionInfo> pis) {
			ckfjDatas.clear();
			if (pis != null) {
				ckfjDatas.addAll(pis);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return ckfjDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return ckfjDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_ckfj, null);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.txt_name);
			PrescriptionInfo pi = ckfjDatas.get(position);
			tv.setText(pi.getPrescriptionName());
			return convertView;
		}

	}

	/**
	 * setDatas copies references into its own list, so the Yaopin objects edited in the dose
	 * dialog are the same objects returned by getSelYaopin. Edits made in the dialog are therefore
	 * seen by the controller without a separate save.
	 */
	private class YaopinAdapter extends BaseAdapter {
		private final List<Yaopin> datas = new ArrayList<Yaopin>();

		void setDatas(List<Yaopin> yps) {
			datas.clear();
			if (yps != null) {
				datas.addAll(yps);
			}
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
				convertView = View.inflate(getActivity(),
						R.layout.item_yaopin_sel, null);
				convertView.setTag(new YaopinViewHolder(convertView));
			}

			YaopinViewHolder holder = (YaopinViewHolder) convertView.getTag();
			Yaopin yp = datas.get(position);
			holder.name.setText(yp.getName() + " :");
			holder.linear.setTag(yp);
			// The row position is stored under tag_first so a tap can open the editor for that
			// row; the Yaopin itself goes in the plain tag for swipe-delete.
			holder.linear.setTag(R.id.tag_first, position);
			holder.yongliang.setText(""+yp.getYl());
			// A blank unit name shows the first unit's text for display only; nothing is written
			// to the herb here.
			if (yp.getDwName() == null || yp.getDwName().equals("")) {
				holder.dw.setText(units.get(0).getText());
			}else{
				holder.dw.setText(yp.getDwName());
			}
			holder.yldw.setTag(yp);
			// Only a positive dose is shown; zero or negative leaves the field empty.
			if (yp.getYl()>0.0) {
				holder.yongliang.setText(String.valueOf(yp.getYl()));
			}else{
				holder.yongliang.setText("");
			}
			return convertView;
		}

		/**
		 * One dose dialog and its views are built on the first edit and reused for every herb.
		 * editingYaopin and currentEditingIndex point at the herb currently in the dialog.
		 */
		private Dialog ywEditDialog;
		private DwAdapter dwAdapter;
		private Yaopin editingYaopin;
		private TextView ywName;
		private TextView dw;
		private EditText yl;
		private int currentEditingIndex;

		private void onItemDelete(Object object) {
			selectedController.deselectYaopin((Yaopin) object);
		}

		/**
		 * A herb with no unit first gets the first unit's value and text written into it. On the
		 * first call the dialog is built and wired; each call then fills it from the herb, shows
		 * it if hidden, and records the index.
		 */
		private void editYw(int position) {
			editingYaopin = datas.get(position);
			if (editingYaopin.getDw() == null || editingYaopin.getDw().length() == 0) {
				if (units.size() > 0) {
					YaopinUnit yu = units.get(0);
					editingYaopin.setDw(yu.getValue());
					editingYaopin.setDwName(yu.getText());
				}
			}

			if (ywEditDialog == null) {
				View content = View.inflate(getActivity(),
						R.layout.dialog_input_yp_yl, null);
				ywName = (TextView) content.findViewById(R.id.ywName);
				dw = (TextView) content.findViewById(R.id.txt_dw);
				yl = (EditText) content.findViewById(R.id.edit_yl);

				Button confirmBtn = (Button) content
						.findViewById(R.id.btn_confirm);
				GridView dwGrid = (GridView) content.findViewById(R.id.grid_dw);
				// 监听输入法的“下一项”，跳到下一味药
				yl.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							// IME "next" saves the typed dose and moves to the next herb; editing
							// index 2 of three herbs gives nextPosition 3, which is not below the
							// size, so a toast shows and the dialog stays on the current herb.
							int nextPosition = currentEditingIndex + 1;
							if (nextPosition >= datas.size()) {
								Toast.makeText(MyApplication.getInstance(),"已经是最后一味药了",Toast.LENGTH_SHORT).show();
							}else{
								String ylv = yl.getText().toString().trim();
								if (ylv != null && ylv.length()>0) {
									// A non-numeric entry, like an empty entry, is stored as 0.
									try {
										editingYaopin.setYl(Double.valueOf(ylv));
									} catch (NumberFormatException e) {
										editingYaopin.setYl(0.00);
									}
								}else{
									editingYaopin.setYl(0.00);
								}
								// The recursive call reuses the open dialog. The list is not
								// redrawn at this point, only when the dialog is confirmed or
								// cancelled.
								editYw(nextPosition);
							}
						}
						// Returning true consumes every editor action on this field, not only
						// "next".
						return true;
					}
				});
				dwAdapter = new DwAdapter();
				dwGrid.setSelector(new ColorDrawable(android.R.color.transparent));
				dwGrid.setAdapter(dwAdapter);
				dwGrid.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A unit tap writes the value and text into the herb immediately, without
						// waiting for confirm, and moves the grid highlight.
						YaopinUnit yu = (YaopinUnit) dwAdapter.getItem(position);
						editingYaopin.setDw(yu.getValue());
						editingYaopin.setDwName(yu.getText());
						dw.setText(yu.getText());
						dwAdapter.selectedDw = yu.getValue();
						dwAdapter.notifyDataSetChanged();
					}
				});

				ywEditDialog = DialogUtil.createPopupDialog(getActivity(), content);
				OnClickListener dialogBtnClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm:
							// A blank entry or one that Double.valueOf rejects stores 0; "12.5"
							// stores 12.5.
							String ylv = yl.getText().toString().trim();
							if (ylv != null && ylv.length() > 0) {
								try {
									editingYaopin.setYl(Double.valueOf(ylv));
								} catch (NumberFormatException e) {
									editingYaopin.setYl(0.00);
								}
							}else{
								editingYaopin.setYl(0.00);
							}
							yaopinAdapter.notifyDataSetChanged();
							// cancel() also runs the OnCancelListener set below, which reads the
							// same field again.
							ywEditDialog.cancel();
							MobclickAgent.onEvent(MyApplication.getInstance(), "event188");//输入用量和单位事件
							break;
						}
					}
				};
				confirmBtn.setOnClickListener(dialogBtnClickListener);
				ywEditDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing by back or a touch outside also saves the typed dose, so
						// every way out of the dialog keeps the value.
						String ylv = yl.getText().toString().trim();
						if (ylv != null && ylv.length() > 0) {
							try {
								editingYaopin.setYl(Double.valueOf(ylv));
							} catch (NumberFormatException e) {
								editingYaopin.setYl(0.00);
							}
						}else{
							editingYaopin.setYl(0.00);
						}
						yaopinAdapter.notifyDataSetChanged();
						MobclickAgent.onEvent(MyApplication.getInstance(), "event188");//输入用量和单位事件
					}
				});
			}

			ywName.setText(editingYaopin.getName());
			dw.setText(editingYaopin.getDwName());
			if (editingYaopin.getYl()>0.0) {
				yl.setText(String.valueOf(editingYaopin.getYl()));
			}else{
				yl.setText("");
			}
			dwAdapter.selectDw(editingYaopin.getDw());
			// The isShowing check lets editYw run again while the dialog is open, as the IME
			// "next" path does, without showing it twice.
			if (!ywEditDialog.isShowing()) {
				ywEditDialog.show();
			}
			yl.requestFocus();
			// Set after the fields are filled; the IME listener reads it to find the next row.
			currentEditingIndex = position;
			MobclickAgent.onEvent(MyApplication.getInstance(), "event186");
		}

		private class YaopinViewHolder {
			final TextView name;
			final TextView yongliang;
			final TextView dw;
			final View linear;
			final View yldw;

			YaopinViewHolder(View v) {
				linear = v.findViewById(R.id.linear_sel_yw);
				name = (TextView) v.findViewById(R.id.txt_name);
				yongliang = (TextView) v.findViewById(R.id.edit_yl);
				dw = (TextView) v.findViewById(R.id.txt_yw_dw);
				linear.setClickable(true);
				linear.setOnTouchListener(rightDelTouchListener);
				yldw = v.findViewById(R.id.linear_yl_dw);
			}
		}

		/**
		 * Right-swipe delete and tap-to-edit on a selected-herb row, using raw screen coordinates
		 * from ACTION_DOWN. On release, movement under 5 px on both axes opens the editor, while a
		 * rightward move over 50 px slides the row off and deselects the herb. Any other release
		 * snaps the row back. Returning false leaves the event to the row's normal handling.
		 */
		private View.OnTouchListener rightDelTouchListener = new View.OnTouchListener() {
			private float sx, sy;
			private float lastX;
			private boolean isStart;
			private boolean isSwipe = false;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						sx = event.getRawX();
						sy = event.getRawY();
						isStart = true;
						isSwipe = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// Leftward movement is ignored, so the row never slides left.
						if (event.getRawX() - sx > 0) {
							v.setTranslationX(event.getRawX() - sx);
							lastX = event.getRawX();
						}
						break;
					case MotionEvent.ACTION_UP:
						float dx = event.getRawX() - sx;
						//判断是不是点击事件  点击是不能拿到x方向绝对值大于5 y方向绝对值大于5的
						if (!isSwipe && Math.abs(dx) < 5 && Math.abs(event.getRawY() - sy) < 5){
							editYw((int) v.getTag(R.id.tag_first));
						}
						if (dx > 50) {
							isStart = false;
							isSwipe = true;
							// Releasing at dx 80 animates the row from 80 px to its full width
							// over 300 ms before the herb is deselected.
							TranslateAnimation translateAnimation = new TranslateAnimation(dx, v.getWidth(), 0, 0);
							translateAnimation.setDuration(300);
							translateAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									// The herb is deselected through the shared controller, and
									// the translation is reset so the recycled row view is not
									// left shifted.
									onItemDelete(v.getTag());
									v.setTranslationX(0);
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});
							v.startAnimation(translateAnimation);
						} else {
							v.setTranslationX(0);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture snaps the row back only if this listener saw the
						// down event that started it.
						if (isStart) {
							v.setTranslationX(0);
						}
						isStart = false;
						break;
				}
				return false;
			}
		};
	}

	/**
	 * Unit grid over the preloaded units; the cell whose value equals selectedDw gets the stroke
	 * background, and selectDw sets it and redraws.
	 */
	private class DwAdapter extends BaseAdapter {
		private String selectedDw;

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			return units.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(10, 10, 10, 10);
			}
			YaopinUnit yu = units.get(position);
			tv.setText(yu.getText());
			if (yu.getValue().equals(selectedDw)) {
				tv.setBackgroundResource(R.drawable.bg_blue_stroke_yw_dw);
			} else {
				tv.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			return tv;
		}

		public void selectDw(String dw) {
			this.selectedDw = dw;
			this.notifyDataSetChanged();
		}
	}

}
