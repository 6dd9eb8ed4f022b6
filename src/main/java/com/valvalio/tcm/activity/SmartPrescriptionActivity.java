/*
 * Runs a five-step smart prescription workflow. A row of step titles asks a ZncfController to
 * switch state, and each successful switch puts that step's fragment into a container and expands
 * the matching group of a summary list. TcmExpandableAdapter feeds the summary list by copying the
 * selections held in a shared SelectedController into its own lists. Those copies are refreshed
 * through a callback that reports one kind of selection change at a time. Swiping a summary row
 * left asks SelectedController to drop that item. The callback is registered in onCreate and
 * removed in onDestroy.
 */
package com.valvalio.tcm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.fragment.main.zncf.FragmentFjyy;
import com.valvalio.tcm.fragment.main.zncf.FragmentWwwq;
import com.valvalio.tcm.fragment.main.zncf.FragmentZfzz;
import com.valvalio.tcm.fragment.main.zncf.FragmentZhqr;
import com.valvalio.tcm.fragment.main.zncf.FragmentZlbg;
import com.valvalio.tcm.fragment.main.zncf.SelectedController;
import com.valvalio.tcm.fragment.main.zncf.ZncfController;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能处方页面.
 */
public class SmartPrescriptionActivity extends Activity {

	/**
	 * Connector images between the step titles. There are six for five titles, so title i sits
	 * between jgs[i] and jgs[i + 1].
	 */
	private static final int[] jgs = new int[] { R.id.img_sm_jg_1,
			R.id.img_sm_jg_2, R.id.img_sm_jg_3, R.id.img_sm_jg_4,
			R.id.img_sm_jg_5, R.id.img_sm_jg_6 };
	/**
	 * Step title ids in workflow order. Index i maps to the state chosen in onSelectedTitle, from
	 * 0 for Wwwq to 4 for Zlbg.
	 */
	private static final int[] linears = new int[] { R.id.linear_sm_title_1,
			R.id.linear_sm_title_2, R.id.linear_sm_title_3,
			R.id.linear_sm_title_4, R.id.linear_sm_title_5 };
	/**
	 * Last state that ZncfController confirmed. It stays null until the first change succeeds, so
	 * the first selection of title 0 always requests a change.
	 */
	private ZncfController.State currentState;
	private ExpandableListView expandSelected;
	/**
	 * Kept because the report fragment replaces main_container rather than frame_container, so it
	 * must be removed explicitly when another step is chosen.
	 */
	private FragmentZlbg zlbgFragment;
	private final View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSelectedTitle(v.getId());
		}
	};
	private ZncfController zc;
	/**
	 * Sends each selection-change notification to the adapter refresh for that single group.
	 * Yaopin changes do nothing because no summary group shows them.
	 */
	private final SelectedController.Callback callback = new SelectedController.Callback() {
		@Override
		public void onSelectedYaopinChanged() {
		}

		@Override
		public void onSelectedTreatMethodChanged() {
			expandableAdapter.refreshZf();
		}

		@Override
		public void onSelectedSymptomZhChanged() {
			expandableAdapter.refreshZh();
		}

		@Override
		public void onSelectedSymptomChanged() {
			expandableAdapter.refreshSymptom();
		}

		@Override
		public void onSelectedMaixiangChanged() {
			expandableAdapter.refreshMaixiang();
		}

		@Override
		public void onSelectedFangjiChanged() {
			expandableAdapter.refreshFj();
		}
	};
	private final SelectedController selectedController = new SelectedController();
	private final TcmExpandableAdapter expandableAdapter = new TcmExpandableAdapter();
	private LinearLayout patientLayout;
	private TextView patientName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_prescription);
		// The controller is obtained with this activity's own SelectedController, so fragments and
		// the summary list share the same selections.
		zc = ZncfController.getInstance(selectedController);

		// Defaults to false when the extra is absent, so the controller cache is cleared only when
		// the caller asks for a new session.
		boolean isNew = getIntent().getBooleanExtra("isNew", false);
		if (isNew) {
			zc.clearCache();
		}

		// Views must exist before onSelectedTitle restyles them. Selecting linears[0] starts the
		// change to Wwwq. The adapter is filled once with refreshAll because selections made
		// before addCallback never reached it.
		initViews();
		initEvents();
		onSelectedTitle(linears[0]);
		selectedController.addCallback(callback);
		expandableAdapter.refreshAll();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().onActivityDestroy(this);
		super.onDestroy();

		// Unregistered so the controller stops calling into the adapter of this finished activity.
		selectedController.removeCallback(callback);
	}

	@Override
	protected void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
	}

	private void initViews() {
		expandSelected = (ExpandableListView) findViewById(R.id.expand_selected);
		expandSelected.setSelector(new ColorDrawable(
				android.R.color.transparent));
		expandSelected.setAdapter(expandableAdapter);

		// 加载患者基本信息
		patientLayout = (LinearLayout)this.findViewById(R.id.linear_patient);
		//获取name的文本框
		patientName = (TextView) patientLayout.findViewById(R.id.txt_name);
		// With no patient in UserCache the patient row is hidden and gets no click listener.
		ClinicInfoModel.PatientInfo pi = UserCache.getInstance().getPatientInfo();
		if (pi == null) {
			patientLayout.setVisibility(View.GONE);
		} else {
			// 有关联的患者信息,进行初始显示
			patientLayout.setVisibility(View.VISIBLE);
			patientName.setText(pi.getUserInfo().getName());
			// 该布局点击会进入患者详情界面
			patientLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SmartPrescriptionActivity.this, PatientInfoActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	// 向左滑动列表项即删除该已选项
	private View.OnTouchListener leftDelTouchListener = new View.OnTouchListener() {

		// Raw X at ACTION_DOWN; the swipe distance dx is measured from here.
		private float sx;
		// Raw X at the last applied move. Moves of 4 pixels or less from it are ignored.
		private float lastX;
		// True while a swipe may still trigger. It is cleared once a delete starts or the finger
		// lifts, so one gesture deletes at most one item.
		private boolean isStart;

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			// Always returns false, so the TextView's own touch handling still receives every
			// event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				sx = event.getRawX();
				isStart = true;
				break;
			case MotionEvent.ACTION_MOVE:
				final float dx = event.getRawX() - sx;
				if (isStart
						&& Math.abs(event.getRawX() - lastX) > 4
						&& dx < 0) {
					// Past 50 pixels to the left the row slides fully out over 300 ms from its
					// current offset. For example, dx = -60 on a 400-pixel row animates from -60
					// to -400. Only when the animation ends is the tagged item deleted and the
					// translation reset, so a recycled row appears in place again.
					if (dx < -50) {
						isStart = false;
						TranslateAnimation anim = new TranslateAnimation(dx,
								-v.getWidth(), 0, 0);
						anim.setDuration(300);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								onItemDelete(v.getTag());
								v.setTranslationX(0);
							}
						});
						v.startAnimation(anim);
					} else {
						v.setTranslationX(dx);
						lastX = event.getRawX();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing or cancelling before the threshold snaps the row back. After a delete
				// started, isStart is already false, so the animation is left alone.
				if (isStart) {
					v.setTranslationX(0);
				}
				isStart = false;
				break;
			}
			return false;
		}
	};

	private void initEvents() {
		for (int title : linears) {
			findViewById(title).setOnClickListener(titleClickListener);
		}

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Restyles all five titles, records the selected index, requests the matching state if it
	 * differs from currentState, and drops the report fragment when leaving step 4. If the id
	 * matches no title, curentIndex stays 0 and Wwwq is requested. For example, selecting
	 * linears[2] sets jgs[2] to lj2 and jgs[3] to lj1.
	 */
	private void onSelectedTitle(int selTitleId) {
		int curentIndex = 0;
		for (int i = 0, length = linears.length; i < length; i++) {
			int title = linears[i];

			int jgleft = jgs[i];
			int jgright = jgs[i + 1];

			View v = findViewById(title);
			View numbg = v.findViewById(R.id.rel_sm_num);
			TextView textname = (TextView) v.findViewById(R.id.txt_title_name);
			TextView numt = (TextView) v.findViewById(R.id.txt_sm_num);
			if (title == selTitleId) {
				curentIndex = i;
				findViewById(title).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.bg_sm_sel));
				numbg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.zncf_step_numbg_sel));
				((ImageView) findViewById(jgleft)).setImageResource(R.drawable.smart_lj2);
				((ImageView) findViewById(jgright)).setImageResource(R.drawable.smart_lj1);
				numt.setTextColor(Color.BLACK);
				textname.setTextColor(Color.parseColor("#525252"));
				textname.setTextSize(19);
			} else {
				findViewById(title).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.bg_sm));
				numbg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.zncf_step_numbg));
				// The left connector of an unselected title is reset only if the previous title is
				// not the selected one. Otherwise it would overwrite the lj1 that the selected
				// title just put there, such as jgs[3] when title 2 is selected.
				if (i == 0 || linears[i-1] != selTitleId){
					((ImageView) findViewById(jgleft)).setImageResource(R.drawable.smart_lj3);
				}
				// jgs[5] is only the right connector of the last title, so it is reset here when
				// that title is not selected.
				if(i==4){
					((ImageView) findViewById(jgright)).setImageResource(R.drawable.smart_lj3);
				}
				numt.setTextColor(Color.WHITE);
				textname.setTextColor(Color.parseColor("#8c8c8c"));
				textname.setTextSize(17);
			}
		}

		// A change is requested only when the target differs, so tapping the current step again
		// does not reload its fragment.
		switch (curentIndex) {
		case 0:
			// 进入望闻问切
			if (currentState != ZncfController.State.Wwwq) {
				chageState(ZncfController.State.Wwwq);
			}
			break;
		case 1:
			if (currentState != ZncfController.State.Zhqr) {
				chageState(ZncfController.State.Zhqr);
			}
			break;
		case 2:
			if (currentState != ZncfController.State.Zfzz) {
				chageState(ZncfController.State.Zfzz);
			}
			break;
		case 3:
			if (currentState != ZncfController.State.Fjyy) {
				chageState(ZncfController.State.Fjyy);
			}
			break;
		case 4:
			if (currentState != ZncfController.State.Zlbg) {
				chageState(ZncfController.State.Zlbg);
			}
			break;
		default:
			break;
		}

		// Any step other than the report removes the report fragment from main_container so the
		// step content is visible again.
		if (curentIndex != 4) {
			if (zlbgFragment != null) {
				getFragmentManager().beginTransaction().remove(zlbgFragment)
						.commit();
			}
		}
	}

	/**
	 * Shows a wait dialog and asks the controller to move from currentState to the target. On
	 * success it records the new state, shows that step's fragment and logs an analytics event. On
	 * failure it shows the controller's message as a toast. The dialog is cancelled in both cases.
	 */
	private void chageState(final ZncfController.State to) {
		final Dialog wait = DialogUtil.createWaitDialog(this);
		wait.show();
		zc.changeState(currentState, to,
				new ZncfController.ChangeStateCallback() {
					@Override
					public void onFinish(boolean isSuccess, String errMessage) {
						if (isSuccess) {
							currentState = to;
							switch (to) {
							case Wwwq:
								showWwwq();
								MobclickAgent.onEvent(MyApplication.getInstance(), "进入望闻问切");
								break;
							case Zhqr:
								showZhqr();
								MobclickAgent.onEvent(MyApplication.getInstance(), "进入症候确认");
								break;
							case Zfzz:
								showZfzz();
								MobclickAgent.onEvent(MyApplication.getInstance(), "进入治法治则");
								break;
							case Fjyy:
								showCfyy();
								MobclickAgent.onEvent(MyApplication.getInstance(), "进入处方用药");
								break;
							case Zlbg:
								showZlbg();
								MobclickAgent.onEvent(MyApplication.getInstance(), "进入处方报告");
								break;
							default:
								// 未知状态不处理
								break;
							}
						} else {
							Toast.makeText(getBaseContext(), errMessage,
									Toast.LENGTH_SHORT).show();
						}
						wait.cancel();
					}
				});
	}

	/**
	 * Loops over the four group indices that getGroupCount reports.
	 */
	private void collapseAll() {
		for (int i = 0; i < 4; i++) {
			expandSelected.collapseGroup(i);
		}
	}

	/**
	 * The symptom group (0) is expanded because this step edits symptoms and maixiang.
	 */
	private void showWwwq() {
		collapseAll();
		expandSelected.expandGroup(0);
		FragmentWwwq fragment = new FragmentWwwq(selectedController);
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
	}

	/**
	 * The report takes the patient, book and treatment info from UserCache. It goes into
	 * main_container and leaves the summary list unchanged.
	 */
	private void showZlbg() {
		zlbgFragment = new FragmentZlbg(this, UserCache
				.getInstance().getPatientInfo(), UserCache.getInstance()
				.getBookInfo(), UserCache.getInstance().getTreatmentInfo());
		getFragmentManager().beginTransaction()
				.replace(R.id.main_container, zlbgFragment).commit();
	}

	/**
	 * Group 3 holds the selected fangji edited by this step.
	 */
	private void showCfyy() {
		collapseAll();
		expandSelected.expandGroup(3);
		FragmentFjyy fragment = new FragmentFjyy(selectedController);
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
	}

	private void showZhqr() {
		collapseAll();
		expandSelected.expandGroup(1);
		FragmentZhqr fragment = new FragmentZhqr(getApplicationContext(),
				selectedController);
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
	}

	private void showZfzz() {
		collapseAll();
		expandSelected.expandGroup(2);
		FragmentZfzz fragment = new FragmentZfzz(getApplicationContext(),
				selectedController);
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
	}

	/**
	 * Shows four groups: symptoms plus maixiang, symptom zh, treat methods and fangji. Each group
	 * reads from a list copied out of selectedController, never from the controller directly.
	 */
	private class TcmExpandableAdapter extends BaseExpandableListAdapter {
		private final List<Symptom> selectedSymptom = new ArrayList<Symptom>();
		private final List<String> selectedMaixiang = new ArrayList<String>();
		private final List<SymptomZh> selectedSymptomZh = new ArrayList<SymptomZh>();
		private final List<TreatMethod> selectedTreatMethod = new ArrayList<TreatMethod>();
		private final List<PrescriptionInfo> selecetedFangji = new ArrayList<PrescriptionInfo>();

		/**
		 * Copies all five lists, then notifies once, so every header count and row is rebuilt
		 * together.
		 */
		void refreshAll() {
			selectedSymptom.clear();
			selectedSymptom.addAll(selectedController.getSelectedSymptoms());
			selectedMaixiang.clear();
			selectedMaixiang.addAll(selectedController.getSelMaixiang());
			selectedSymptomZh.clear();
			selectedSymptomZh.addAll(selectedController.getSelectedSymptomZhs());
			selectedTreatMethod.clear();
			selectedTreatMethod.addAll(selectedController
					.getSelectedTreatMethods());
			selecetedFangji.clear();
			selecetedFangji.addAll(selectedController.getSelFangji());
			notifyDataSetChanged();
		}

		/**
		 * Each single refresh replaces just one copied list. The callback calls it for the kind of
		 * selection that changed.
		 */
		public void refreshSymptom() {
			selectedSymptom.clear();
			selectedSymptom.addAll(selectedController.getSelectedSymptoms());
			notifyDataSetChanged();
		}

		public void refreshMaixiang() {
			selectedMaixiang.clear();
			selectedMaixiang.addAll(selectedController.getSelMaixiang());
			notifyDataSetChanged();
		}

		public void refreshZh() {
			selectedSymptomZh.clear();
			selectedSymptomZh.addAll(selectedController.getSelectedSymptomZhs());
			notifyDataSetChanged();
		}

		public void refreshZf() {
			selectedTreatMethod.clear();
			selectedTreatMethod.addAll(selectedController
					.getSelectedTreatMethods());
			notifyDataSetChanged();
		}

		public void refreshFj() {
			selecetedFangji.clear();
			selecetedFangji.addAll(selectedController.getSelFangji());
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return 4;
		}

		/**
		 * Group 0 joins two lists, so its count is their sum. For example, 3 symptoms and 2
		 * maixiang give 5 children.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0) {
				return selectedSymptom.size() + selectedMaixiang.size();
			} else {
				return ((List<?>) getGroup(groupPosition)).size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The local variable shadows the field. Group 0 returns only the symptom list, which
			// is why getChildrenCount and getChild handle group 0 separately.
			List<?> selectedSymptom = null;
			switch (groupPosition) {
			case 0:
				selectedSymptom = this.selectedSymptom;
				break;
			case 1:
				selectedSymptom = selectedSymptomZh;
				break;
			case 2:
				selectedSymptom = selectedTreatMethod;
				break;
			case 3:
				selectedSymptom = selecetedFangji;
				break;
			default:
				break;
			}
			return selectedSymptom;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Symptoms come first, then maixiang. With 3 symptoms, child 4 maps to
			// selectedMaixiang.get(1).
			if (groupPosition == 0) {
				return childPosition < selectedSymptom.size() ? selectedSymptom
						.get(childPosition) : selectedMaixiang
						.get(childPosition - selectedSymptom.size());
			} else {
				return ((List<?>) getGroup(groupPosition)).get(childPosition);
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids stay distinct across groups while a group has fewer than 10000 children; for
			// example, group 2 child 5 gives 20005.
			return groupPosition * 10000 + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SmartPrescriptionActivity.this,
						R.layout.item_smart_pres_sel_group, null);
				convertView.setTag(new GroupViewHolder(convertView));
			}
			GroupViewHolder holder = new GroupViewHolder(convertView);
			switch (groupPosition) {
			case 0:
				// Each header shows its group's current size, so a refresh updates the count
				// shown.
				holder.tv.setText(String.format("已选症状(%d)",
						selectedSymptom.size() + selectedMaixiang.size()));
				break;
			case 1:
				holder.tv.setText(String.format("已选证候(%d)",
						selectedSymptomZh.size()));
				break;
			case 2:
				holder.tv.setText(String.format("已选治法(%d)",
						selectedTreatMethod.size()));
				break;
			case 3:
				holder.tv.setText(String.format("已选方剂(%d)",
						selecetedFangji.size()));
				break;
			default:
				break;
			}
			// The right-hand arrow follows isExpanded: down_icon when expanded, up_icon when
			// collapsed.
			holder.tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.raw_icon), null,
					isExpanded ? getResources().getDrawable(R.drawable.down_icon) : getResources().getDrawable(R.drawable.up_icon), null);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SmartPrescriptionActivity.this,
						R.layout.item_smart_pres_sel, null);
				convertView.setTag(new ItemViewHolder(convertView));
			}
			ItemViewHolder holder = new ItemViewHolder(convertView);
			switch (groupPosition) {
			case 0: {
				if (childPosition < selectedSymptom.size()) {
					Symptom symptom = selectedSymptom.get(childPosition);
					holder.tv.setText(symptom.getName());
					// The row's TextView is tagged with its item so the swipe listener can pass it
					// to onItemDelete.
					holder.tv.setTag(symptom);
				} else {
					String maixiang = selectedMaixiang.get(childPosition
							- selectedSymptom.size());
					// Maixiang rows are tagged with a plain String, and onItemDelete treats any
					// String as a maixiang.
					holder.tv.setTag(maixiang);
					holder.tv.setText(maixiang);
				}
				break;
			}
			case 1: {
				SymptomZh szh = selectedSymptomZh.get(childPosition);
				holder.tv.setText(szh.getName());
				holder.tv.setTag(szh);
				break;
			}
			case 2: {
				TreatMethod tm = selectedTreatMethod.get(childPosition);
				holder.tv.setText(tm.getName());
				holder.tv.setTag(tm);
				break;
			}
			case 3: {
				PrescriptionInfo pi = selecetedFangji.get(childPosition);
				holder.tv.setText(pi.getPrescriptionName());
				holder.tv.setTag(pi);
				break;
			}
			default:
				break;
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Every item row gets the swipe listener. Being clickable, the TextView accepts ACTION_DOWN,
	 * so the later move and up events of the gesture also reach it.
	 */
	private class ItemViewHolder {
		final TextView tv;

		ItemViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.txt_name);
			tv.setOnTouchListener(leftDelTouchListener);
			tv.setClickable(true);
		}
	}

	private class GroupViewHolder {
		final TextView tv;

		GroupViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.txt_title);
		}
	}

	/**
	 * Dispatches on the tag's runtime type to the matching SelectedController removal. A null tag
	 * or any other type is ignored.
	 */
	private void onItemDelete(Object object) {
		if (object != null) {
			if (object instanceof Symptom) {
				Symptom s = (Symptom) object;
				selectedController.deSelectSymptom(s);
			} else if (object instanceof String) {
				String maixiang = (String) object;
				selectedController.removeMaiXiang(maixiang);
			} else if (object instanceof SymptomZh) {
				SymptomZh symptomZh = (SymptomZh) object;
				selectedController.delSelectedSymptomZh(symptomZh);
			} else if (object instanceof TreatMethod) {
				TreatMethod teatMethod = (TreatMethod) object;
				selectedController.delSelectedTreatMethod(teatMethod);
			} else if (object instanceof PrescriptionInfo) {
				PrescriptionInfo pi = (PrescriptionInfo)object;
				selectedController.deselectFangji(pi);
			}
		}
	}

}
