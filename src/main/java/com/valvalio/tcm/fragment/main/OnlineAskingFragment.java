/*
 * Hosts the online consultation screen. A radio group swaps one container between five
 * patient-list child fragments; each child is created the first time its tab is chosen and reused
 * afterwards. The sort and department drop-downs send their filter values only to the
 * clinical-hall list. Button counts are fetched asynchronously by initPatientCount when the view
 * is created, on resume, and whenever a child reports a follow change through ShowChange. A
 * broadcast receiver lives from onCreateView to onDestroyView; it fetches each announced free
 * consult, stores it in FreeConsults, and refreshes the unanswered count and list.
 */
package com.valvalio.tcm.fragment.main;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.DiseaseType;
import com.valvalio.tcm.cache.FreeConsults;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.fragment.child.onlineasking.OnLineAskingPatientsFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.services.OnLineAskingService;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线问诊fragment。
 *
 */
public class OnlineAskingFragment extends StatisticableFragment
{
	/**
	 * These constants are layout view ids, so a RadioGroup checkedId can be switched on directly,
	 * and the same value tells each child fragment which list it shows.
	 */
	public final static int CLINICAL_HALL = R.id.clinicalHall;
	public final static int MY_ANSWERS = R.id.myAnswers;
	public final static int MY_ATTENTION = R.id.myAttention;
	public final static int ALL_ANSWERED = R.id.completeAnswers;
	public final static int MY_UNANSWERS = R.id.myUnanswers;

	/**
	 * Holds the value of the chosen sort Option. The default "2" matches the time option and the
	 * "按时间" label set in onCreateView.
	 */
	private String orderId = "2"; // 排序方式类型，1.距离，2，时间。
	/**
	 * Stays null until a department is picked, and is passed to sortPatient as null in that case.
	 */
	private String department; // 科室。

	private DropSpinnerWindow sortSpinner; // 排序方式spinner。
	private DropSpinnerWindow departmentSpinner;// 科室spinner。
	private View contentView;
	private TextView tvSort;
	private TextView tvDepartment;
	private int myAttentionNum;// 我的关注人数。
	private int myAnswersNum;// 我的解答人数。
	private int clinicalHallNum;// 接诊大厅的问诊人数。
	private RadioGroup patientGroup;
	private OnLineAskingPatientsFragment clinicalHallFragment;
	private OnLineAskingPatientsFragment myAnswersFragment;
	private OnLineAskingPatientsFragment myAttentionFragment;
	private OnLineAskingPatientsFragment allAnsweredFragment;
	private OnLineAskingPatientsFragment myUnanswersFragment;
	private ShowChange showChange;
	private Activity context;
	private FrameLayout patients;
	private RadioButton myAnswersBtn;// 我的解答。
	private RadioButton clinicalHallBtn;// 接诊大厅。
	private RadioButton myAttentionBtn;// 我的关注。
	private RadioButton allAnsweredBtn;// 本院全部接诊。
	private RadioButton myUnanswersBtn;// 未解答。
	private FreeConsultReciever freeConsult;// 免费问诊消息广播接收器。

	/**
	 * Used only for the initial check in onCreateView and never updated when the selection
	 * changes, so a recreated view opens on the clinical hall again.
	 */
	private int currentGroupId = CLINICAL_HALL;// 当前选中的RadioButton。

	// 免费问诊信息更新时的广播。
	public static final String FREE_CONSULT_RECIEVER = "com.valvalio.tcm.FREE_CONSULT_RECIEVER";

	/**
	 * 在线问诊病人列表中的RadioGroup控件监听器。
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// context is assigned in onCreateView before the initial check fires this listener, so
			// it is non-null here.
			FragmentTransaction transaction = context.getFragmentManager().beginTransaction();
			switch (checkedId)
			{
				case CLINICAL_HALL:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event501");
					// Children are kept in fields so that switching back reuses the same instance
					// instead of building a new one.
					if (clinicalHallFragment == null)
					{
						clinicalHallFragment = new OnLineAskingPatientsFragment(CLINICAL_HALL, showChange, context);
					}
					transaction.replace(R.id.patients, clinicalHallFragment);
					// The sort and department filters apply only to the clinical hall, so they are
					// shown here and hidden in every other case.
					tvSort.setVisibility(View.VISIBLE);
					tvDepartment.setVisibility(View.VISIBLE);
					break;
				case MY_UNANSWERS:
					if (myUnanswersFragment == null)
					{
						myUnanswersFragment = new OnLineAskingPatientsFragment(MY_UNANSWERS, showChange, context);
					}
					transaction.replace(R.id.patients, myUnanswersFragment);
					tvSort.setVisibility(View.GONE);
					tvDepartment.setVisibility(View.GONE);
					break;
				case MY_ANSWERS:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event502");
					if (myAnswersFragment == null)
					{
						myAnswersFragment = new OnLineAskingPatientsFragment(MY_ANSWERS, showChange, context);
					}
					transaction.replace(R.id.patients, myAnswersFragment);
					tvSort.setVisibility(View.GONE);
					tvDepartment.setVisibility(View.GONE);
					break;
				case ALL_ANSWERED:
					if (allAnsweredFragment == null)
					{
						allAnsweredFragment = new OnLineAskingPatientsFragment(ALL_ANSWERED, showChange, context);
					}
					transaction.replace(R.id.patients, allAnsweredFragment);
					tvSort.setVisibility(View.GONE);
					tvDepartment.setVisibility(View.GONE);
					break;
				case MY_ATTENTION:
					MobclickAgent.onEvent(MyApplication.getInstance(), "event503");
					if (myAttentionFragment == null)
					{
						myAttentionFragment = new OnLineAskingPatientsFragment(MY_ATTENTION, showChange, context);
					}
					transaction.replace(R.id.patients, myAttentionFragment);
					tvSort.setVisibility(View.GONE);
					tvDepartment.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			// One commit per selection change; an id outside the five cases commits an empty
			// transaction.
			transaction.commit();
		}
	};

	/**
	 * 排序、科室的点击事件监听器。
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Stays null unless a drop-down is being built for the first time.
			DropSpinnerWindow.OnSelectListener listener = null;
			switch (v.getId())
			{
				case R.id.sortSpinner:// 点击排序spinner。
					MobclickAgent.onEvent(MyApplication.getInstance(), "event504");
					// The sort window is built on the first click only; later clicks just show it
					// again.
					if (sortSpinner == null)
					{
						// The Option values use orderId's codes: "2" for time and "1" for
						// distance.
						Option timeOption = new Option("2", "按时间");
						Option rangeOption = new Option("1", "按距离");
						List<Option> options = new ArrayList<Option>();
						options.add(timeOption);
						options.add(rangeOption);
						// The popup width is set to the clicked label's width.
						sortSpinner = new DropSpinnerWindow(getActivity(), options, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
						sortSpinner.prepareToShow();

						listener = new DropSpinnerWindow.OnSelectListener()
						{

							@Override
							public void onSelect(int selectedPosition, Option selectedItem)
							{
								tvSort.setText(selectedItem.getText());
								orderId = selectedItem.getValue();
								// Only the clinical-hall list is filtered; if it was never
								// created, only orderId changes. Both current values are sent, so
								// changing the sort keeps the chosen department.
								if (clinicalHallFragment != null)
									clinicalHallFragment.sortPatient(orderId, department);
							}
						};
						sortSpinner.setOnSelectListener(listener);
					}
					sortSpinner.showAsDropDown(v);

					break;
				case R.id.department:// 点击科室spinner。
					MobclickAgent.onEvent(MyApplication.getInstance(), "event505");
					if (departmentSpinner == null)
					{
						List<Option> options = new ArrayList<Option>();
						// Department options come from the locally stored DiseaseType rows read
						// through ActiveAndroid; with no rows the drop-down is empty.
						List<DiseaseType> diseaseTypes = new Select().from(DiseaseType.class).execute();
						for (DiseaseType type : diseaseTypes)
						{
							Option option = new Option(type.getValue(), type.getText());
							options.add(option);
						}

						departmentSpinner = new DropSpinnerWindow(getActivity(), options, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
						departmentSpinner.prepareToShow();
						listener = new DropSpinnerWindow.OnSelectListener()
						{

							@Override
							public void onSelect(int selectedPosition, Option selectedItem)
							{
								tvDepartment.setText(selectedItem.getText());
								department = selectedItem.getValue();
								// Sends the stored orderId too, so picking a department keeps the
								// current sort order.
								if (clinicalHallFragment != null)
									clinicalHallFragment.sortPatient(orderId, department);
							}

						};
						departmentSpinner.setOnSelectListener(listener);
						// Both branches show the window: the first click builds it and then shows
						// it, and later clicks only show it.
						departmentSpinner.showAsDropDown(v);
					}
					else
					{
						departmentSpinner.showAsDropDown(v);
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		contentView = inflater.inflate(R.layout.fragment_online_asking, container, false);
		tvSort = (TextView) contentView.findViewById(R.id.sortSpinner);
		tvDepartment = (TextView) contentView.findViewById(R.id.department);
		patientGroup = (RadioGroup) contentView.findViewById(R.id.patientGroup);
		myAnswersBtn = (RadioButton) contentView.findViewById(R.id.myAnswers);
		clinicalHallBtn = (RadioButton) contentView.findViewById(R.id.clinicalHall);
		myAttentionBtn = (RadioButton) contentView.findViewById(R.id.myAttention);
		allAnsweredBtn = (RadioButton) contentView.findViewById(R.id.completeAnswers);
		myUnanswersBtn = (RadioButton) contentView.findViewById(R.id.myUnanswers);

		patients = (FrameLayout) contentView.findViewById(R.id.patients);
		showChange = new ShowChange();
		// The cached activity is used by the listeners, the child constructors and the receiver
		// unregistration.
		context = getActivity();
		tvSort.setText("按时间");
		tvDepartment.setText("全部科室");

		tvSort.setOnClickListener(onClickListener);
		tvDepartment.setOnClickListener(onClickListener);
		patientGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// 初始化病人数。
		initPatientCount();

		// Fires onCheckedChanged, which creates and shows the first child list, so this call must
		// come after the listener is attached above.
		patientGroup.check(currentGroupId);

		// 注册免费问诊消息广播接收器。
		freeConsult = new FreeConsultReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FREE_CONSULT_RECIEVER);
		// Registered on the activity; onDestroyView unregisters it from the same context.
		context.registerReceiver(freeConsult, filter);

		return contentView;
	}

	/**
	 * 初始化病人数。
	 */
	private void initPatientCount()
	{
		// 获取我的解答人数。
		OnLineAskingService.getAskingCount(new OnResponseListener()
		{

			@Override
			public void onResponse(ResponseObject responseObject)
			{
				// Each of the three requests completes on its own and in any order. On failure the
				// button keeps its previous text and no error is shown.
				if (responseObject.isSuccess())
				{
					myAnswersNum = responseObject.getData().getInteger("count");
					myAnswersBtn.setText("我的解答(" + myAnswersNum + ")");
				}

			}
		});
		// 获取接诊大厅人数。
		OnLineAskingService.getHallCount(new OnResponseListener()
		{

			@Override
			public void onResponse(ResponseObject responseObject)
			{
				if (responseObject.isSuccess())
				{
					clinicalHallNum = responseObject.getData().getInteger("count");
					clinicalHallBtn.setText("接诊大厅(" + clinicalHallNum + ")");
				}

			}
		});
		// 获取我的关注人数。
		OnLineAskingService.getInterestCount(new OnResponseListener()
		{

			@Override
			public void onResponse(ResponseObject responseObject)
			{
				if (responseObject.isSuccess())
				{
					myAttentionNum = responseObject.getData().getInteger("count");
					myAttentionBtn.setText("我的关注(" + myAttentionNum + ")");
				}

			}
		});
		// The unanswered count is read synchronously from the local FreeConsults cache rather than
		// from a server request.
		myUnanswersBtn.setText("我的未解答(" + FreeConsults.getConsultsCount() + ")");
	}

	@Override
	public void onResume()
	{
		// Skips the refresh while no view has been inflated, because the callbacks write to the
		// button fields.
		if (contentView != null)
		{
			initPatientCount();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// The null check, together with clearing the field, means each registration is
		// unregistered exactly once.
		if (freeConsult != null)
		{
			context.unregisterReceiver(freeConsult);
			freeConsult = null;
		}
		super.onDestroyView();
	}

	/**
	 * 改变分组显示内容
	 *
	 */
	class ShowChange implements OnLineAskingPatientsFragment.ChangeGroupShow
	{
		/**
		 * Child lists call these methods after a follow or unfollow, and all server-side counts
		 * are then refetched, including the attention count.
		 */
		@Override
		public void payAttention(TcmConsult item)
		{
			initPatientCount();
		}

		@Override
		public void cancelPayAttention(TcmConsult item)
		{
			initPatientCount();
		}

	}

	/**
	 * 免费问诊消息广播接收器。
	 *
	 */
	private class FreeConsultReciever extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without a consultId extra are ignored.
			if (intent.getStringExtra("consultId") != null)
			{
				String consultId = intent.getStringExtra("consultId");
				OnLineAskingService.getTcmConsult(consultId, new OnResponseListener()
				{

					@Override
					public void onResponse(ResponseObject responseObject)
					{
						if (responseObject.isSuccess())
						{
							TcmConsult patientInfo = responseObject.getData(TcmConsult.class);
							// The consult is stored before the label is updated, so the displayed
							// count already includes it.
							FreeConsults.addFreeConsult(patientInfo);
							myUnanswersBtn.setText("我的未解答(" + FreeConsults.getConsultsCount() + ")");
							// The unanswered list is refreshed only if that tab has been opened at
							// least once.
							if (myUnanswersFragment != null)
							{
								myUnanswersFragment.notifyDataSetChanged();
							}
						}
						else
						{
							// Failures that carry no message stay silent.
							if (responseObject.getMessage() != null)
							{
								Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}

	}
}
