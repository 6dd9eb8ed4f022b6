/*
 * Drives a symptom picker that narrows from a body area to concrete symptoms loaded from the local
 * Symptom table. A tap on a body image region or a text row maps to a Part, then through partMap
 * to a symptom id whose children fill the child list. Picking a child shows either its symptoms
 * directly or a second row of subgroups whose children are the symptoms. Tapping a symptom toggles
 * it in the shared SelectedController. The cascade relies on adapters clearing the levels below
 * them whenever they refresh, so calls must happen in the order shown.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WangWenController implements SelectedController.Callback {

	/**
	 * Each code is a two-digit string matched against the Symptom "part" column to find that
	 * area's root symptom row.
	 */
	private enum Part {
		AllBody("01"), Tongue("02"), Head("03"), Chest("04"), Abdominal("05"), Pudendal("06"), Limbs("07"), Back("08"), Waist("09"), Buttocks("10");

		private final String partCode;

		private Part(String partCode) {
			this.partCode = partCode;
		}

		public String getCode() {
			return partCode;
		}
	}

	/**
	 * Background for the selected main-part row, and for the child list while the text list is
	 * shown.
	 */
	private static final int MAIN_SEL_COLOR = 0xffecfcf9;
	private Context mContext;
	private View contentView;

	/**
	 * Set once in the constructor and picks between the male and female body images in
	 * refreshBody.
	 */
	private boolean isWoman = false;
	/**
	 * Flipped by the toggle button; it picks the back images and changes which Part the chest,
	 * waist and buttocks regions map to.
	 */
	private boolean isBack = false;

	private View scrollBody;
	private ViewGroup woman;
	private ViewGroup man;
	private ViewGroup manBack;
	private ViewGroup womanBack;
	private View btnAllBody;
	private View btnTongue;

	private ListView partMainList;
	private ListView partChildList;
	private HorizontalListView secondChildList;
	private GridView symptomGrid;

	private final SelectedController selectedController;

	/**
	 * Current selection at each level, compared by adapters while drawing rows; null means nothing
	 * is selected at that level.
	 */
	private Part selectedMainPart = null;
	private String selectedChildPart = null;
	private String selectedSecondChild = null;

	private View selPoint;
	/**
	 * True while the text list of parts is shown in place of the body image.
	 */
	private boolean isShowTxt = false;
	
	/**
	 * Switches between the image and the text list of parts; the branch reads the old state, and
	 * the flag flips last.
	 */
	private final View.OnClickListener txtChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (isShowTxt) {
				scrollBody.setVisibility(View.VISIBLE);
				partMainList.setVisibility(View.GONE);
				partChildList.setBackgroundColor(0x00000000);
			} else {
				scrollBody.setVisibility(View.GONE);
				partMainList.setVisibility(View.VISIBLE);
				partChildList.setBackgroundColor(MAIN_SEL_COLOR);
			}
			
			
			MobclickAgent.onEvent(MyApplication.getInstance(), "event211");// 问问_切换图片和文字展示方式按钮的点击次数
			mainPartAdapter.notifyDataSetChanged();
			isShowTxt = !isShowTxt;
		}
	};
	private View secondChildView;

	/**
	 * The callback is registered, then the layout is inflated and isWoman is set, all before
	 * initViews, because refreshBody inside it reads both.
	 */
	public WangWenController(Context ctx, SelectedController selectedController) {
		this.mContext = ctx;

		this.selectedController = selectedController;
		selectedController.addCallback(this);

		this.contentView = View
				.inflate(mContext, R.layout.tab_smart_pres_wangwen, null);
		// No patient info, or a sex value of "1", leaves the male images in use; any other value
		// selects the female images.
		if (UserCache.getInstance().getPatientInfo() != null
				&& !"1".equals(UserCache.getInstance().getPatientInfo()
						.getUserInfo().getSex())) {
			isWoman = true;
		}

		initViews();
	}

	/**
	 * Redraws the grid so the selection highlight follows changes made through the shared
	 * controller.
	 */
	@Override
	public void onSelectedSymptomChanged() {
		symptomAdapter.notifyDataSetChanged();
	}

	/**
	 * Only symptom changes affect this screen, so this callback and the other selection callbacks
	 * do nothing.
	 */
	@Override
	public void onSelectedMaixiangChanged() {
		;
	}

	@Override
	public void onSelectedFangjiChanged() {
		;
	}

	@Override
	public void onSelectedYaopinChanged() {
		;
	}

	public View getView() {
		return contentView;
	}

	/**
	 * Holds only parts that have a matching row, so a lookup for any other part returns null.
	 */
	private Map<Part, String> partMap;

	/**
	 * Runs one query per Part and stores the sid of the row returned for that part code.
	 */
	private void initParts() {
		partMap = new HashMap<Part, String>();
		for (Part part : Part.values()) {
			Symptom s = getChildSymptomByPartCode(part.getCode());
			if (s != null) {
				partMap.put(part, s.getSid());
			}
		}
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * Returned so the host can attach the image/text toggle to its own control.
	 */
	public View.OnClickListener getTxtImageChangeListener() {
		return txtChangeListener;
	}

	/**
	 * Instance field initializers, including the adapters and listeners declared further down, run
	 * before the constructor body, so they already exist here.
	 */
	private void initViews() {

		// 初始化部位信息
		initParts();

		// 滚动imageview
		scrollBody = contentView.findViewById(R.id.scroll_body);

		// 男女正反面不同的图片
		man = (ViewGroup) contentView.findViewById(R.id.body_man);
		manBack = (ViewGroup) contentView.findViewById(R.id.body_man_back);
		woman = (ViewGroup) contentView.findViewById(R.id.body_woman);
		womanBack = (ViewGroup) contentView.findViewById(R.id.body_woman_back);
		// Every direct child of each body image group becomes a tappable region handled by
		// bodyClickListener.
		addPartEvents(man);
		addPartEvents(manBack);
		addPartEvents(woman);
		addPartEvents(womanBack);
		contentView.findViewById(R.id.btn_toggle_body).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flipping sides hides the marker, and refreshBody clears the part
						// selection because the old region may mean a different Part on this side.
						isBack = !isBack;
						hideSelPoint();
						refreshBody();
						MobclickAgent.onEvent(MyApplication.getInstance(), "event212");// 问问_正反面切换按钮的点击次数
					}
				});

		btnAllBody = contentView.findViewById(R.id.btn_all_body);
		btnTongue = contentView.findViewById(R.id.btn_tongue);
		btnAllBody.setOnClickListener(bodyClickListener);
		btnTongue.setOnClickListener(bodyClickListener);

		// 选中部位列表
		partMainList = (ListView) contentView.findViewById(R.id.list_part_main);
		partMainList.setAdapter(mainPartAdapter);
		partMainList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		partMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are in enum order, so the position maps directly onto a Part.
				Part part = (Part) mainPartAdapter.getItem(position);
				onClickPart(part);
				mainPartAdapter.notifyDataSetChanged();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event213");
			}
		});

		// 选中部位的子部位
		partChildList = (ListView) contentView
				.findViewById(R.id.list_part_child);
		partChildList.setAdapter(partChildAdapter);
		partChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Symptom symptom = (Symptom) partChildAdapter.getItem(position);
				if (symptom != null) {
					// Refreshing the child list hides the second row and empties the grid; this
					// must happen before the new data is loaded, or that data would be wiped.
					selectedChildPart = symptom.getSid();
					partChildAdapter.notifyDataSetChanged();

					List<Symptom> ss = getChildSymptom(symptom.getSid());

					// The first child decides the case: if it is a symptom, the whole list goes to
					// the grid; otherwise the children are subgroups shown in the horizontal list.
					// No children empties the grid.
					if (ss != null && ss.size() > 0) {
						if (ss.get(0).getIsSym() != null
								&& ss.get(0).getIsSym()) {
							symptomAdapter.setDatas(ss);
						} else {
							secondChildView.setVisibility(View.VISIBLE);
							secondChildAdapter.setDatas(ss);
						}
					} else {
						symptomAdapter.setDatas(null);
					}

				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event214");
			}
		});
		secondChildView = contentView.findViewById(R.id.linear_second_child);
		secondChildList = (HorizontalListView) contentView.findViewById(R.id.list_second_child);
		secondChildList.setAdapter(secondChildAdapter);
		secondChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Symptom symptom = (Symptom) secondChildAdapter
						.getItem(position);
				// Tapping the subgroup already selected does nothing, so the grid keeps its
				// content.
				if (symptom != null
						&& !symptom.getSid().equals(selectedSecondChild)) {
					selectedSecondChild = symptom.getSid();
					secondChildAdapter.notifyDataSetChanged();

					// secondChildAdapter's refresh just cleared the grid, so the symptoms are
					// loaded after it.
					List<Symptom> ss = getChildSymptom(symptom.getSid());
					symptomAdapter.setDatas(ss);
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event215");
			}
		});

		// 选中部位的症状
		symptomGrid = (GridView) contentView.findViewById(R.id.grid_symptom);
		symptomGrid.setAdapter(symptomAdapter);
		symptomGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		symptomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Symptom symptom = (Symptom) symptomAdapter.getItem(position);
				// Toggles the symptom in the shared controller; the grid is not redrawn here but
				// through onSelectedSymptomChanged.
				if (selectedController.isSymptomSelected(symptom)) {
					selectedController.deSelectSymptom(symptom);
				} else {
					selectedController.selectSymptom(symptom);
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event216");// 问问_症状列表的点击次数
			}
		});

		selPoint = contentView.findViewById(R.id.sel_point);

		// Shows the body for the current sex and side and clears the child lists; secondChildView
		// must already be found because the child adapter's refresh uses it.
		refreshBody();
	}

	/**
	 * Handles both body image regions and the two buttons. Both button backgrounds and the marker
	 * are reset first, then only the tapped control is marked.
	 */
	private final View.OnClickListener bodyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			btnTongue.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_body_btn));
			btnAllBody.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_body_btn));

			hideSelPoint();

			switch (v.getId()) {
			case R.id.img_head:
				showSelPoint(v);
				onClickPart(Part.Head);
				break;
			case R.id.img_chest:
				showSelPoint(v);
				// The same image region means a different Part on each side; for example,
				// img_chest with isBack true selects Back, otherwise Chest.
				if (isBack) {
					onClickPart(Part.Back);
				} else {
					onClickPart(Part.Chest);
				}
				break;
			case R.id.img_waist:
				showSelPoint(v);
				if (isBack) {
					onClickPart(Part.Waist);
				} else {
					onClickPart(Part.Abdominal);
				}
				break;
			case R.id.img_buttocks:
				showSelPoint(v);
				if (isBack) {
					onClickPart(Part.Buttocks);
				} else {
					onClickPart(Part.Pudendal);
				}
				break;
			case R.id.img_left_arm:
			case R.id.img_right_arm:
			case R.id.img_left_leg:
			case R.id.img_right_leg:
				showSelPoint(v);
				onClickPart(Part.Limbs);
				break;
			// The two buttons show selection by their background instead of the marker.
			case R.id.btn_tongue:
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_body_btn_sel));
				onClickPart(Part.Tongue);
				break;
			case R.id.btn_all_body:
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_body_btn_sel));
				onClickPart(Part.AllBody);
				break;
			default:
				break;
			}
		}
	};

	private List<Symptom> getChildSymptom(String symId) {
		// Returns all rows whose pid equals symId, ordered by sid; an id with no children gives an
		// empty list.
		List<Symptom> ss = new Select().from(Symptom.class).where("pid=?", symId).orderBy("sid asc").execute();
		return ss;
	}

	private Symptom getChildSymptomByPartCode(String partCode) {
		// executeSingle yields one matching row, or null when none has this part code.
		return new Select().from(Symptom.class).where("part=?", partCode).executeSingle();
	}

	private void addPartEvents(ViewGroup group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = group.getChildAt(i);
			v.setOnClickListener(bodyClickListener);
		}
	}
	
	/**
	 * -1 marks not yet measured; both are taken on first use, once layout has positioned the
	 * views.
	 */
	private int topOffset = -1;
	private int leftOffset = -1;

	/**
	 * Offsets bring region coordinates, which are relative to their image group, into the marker's
	 * frame, using body_man's place. Example: body_man top 40 and marker top 10 give topOffset 30;
	 * a region at top 100 with height 60 and a marker 20 high give topMargin 30 + 100 + 30 - 10 =
	 * 150.
	 */
	private void showSelPoint(View v) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selPoint.getLayoutParams();
		
		// A measured offset that is negative fails this test again, so it is measured anew on each
		// call.
		if (topOffset < 0) {
			topOffset = contentView.findViewById(R.id.body_man).getTop() - selPoint.getTop();
		}
		if (leftOffset < 0) {
			leftOffset = contentView.findViewById(R.id.body_man).getLeft() - selPoint.getLeft();
		}
		
		params.leftMargin = leftOffset + v.getLeft() + v.getWidth() / 2 - selPoint.getWidth() / 2;
		params.topMargin = topOffset + v.getTop() + v.getHeight() / 2 - selPoint.getHeight() / 2;
		selPoint.setLayoutParams(params);

		selPoint.setVisibility(View.VISIBLE);
	}

	private void hideSelPoint() {
		selPoint.setVisibility(View.INVISIBLE);
	}

	/**
	 * An area with no root row gives a null id, which empties the child list.
	 */
	private void onClickPart(Part part) {
		selectedMainPart = part;
		onClickPartSym(partMap.get(part));
	}

	private void onClickPartSym(String symid) {
		// Cleared before loading so no child row is highlighted; loading the list also resets the
		// second row and the grid.
		selectedChildPart = null;
		if (symid != null) {
			List<Symptom> ss = getChildSymptom(symid);
			partChildAdapter.setDatas(ss);
		} else {
			partChildAdapter.setDatas(null);
		}

	}

	/**
	 * All four groups are hidden first so exactly one is visible afterwards.
	 */
	private void refreshBody() {
		man.setVisibility(View.GONE);
		manBack.setVisibility(View.GONE);
		woman.setVisibility(View.GONE);
		womanBack.setVisibility(View.GONE);
		if (isWoman) {
			if (isBack) {
				womanBack.setVisibility(View.VISIBLE);
			} else {
				woman.setVisibility(View.VISIBLE);
			}
		} else {
			if (isBack) {
				manBack.setVisibility(View.VISIBLE);
			} else {
				man.setVisibility(View.VISIBLE);
			}
		}

		selectedMainPart = null;
		onClickPartSym(null);
	}

	/**
	 * These are used by listeners and by each other's refresh methods, so they are final and
	 * created with the instance.
	 */
	private final PartChildAdapter partChildAdapter = new PartChildAdapter();
	private final SecondChildAdapter secondChildAdapter = new SecondChildAdapter();
	private final SymptomAdapter symptomAdapter = new SymptomAdapter();
	private final MainPartAdapter mainPartAdapter = new MainPartAdapter();

	/**
	 * Lists every Part as a text row. It reuses the child row layout with both lines hidden, and
	 * each row's label comes from a database lookup on every draw.
	 */
	private class MainPartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Part.values().length;
		}

		@Override
		public Object getItem(int position) {
			return Part.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_part_child,
						null);
				convertView.setTag(new PartChildViewHolder(convertView));
			}

			PartChildViewHolder holder = (PartChildViewHolder) convertView
					.getTag();

			Part part = (Part) Part.values()[position];
			Symptom s = getChildSymptomByPartCode(part.getCode());
			if (s != null) {
				holder.name.setText(s.getName());
			} else {
				// Shown when no symptom row has this part code.
				holder.name.setText("未定义");
			}
			holder.underLine.setVisibility(View.GONE);
			holder.separateLine.setVisibility(View.GONE);

			if (part == selectedMainPart) {
				convertView.setBackgroundColor(MAIN_SEL_COLOR);
			} else {
				convertView.setBackgroundColor(0x00000000);
			}

			return convertView;
		}
	}

	private class PartChildAdapter extends BaseAdapter {
		private final List<Symptom> datas = new ArrayList<Symptom>();

		/**
		 * Copies the list rather than keeping it; null just empties the adapter.
		 */
		void setDatas(List<Symptom> ss) {
			datas.clear();
			if (ss != null) {
				datas.addAll(ss);
			}

			notifyDataSetChanged();
		}

		/**
		 * Every refresh, including a click that only changes the highlight, hides the second row,
		 * clears its selection and empties the grid.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			// 隐藏第二个list
			secondChildView.setVisibility(View.GONE);
			selectedSecondChild = null;
			symptomAdapter.setDatas(null);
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
				convertView = View.inflate(mContext, R.layout.item_part_child,
						null);
				convertView.setTag(new PartChildViewHolder(convertView));
			}

			PartChildViewHolder holder = (PartChildViewHolder) convertView
					.getTag();
			Symptom symptom = datas.get(position);

			holder.name.setText(symptom.getName());

			if (selectedChildPart != null
					&& selectedChildPart.equals(symptom.getSid())) {
				holder.underLine.setVisibility(View.VISIBLE);
				holder.name.setTextColor(getResources().getColor(R.color.orange));
			} else {
				// INVISIBLE, not GONE, keeps the underline's space so rows keep the same height
				// whether selected or not.
				holder.underLine.setVisibility(View.INVISIBLE);
				holder.name.setTextColor(Color.BLACK);
			}
			
			// The separator shows only in image mode, where the main text list is hidden.
			if (isShowTxt) {
				holder.separateLine.setVisibility(View.GONE);
			} else {
				holder.separateLine.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	private class PartChildViewHolder {
		final TextView name;
		final View underLine;
		final View separateLine;

		PartChildViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.txt_name);
			underLine = v.findViewById(R.id.under_line);
			separateLine = v.findViewById(R.id.line_separate);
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

		/**
		 * Any refresh of the subgroups, including a new highlight, empties the grid, so callers
		 * load symptoms after it.
		 */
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
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView t = (TextView) convertView;
			if (t == null) {
				t = (TextView) View.inflate(mContext,
						R.layout.item_second_wwwq_child, null);
			}

			Symptom symptom = datas.get(position);

			t.setText(symptom.getName());

			// The selected subgroup gets the arrow drawable below its text; a resource id of 0 in
			// the else branch removes any drawable.
			if (selectedSecondChild != null
					&& selectedSecondChild.equals(symptom.getSid())) {
				t.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						getResources().getDrawable(R.drawable.arrow_top));
			} else {
				t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			return t;
		}
	}

	private class SymptomAdapter extends BaseAdapter {
		private final List<Symptom> datas = new ArrayList<Symptom>();

		/**
		 * Replaces the contents and redraws at once; null leaves the grid empty.
		 */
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
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView t = (TextView) convertView;
			if (t == null) {
				t = (TextView) View.inflate(mContext, R.layout.item_symptom,
						null);
			}

			Symptom symptom = datas.get(position);
			t.setText(symptom.getName());

			// The highlight comes from the shared controller, so selections made elsewhere show
			// here after a redraw.
			if (selectedController.isSymptomSelected(symptom)) {
				t.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box_y));
				t.setTextColor(getResources().getColor(R.color.orange));
			} else {
				t.setBackgroundDrawable(getResources().getDrawable(R.drawable.drug_box));
				t.setTextColor(Color.BLACK);
			}

			return t;
		}
	}

	/**
	 * Ignored here like the other selection callbacks, as only symptom changes matter to this
	 * screen.
	 */
	@Override
	public void onSelectedSymptomZhChanged() {
		;

	}

	@Override
	public void onSelectedTreatMethodChanged() {
		;
	}
}
