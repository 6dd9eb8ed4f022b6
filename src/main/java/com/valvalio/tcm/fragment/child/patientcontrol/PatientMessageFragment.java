/*
 * Lists local message sessions with patients, PAGE_SIZE rows at a time, read through
 * LocalMessageOperater and turned into LocalMsgList items that each carry their latest Message.
 * Both the paged loader and the pull-down refresh collect the sessions' lastReferSessionId values
 * and send them to PatientService.getRecipeListByDate. The TcmConsult results are then matched
 * back onto the items before those items reach the adapter. Tapping an item opens a system
 * message, consult or patient screen, depending on the session and its message type. Returning
 * from the consult or patient screen fires a change on a content URI that this fragment observes,
 * and that change makes mHandler restart the refresh.
 */
package com.valvalio.tcm.fragment.child.patientcontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.onlineasking.OnLineAskingDetailActivity;
import com.valvalio.tcm.activity.patientmgr.PatientDetail;
import com.valvalio.tcm.activity.patientmgr.SysMessageActivity;
import com.valvalio.tcm.adapter.patientcontrol.PatientMsgViewAdapter;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.cache.message.LocalMsgList;
import com.valvalio.tcm.cache.message.LocalSession;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.BaseObserver;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder.DataLoader;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder.DataLoader.DataStore;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder.PageListViewController;
import com.valvalio.tcm.hffw.android.utils.StringUtil;
import com.valvalio.tcm.services.PatientService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class PatientMessageFragment extends StatisticableFragment {

	private View rootview;
	private PullToRefreshListView listview;
	/**
	 * Backing list the adapter is built on; a successful refresh clears it and refills it with the
	 * fresh page.
	 */
	private List<LocalMsgList> localMsgList = new ArrayList<LocalMsgList>();
	private PatientMsgViewAdapter msgAdapter;
	private LinearLayout noDataView;
	private static final int PAGE_SIZE = 20;
	private PageListViewController<LocalMsgList> pListViewController;
	/**
	 * Set to the current time only after a page-1 consult lookup succeeds, from either the refresh
	 * or the loader.
	 */
	private Date lastUpdateTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.patient_fragment_message,
				container, false);
		initView();
		return rootview;
	}

	private void initView() {
		noDataView = (LinearLayout) rootview.findViewById(R.id.ll_no_data);
		listview = (PullToRefreshListView) rootview
				.findViewById(R.id.lv_message);
		// Only the pull-down gesture at the top is enabled; it runs the onRefresh listener below.
		listview.setMode(Mode.PULL_FROM_START);
		msgAdapter = new PatientMsgViewAdapter(getActivity(), localMsgList);
		// msgLoader serves pages by number through load(page, dataStore), using the same
		// conversion and lookup as the refresh.
		pListViewController = PageListViewBuilder.<LocalMsgList> buildAndRefresh(
				listview.getRefreshableView(), msgAdapter, msgLoader);

		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {
				List<DbModel> locList = null;
				// Refresh always reads page 1, so afterwards the list holds at most PAGE_SIZE (20)
				// sessions, replacing any pages loaded before.
				locList = LocalMessageOperater.getPatientSessions(PAGE_SIZE, 1);
				String[] ids = null;
				if (locList != null) {
					// Sized to the row count, but convertDbByMsgList fills it from the front with
					// usable ids only: 5 rows of which 2 lack a refer id give three ids followed
					// by two null slots.
					ids = new String[locList.size()];
				}
				// Empties the previous result before the field is replaced; the response callback
				// reads the new list from this field.
				temp_lists_by_refresh.clear();
				temp_lists_by_refresh = convertDbByMsgList(ids, locList);
				if (temp_lists_by_refresh != null
						&& temp_lists_by_refresh.size() > 0) {
					// The empty-state view follows the local rows alone, before any network reply
					// arrives.
					noDataView.setVisibility(View.GONE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
				}
				PatientService.getRecipeListByDate(ids,
						new OnResponseListener() {
							@Override
							public void onResponse(
									ResponseObject responseObject) {
								System.out.println(responseObject
										.getSourceJsonString());
								// The refresh indicator stops whether or not the request
								// succeeded; on failure the adapter keeps its old items.
								listview.onRefreshComplete();
								if (responseObject.isSuccess()) {

									lastUpdateTime = new Date();

									List<TcmConsult> tcmConsult = responseObject
											.getArrayData(TcmConsult.class);
									addTcmConsult(temp_lists_by_refresh,
											tcmConsult);
									// Replaces the adapter's contents rather than appending, so a
									// refresh never duplicates rows.
									msgAdapter.getDataList().clear();
									msgAdapter.getDataList().addAll(0,
											temp_lists_by_refresh);
									msgAdapter.notifyDataSetChanged();
								}
							}
						});
			}
		});

		mContext.getContentResolver().registerContentObserver(
				Uri.parse("content://contact.change.database"), true,
				myObserver);

	}

	/**
	 * Attaches to each item the first TcmConsult whose consultId, as a string, equals the item's
	 * lastReferSessionId: consultId 42 matches "42". Items without a match keep the null consult
	 * set during conversion, which the click handler checks. Cost grows as items times consults.
	 */
	private void addTcmConsult(List<LocalMsgList> locMsgLists,
			List<TcmConsult> tcmConsult) {
		for (LocalMsgList locList : locMsgLists) {
			for (TcmConsult tcm : tcmConsult) {
				if (("" + tcm.getConsultId()).equals(locList.getLastReferSessionId())) {
					locList.setTcmConsult(tcm);
					break;
				}
			}
		}
	}

	/**
	 * Holds the refresh result between onRefresh and its asynchronous response callback.
	 */
	private List<LocalMsgList> temp_lists_by_refresh = new ArrayList<LocalMsgList>();

	/**
	 * Builds one LocalMsgList per non-null row, copying the session columns and building the
	 * embedded Message from the message columns of the same joined row. Null rows are skipped. As
	 * a side effect it writes usable refer ids into ids, which must have a slot for each non-null
	 * row; callers guarantee this by sizing the array to the row count.
	 */
	private List<LocalMsgList> convertDbByMsgList(String[] ids,
			List<DbModel> dModels) {
		List<LocalMsgList> locMsgLists = new ArrayList<LocalMsgList>();
		int i = 0;
		for (DbModel dbModel : dModels) {
			if (dbModel != null) {
				LocalMsgList localMsgList = new LocalMsgList();
				// The query joins tables and both have a sessionId column, so the local session id
				// is read from the message's localSessionId, which the join makes equal.
				localMsgList.setSessionId(StringUtil.formatLongByStr(dbModel
						.getString("localSessionId")));
				localMsgList.setOppositeName(dbModel.getString("oppositeName"));
				localMsgList.setOppositeId(dbModel.getString("oppositeId"));
				localMsgList.setOppositeAge(dbModel.getInt("oppositeAge"));
				localMsgList.setOppositeGender(dbModel.getInt("oppositeGender"));
				localMsgList.setSelfName(dbModel.getString("selfName"));
				localMsgList.setSelfId(dbModel.getString("selfId"));
				localMsgList.setStatus(StringUtil.formatIntByStr(dbModel
						.getString("status")));
				localMsgList.setCreateTime(StringUtil.convertStrByDate(dbModel
						.getString("createTime")));
				localMsgList.setLastModifyTime(StringUtil
						.convertStrByDate(dbModel.getString("lastModifyTime")));
				localMsgList
						.setLastReferSessionId(dbModel
								.getString("lastReferSessionId"));
				localMsgList.setLastReceiveMsgId(StringUtil
						.formatLongByStr(dbModel.getString("lastReceiveMsgId")));
				localMsgList.setLastSendMsgId(StringUtil
						.formatLongByStr(dbModel.getString("lastSendMsgId")));

				// Both null and the literal text "null" are skipped, so such sessions are not sent
				// to the lookup and keep no consult.
				if (dbModel.getString("lastReferSessionId") != null
						&& !"null".equals(dbModel
								.getString("lastReferSessionId"))) {
					ids[i] = dbModel.getString("lastReferSessionId");
					i++;
				}

				// Message
				Message localMessage = new Message();
				localMessage.setId(StringUtil.formatLongByStr(dbModel
						.getString("id")));
				localMessage.setLocalSessionId(StringUtil
						.formatLongByStr(dbModel.getString("localSessionId")));
				// A missing readed column counts as unread instead of being read as a boolean.
				localMessage.setReaded(dbModel.getString("readed") != null ? dbModel
						.getBoolean("readed") : false);
				localMessage.setLocalStatus(StringUtil.formatIntByStr(dbModel
						.getString("localStatus")));
				localMessage.setMessageId(StringUtil.formatLongByStr(dbModel
						.getString("messageId")));
				localMessage.setSessionId(dbModel.getString("sessionId"));
				localMessage.setMessageType(dbModel.getString("messageType"));
				localMessage.setSender(dbModel.getString("sender"));
				localMessage.setSenderId(dbModel.getString("senderId"));
				localMessage.setSendTime(StringUtil.convertStrByDate(dbModel
						.getString("sendTime")));
				localMessage.setMessage(dbModel.getString("message"));
				localMessage.setMediaType(dbModel.getString("mediaType"));
				localMessage.setReceiverId(dbModel.getString("receiverId"));
				localMessage.setReceiverName(dbModel.getString("receiverName"));

				localMsgList.setLocalMessage(localMessage);
				// Cleared here; only addTcmConsult sets it, after the server replies.
				localMsgList.setTcmConsult(null);
				locMsgLists.add(localMsgList);
			}
		}
		return locMsgLists;
	}


    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            LocalMsgList localMsgList = null;
            try {
                // The click position is one ahead of the adapter index. If the lookup throws,
                // localMsgList stays null and the click is ignored.
                localMsgList = msgAdapter.getItem(position - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (localMsgList != null) {

                // 系统消息
                if ("SYSTEM".equals(localMsgList.getOppositeId())) {
                    Intent intent = new Intent(getActivity(), SysMessageActivity.class);
                    intent.putExtra("sessionId",
                            "" + localMsgList.getSessionId());
                    startActivity(intent);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event601");
                } else {
                    Message localMessage = localMsgList.getLocalMessage();
                    if (localMessage != null) {
                        // Message type "1" opens the consult detail and "2" opens the patient
                        // detail; any other type does nothing.
                        if ("1".equals(localMessage.getMessageType())) {
                            Intent intent = new Intent(getActivity(),
                                    OnLineAskingDetailActivity.class);
                            intent.putExtra("status", "1");
                            intent.putExtra("sessionId",
                                    localMsgList.getLastReferSessionId());
                            intent.putExtra("oppositeId",
                                    localMsgList.getOppositeId());
                            intent.putExtra("oppositeName", localMsgList.getTcmConsult() != null
                                    ? localMsgList.getTcmConsult().getUserName() : null);
                            // REQUESTCODE makes onActivityResult below trigger a reload when this
                            // screen returns.
                            startActivityForResult(intent, REQUESTCODE);
                            MobclickAgent.onEvent(MyApplication.getInstance(), "event602");
                        }
                        if ("2".equals(localMessage.getMessageType())) {
                            // Without a consult, an empty TcmDocPatientInterest is passed and
                            // oppositeName is null.
                            TcmDocPatientInterest tcmDocP = new TcmDocPatientInterest();
                            TcmConsult tcmConsult = localMsgList.getTcmConsult();
                            if (tcmConsult != null) {
                                tcmDocP.setUserId(tcmConsult.getUserId());
                                tcmDocP.setPatientBirthday(tcmConsult
                                        .getUserBirthday());
                                tcmDocP.setPatientName(tcmConsult.getUserName());
                                tcmDocP.setPatientGender(tcmConsult
                                        .getGender());
                                tcmDocP.setInterest(tcmConsult.isInterest());
                            }
                            Intent intent = new Intent(getActivity(),
                                    PatientDetail.class);
                            intent.putExtra("patient", tcmDocP);
                            intent.putExtra("status", "1");
                            intent.putExtra("sessionId",
                                    localMsgList.getLastReferSessionId());
                            intent.putExtra("oppositeId",
                                    localMsgList.getOppositeId());
                            intent.putExtra("oppositeName",
                                    tcmConsult != null ? tcmConsult.getUserName() : null);
                            startActivityForResult(intent, REQUESTCODE);
                            MobclickAgent.onEvent(MyApplication.getInstance(), "event603");
                        }
                    }
                }

            }
        }
    };

	/**
	 * Reads the requested page from the local store, then looks up consults. The page goes to
	 * dataStore inside the callback either way, so a failed request still delivers the items, only
	 * without consults.
	 */
	private DataLoader<LocalMsgList> msgLoader = new DataLoader<LocalMsgList>() {
		@Override
		public void load(final int page, final DataStore<LocalMsgList> dataStore)
				throws Exception {
			super.load(page, dataStore);
			List<DbModel> locList = null;

			locList = LocalMessageOperater.getPatientSessions(PAGE_SIZE, page);

			String[] ids = null;
			if (locList != null) {
				ids = new String[locList.size()];
			}
			temp_lists_By_load.clear();
			temp_lists_By_load = convertDbByMsgList(ids, locList);
			// Only the first page decides the empty state; any later page hides the no-data view.
			if (page <= 1) {
				if (temp_lists_By_load != null
						&& temp_lists_By_load.size() > 0) {
					noDataView.setVisibility(View.GONE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
				}
			} else {
				noDataView.setVisibility(View.GONE);
			}
			PatientService.getRecipeListByDate(ids, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					System.out.println(responseObject.getSourceJsonString());

					if (responseObject.isSuccess()) {
						// Only page 1 updates lastUpdateTime, since later pages do not reflect a
						// full reload.
						if (page == 1) {
							lastUpdateTime = new Date();
						}

						List<TcmConsult> tcmConsult = responseObject
								.getArrayData(TcmConsult.class);
						addTcmConsult(temp_lists_By_load, tcmConsult);
						dataStore.addPageData(temp_lists_By_load);
					} else {
						dataStore.addPageData(temp_lists_By_load);
					}

				}
			});
		}
	};

	/**
	 * Holds the loaded page between load and its callback; each load replaces it.
	 */
	private List<LocalMsgList> temp_lists_By_load = new ArrayList<LocalMsgList>();

	private static final int S_MESSAGE_SUC = 0x001;
	/**
	 * On S_MESSAGE_SUC it ends any refresh in progress and starts a new one; in this
	 * pull-to-refresh library, setRefreshing then runs the onRefresh listener, which reloads page
	 * 1.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case S_MESSAGE_SUC:
				listview.onRefreshComplete();
				listview.setRefreshing();
				break;
			}
		};
	};
	private static final int REQUESTCODE = 0x1234;
	/**
	 * Posts through mHandler instead of touching the list directly, so the list work runs on the
	 * thread that created the handler.
	 */
	BaseObserver myObserver = new BaseObserver(null) {
		@Override
		public void notifyDataSetChanged() {
			mHandler.sendEmptyMessage(S_MESSAGE_SUC);
			MyApplication.finalDb.findAll(LocalSession.class);
			MyApplication.finalDb.findAll(Message.class);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored: any return from a screen started with REQUESTCODE notifies the
		// URI that myObserver watches, including descendants.
		switch (requestCode) {
		case REQUESTCODE:
			mContext.getContentResolver().notifyChange(
					Uri.parse("content://contact.change.database"), null);
			break;
		default:

			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the observer added in initView, before super.onDestroy(). Without this,
		// later notifications would reach the listview and adapter of a destroyed fragment.
		mContext.getContentResolver().unregisterContentObserver(myObserver);
		super.onDestroy();
	}
}
