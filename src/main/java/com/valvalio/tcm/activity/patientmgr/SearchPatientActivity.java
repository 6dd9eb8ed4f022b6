/*
 * Lets the user search patients by text and manage the results on one screen. A single ListView
 * switches between the search-history adapter and the patient adapter. The history adapter is
 * shown while typing and filtered after a 500 ms pause. The patient adapter is shown once a query
 * is submitted and is filled from the server response. Row buttons collect, uncollect, move or
 * open a patient, and a reused popup changes consult permission; each successful change updates
 * the row object in place and sets dataHasChanged, which finish turns into RESULT_OK for a caller
 * that started this screen for a result.
 */
package com.valvalio.tcm.activity.patientmgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.adapter.common.SearchHistoryAdapter;
import com.valvalio.tcm.cache.SearchHistory;
import com.valvalio.tcm.entity.meta.TcmDocPatientGroup;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.PatientMgrModel;
import com.valvalio.tcm.view.FavoriteGroupSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class SearchPatientActivity extends Activity implements View.OnClickListener {

	private SearchView searchView;
	private ListView resultListView;
	private TextView emptyView;
	private SearchHistoryAdapter searchHistoryAdapter;

	/**
	 * Set just before a history item pushes its text into the search view, so the text change that
	 * setQuery raises does not schedule a history filter; onQueryTextChange clears it again
	 * straight away.
	 */
	private boolean isHistoryClicked = false;

	// 表示搜索结果中的数据有变化了
	private boolean dataHasChanged = false;

	/**
	 * Created on the main thread, so every posted task runs on the UI thread after the current
	 * work finishes; used for deferred history work and for the delayed filter.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MyApplication is told of each lifecycle step here and in onResume, onPause and
		// onDestroy.
		MyApplication.getInstance().onActivityCreate(this);
		setContentView(R.layout.activity_seach_patient);
		searchView = (SearchView) findViewById(R.id.search_view);
		emptyView = (TextView) findViewById(R.id.empty_view);
		resultListView = (ListView) findViewById(R.id.result_list);
		// With the empty view attached, its text is cleared while a search loads and set to the
		// no-result message only after a response, so an empty list never shows that message too
		// early.
		resultListView.setEmptyView(emptyView);
		searchHistoryAdapter = new SearchHistoryAdapter(this, "patient");
		resultListView.setAdapter(searchHistoryAdapter);
		// Posted rather than called directly, so the first fill of the history list runs after
		// onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchHistoryAdapter.filterBy(null);
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (!isHistoryClicked) {
					FilterTask ft = new FilterTask();
					ft.searchText = newText;
					// Each keystroke posts its own task and earlier ones are not cancelled;
					// FilterTask.run skips any whose text no longer matches the query. Typing "ab"
					// quickly posts tasks for "a" and "ab", and after 500 ms only the "ab" task
					// finds a match and filters.
					handler.postDelayed(ft, 500);
				}
				isHistoryClicked = false;
				return true;
			}
		});
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list may hold either adapter at this moment, so the click is routed by
				// whichever one is current.
				Adapter adapter = parent.getAdapter();
				if (adapter instanceof SearchHistoryAdapter) {
					SearchHistory sh = (SearchHistory) adapter.getItem(position);
					if (sh.getSearchText() != null) {
						isHistoryClicked = true;
						// Passing true also submits, so onQueryTextSubmit runs search with the
						// history text.
						searchView.setQuery(sh.getSearchText(), true);
					}
				} else if (patients != null) {
					Intent detailIntent = new Intent(SearchPatientActivity.this, PatientDetail.class);
					detailIntent.putExtra("patient", patients.get(position));
					startActivity(detailIntent);
				}
			}
		});
		findViewById(R.id.btn_goback).setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Saves the query to history, swaps the list to patientAdapter behind a progress indicator and
	 * requests matches. The response hides progress, then either stores the new list or toasts the
	 * error, and refreshes rows. On failure patients keeps its previous value, so earlier results
	 * stay on screen.
	 */
	private void search(final String searchText) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchHistoryAdapter.saveHistory(searchText);
			}
		});
		emptyView.setText("");
		resultListView.setAdapter(patientAdapter);
		DialogUtil.replaceWithProgress(resultListView);
		PatientMgrModel.searchPatient(searchText, new OnResponseListener() {
			@Override
			public void onResponse(ResponseObject responseObject) {
				DialogUtil.hideProgress(resultListView);
				emptyView.setText("没有搜索到患者");
				if (responseObject.isSuccess()) {
					patients = responseObject.getArrayData(TcmDocPatientInterest.class);
				} else {
					ToastUtil.shortToast(getApplicationContext(), responseObject.getMessage());
				}
				patientAdapter.notifyDataSetChanged();
			}
		});
		// The keyboard is hidden right after the request is sent, before any response arrives.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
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

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().onActivityDestroy(this);
		super.onDestroy();
	}

	private class FilterTask implements Runnable {
		private String searchText;

		public void run() {
			// Comparing against the live query turns stale tasks into no-ops; a matching task
			// returns the list to history mode even if search results were showing.
			if (searchView.getQuery().toString().equals(searchText)) {
				emptyView.setText("");
				resultListView.setAdapter(searchHistoryAdapter);
				searchHistoryAdapter.filterBy(searchText);
			}
		}
	}

	/**
	 * Null until the first successful search; getCount then gives 0 and patient-row clicks are
	 * ignored.
	 */
	List<TcmDocPatientInterest> patients;

	/**
	 * Row whose permission icon was tapped last; the reused popup reads it when an option is
	 * chosen, so it must be set before showModPmsWindow is called.
	 */
	private TcmDocPatientInterest patient2ModifyPms;

	private BaseAdapter patientAdapter = new BaseAdapter() {
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every clickable view in a row carries its patient as tag, set in getView, so one
				// listener serves all rows.
				final TcmDocPatientInterest p = (TcmDocPatientInterest) v.getTag();
				switch (v.getId()) {
					case R.id.patient_pms:
						patient2ModifyPms = p;
						showModPmsWindow(v);
						MobclickAgent.onEvent(MyApplication.getInstance(), "event717");
						break;
					case R.id.btn_del_fav:
						// The interest flag picks the action: uncollect by interest id, or let the
						// user pick a group and collect into it.
						if (p.isInterest()) {
							PatientMgrModel.uncollectPatient(p.getInterestId(), new OnResponseListener() {
								@Override
								public void onResponse(ResponseObject responseObject) {
									if (responseObject.isSuccess()) {
										dataHasChanged = true;
										p.setInterest(false);
										patientAdapter.notifyDataSetChanged();
										ToastUtil.shortToast(MyApplication.getInstance(), "取消收藏成功");
									} else {
										ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
									}
								}
							});
							MobclickAgent.onEvent(MyApplication.getInstance(), "event719");
						} else {
							FavoriteGroupSelectDialog fgsd = new FavoriteGroupSelectDialog(SearchPatientActivity.this, "收藏到...");
							fgsd.setOnGroupSelectListener(new FavoriteGroupSelectDialog.OnGroupSelectListener() {
								@Override
								public void onGroupSelect(final TcmDocPatientGroup group) {
									Long comeId = p.getComeId();
									Long id = group.getId();
									// Patients without a comeId are collected by their own id.
									if (comeId == null)
										comeId = p.getId();
									PatientMgrModel.collectPatient(id, comeId, new OnResponseListener() {
										@Override
										public void onResponse(ResponseObject responseObject) {
											if (responseObject.isSuccess()) {
												dataHasChanged = true;
												p.setInterest(true);
												patientAdapter.notifyDataSetChanged();
												ToastUtil.shortToast(MyApplication.getInstance(), "收藏成功");
											} else {
												ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
											}
										}
									});
									MobclickAgent.onEvent(MyApplication.getInstance(), "event720");
								}
							});
							fgsd.show();
						}
						break;
					case R.id.btn_move:
						FavoriteGroupSelectDialog fgsd = new FavoriteGroupSelectDialog(SearchPatientActivity.this, "移动到...");
						fgsd.setOnGroupSelectListener(new FavoriteGroupSelectDialog.OnGroupSelectListener() {
							@Override
							public void onGroupSelect(final TcmDocPatientGroup group) {
								PatientMgrModel.movePatient(p.getId(), group.getId(), new OnResponseListener() {
									@Override
									public void onResponse(ResponseObject responseObject) {
										if (responseObject.isSuccess()) {
											dataHasChanged = true;
											// The group id is not shown in any row, so the list is
											// not refreshed after a move.
											p.setGroupId(group.getId());
											ToastUtil.shortToast(MyApplication.getInstance(), "移动成功");
										} else {
											ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
										}
									}
								});
								MobclickAgent.onEvent(MyApplication.getInstance(), "event721");
							}
						});
						fgsd.show();
						break;
					case R.id.btn_chat:
						Intent detailIntent = new Intent(SearchPatientActivity.this, PatientDetail.class);
						detailIntent.putExtra("patient", p);
						startActivity(detailIntent);
						MobclickAgent.onEvent(MyApplication.getInstance(), "event722");
						break;
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (patients != null) {
				// Rows are recycled: a ViewHolder is built once per inflated view and kept as its
				// tag, which also attaches the four click listeners only once per view.
				if (convertView == null) {
					convertView = View.inflate(SearchPatientActivity.this, R.layout.item_patient, null);
					convertView.setTag(new ViewHolder(convertView));
				}
				ViewHolder vh = (ViewHolder) convertView.getTag();
				final TcmDocPatientInterest p = patients.get(position);
				if (p.isInterest()) {
					// Collected patients get a coloured star before the name through HTML font
					// markup, and only they show the move button.
					vh.nameView.setText(Html.fromHtml(new StringBuilder("<font color=\"#FFC927\">").append('★').append("</font>").append(p.getPatientName()).toString()));
					vh.delFavBtn.setText("取消收藏");
				} else {
					vh.nameView.setText(p.getPatientName());
					vh.delFavBtn.setText("☆收藏");
				}
				if (p.isInterest()) {
					vh.moveBtn.setVisibility(View.VISIBLE);
				} else {
					vh.moveBtn.setVisibility(View.GONE);
				}

				// The default head is chosen from birthday and gender, and it is used both while
				// the remote head image loads and when loading fails.
				final Bitmap defaultHead = BitmapFactory.decodeResource(getResources(), PatientMgrModel.getImageByAgeAndGender(p.getPatientBirthday(), p.getPatientGender()));
				MyApplication.imageLoader.display(vh.headView, AuthModel.getUserHeadUrl(p.getUserId()), new BitmapDisplayConfig() {
					@Override
					public int getAnimationType() {
						return 0;
					}

					@Override
					public Animation getAnimation() {
						return null;
					}

					@Override
					public Bitmap getLoadingBitmap() {
						return defaultHead;
					}

					@Override
					public Bitmap getLoadfailBitmap() {
						return defaultHead;
					}
				});
				// A missing complaint or remark shows 无 rather than the text null.
				vh.titleView.setText("主诉：" + (p.getDiseaseDescription() == null ? "无" : p.getDiseaseDescription()));

				vh.detailView.setText("备注：" + (p.getRemark() == null ? "无" : p.getRemark()));
				vh.hospitalView.setText(p.getHospitalName());
				vh.timeView.setText(HttpUtil.formatDateTime(p.getCreateTime()));
				// Gender "0" gives ♀ and a pink background, any other value ♂ and blue; the
				// birthday is appended as stored, or nothing when null.
				vh.ageAndGenderView.setText(((("0".equals(p.getPatientGender())) ? "♀" : "♂") + (p.getPatientBirthday() == null ? "" : p.getPatientBirthday())));
				if ("0".equals(p.getPatientGender())) {
					vh.ageAndGenderView.setBackgroundColor(Color.parseColor("#fda4d7"));
				} else {
					vh.ageAndGenderView.setBackgroundColor(Color.parseColor("#80c2ea"));
				}
				// Consult permission 0 shows the stop icon; any other value shows the chat icon.
				if (p.getConsultPms() == 0) {
					vh.pmsView.setImageResource(R.drawable.icon_stop);
				} else {
					vh.pmsView.setImageResource(R.drawable.icon_chat);
				}
				vh.pmsView.setTag(p);

				vh.delFavBtn.setTag(p);

				vh.moveBtn.setTag(p);
				vh.chatBtn.setTag(p);
				view = convertView;
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return patients == null ? null : patients.get(position);
		}

		@Override
		public int getCount() {
			return patients == null ? 0 : patients.size();
		}

		class ViewHolder {
			ImageView headView;
			TextView nameView;
			TextView titleView;
			TextView detailView;
			TextView hospitalView;
			TextView ageAndGenderView;
			TextView timeView;
			ImageView pmsView;
			Button delFavBtn;
			Button moveBtn;
			Button chatBtn;

			ViewHolder(View v) {
				headView = (ImageView) v.findViewById(R.id.head_img);
				nameView = (TextView) v.findViewById(R.id.name);
				titleView = (TextView) v.findViewById(R.id.text_title);
				detailView = (TextView) v.findViewById(R.id.text_detail);
				hospitalView = (TextView) v.findViewById(R.id.hospital_name);
				ageAndGenderView = (TextView) v.findViewById(R.id.age_and_gender);
				timeView = (TextView) v.findViewById(R.id.text_time);
				pmsView = (ImageView) v.findViewById(R.id.patient_pms);
				delFavBtn = (Button) v.findViewById(R.id.btn_del_fav);
				moveBtn = (Button) v.findViewById(R.id.btn_move);
				chatBtn = (Button) v.findViewById(R.id.btn_chat);
				pmsView.setOnClickListener(onClickListener);
				delFavBtn.setOnClickListener(onClickListener);
				moveBtn.setOnClickListener(onClickListener);
				chatBtn.setOnClickListener(onClickListener);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_goback:
				finish();
				break;
		}
	}

	private PopupWindow modPmsWindow = null;

	/**
	 * The popup is built on first use and reused afterwards, so its option listener reads
	 * patient2ModifyPms at click time rather than capturing a row.
	 */
	private void showModPmsWindow(View anchor) {
		if (modPmsWindow == null) {
			View modPmsView = View.inflate(this, R.layout.window_patient_manage_mod_pms, null);
			View.OnClickListener onOptionClicklListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modPmsWindow.dismiss();
					if (patient2ModifyPms != null) {
						// Allow maps to 1 and refuse to 0; any other id would fall through with
						// the default 0.
						int newPmsTmp = 0;
						switch (v.getId()) {
							case R.id.pms_allow:
								newPmsTmp = 1;
								break;
							case R.id.pms_refuse:
								newPmsTmp = 0;
								break;
						}
						// Copied into finals so the callback updates the patient chosen now, even
						// if patient2ModifyPms is reassigned before the response arrives.
						final TcmDocPatientInterest p = patient2ModifyPms;
						final int newPms = newPmsTmp;
						PatientMgrModel.changePatientConsultPms(p.getId(), newPms, new OnResponseListener() {
							@Override
							public void onResponse(ResponseObject responseObject) {
								if (responseObject.isSuccess()) {
									dataHasChanged = true;
									p.setConsultPms(newPms);
									patientAdapter.notifyDataSetChanged();
								} else {
									ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
								}
							}
						});
						MobclickAgent.onEvent(MyApplication.getInstance(), "event717");
					}
				}
			};
			modPmsView.findViewById(R.id.pms_allow).setOnClickListener(onOptionClicklListener);
			modPmsView.findViewById(R.id.pms_refuse).setOnClickListener(onOptionClicklListener);
			modPmsWindow = new PopupWindow(modPmsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with outside touch, so tapping outside the
			// popup dismisses it.
			modPmsWindow.setBackgroundDrawable(new BitmapDrawable());
			modPmsWindow.setOutsideTouchable(true);
			modPmsWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Measuring with spec 0, which is UNSPECIFIED, gives the content its natural height before
		// it is first shown, which the vertical offset below needs.
		modPmsWindow.getContentView().measure(0, 0);
		// Places the popup just right of the anchor, with both vertical centres on one line.
		// Anchor at (100, 500), 40 by 40, popup 120 high: x = 100 + 40 = 140, y = 500 - 60 + 20 =
		// 460, so the popup spans 460 to 580 with centre 520, matching the anchor's centre.
		modPmsWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + anchor.getMeasuredWidth(), location[1] - modPmsWindow.getContentView().getMeasuredHeight() / 2 + anchor.getHeight() / 2);
	}

	@Override
	public void finish() {
		// Without any change the result is left at its default, so the caller sees RESULT_OK only
		// after a collect, uncollect, move or permission change succeeded.
		if (dataHasChanged) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}
}
