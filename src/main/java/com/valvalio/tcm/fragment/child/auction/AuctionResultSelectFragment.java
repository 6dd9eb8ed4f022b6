/*
 * Shows the bidders on an auction and lets the owner choose the winners, or shows the winners once
 * the choice is made. onCreateView fetches the highest price and bid count, works out how many
 * winners may be picked, and then follows one of two paths. If the status is "4", it shows the
 * result through loadAuctionSelectedResult; otherwise it loads the top bidders with checkboxes.
 * The adapter's checkbox listener and the fragment's item and confirm listeners all share the
 * selectedBids set. Confirming sends the chosen user ids, marks the auction "4" on success and
 * reloads the list as a result. setAuctionInfo must be called before the view is created, or the
 * view stays empty.
 */
package com.valvalio.tcm.fragment.child.auction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionBiddingLog;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AuctionModel;
import com.valvalio.tcm.model.AuthModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Type 1 auctions allow several winners, up to the available count; every other type allows
 * exactly one.
 */
public class AuctionResultSelectFragment extends StatisticableFragment {

	private ViewSwitcher rootView;

	private Dialog pd;

	private AuctionInfo auctionInfo;

	/**
	 * Bids currently ticked. Lookups go through AuctionBiddingLog's equals and hashCode, which
	 * getView relies on to restore each row's check state.
	 */
	private Set<AuctionBiddingLog> selectedBids = new HashSet<AuctionBiddingLog>();

	private ListView biddenListView;

	private TextView bidCount, highestPrice, selectedCount, remainCount;

	private View confirmBidBtn;

	private View operContainer;

	/**
	 * Upper bound on the selection: availCount for type 1, otherwise 1. The remaining count shown
	 * is this bound minus selectedBids.size().
	 */
	private int canSelectCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// One wait dialog is shared by every request here; it is hidden, not dismissed, so the
		// same instance is shown again.
		pd = DialogUtil.createWaitDialog(getActivity());
		rootView = (ViewSwitcher) inflater.inflate(R.layout.fragment_auction_result_select, container, false);
		biddenListView = (ListView) rootView.findViewById(R.id.bidden_list);
		bidCount = (TextView) rootView.findViewById(R.id.field_bid_count);
		highestPrice = (TextView) rootView.findViewById(R.id.field_highest_price);
		selectedCount = (TextView) rootView.findViewById(R.id.field_selected_count);
		remainCount = (TextView) rootView.findViewById(R.id.field_remain_count);
		confirmBidBtn = rootView.findViewById(R.id.btn_confirm_bid);
		operContainer = rootView.findViewById(R.id.oper_contaner);
		// Without auctionInfo, no request is made and no listener is attached.
		if (auctionInfo != null) {
			// 获取拍卖流程信息
			pd.show();
			AuctionModel.getAuctionProcessInfo(auctionInfo.getId(), auctionInfo.getType(), new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					pd.hide();
					if (responseObject.isSuccess()) {
						AuctionProcedureChartFragment.AuctionProcedureInfo api = responseObject
								.getData(AuctionProcedureChartFragment.AuctionProcedureInfo.class);
						// The number and the currency string are plain concatenation; for example,
						// a max price of 500 shows as 500 followed by the yuan label.
						highestPrice.setText(api.getMaxPrice() + getString(R.string.rmb_yuan));
						bidCount.setText(api.getCount() + getString(R.string.count_time));
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			// For example, a type 1 auction with availCount 3 allows up to three winners, and
			// remainCount starts at 3.
			if (auctionInfo.getType() == 1) {
				canSelectCount = auctionInfo.getAvailCount();
			} else {
				canSelectCount = 1;
			}
			selectedCount.setText(Html.fromHtml("<font color=\"red\">0</font>" + getString(R.string.person)));
			remainCount.setText(Html.fromHtml("<font color=\"red\">" + canSelectCount + "</font>" + getString(R.string.person)));

			// Status "4" is the value set after a successful choice, so the action panel is hidden
			// and no click listeners are attached, leaving the rows read-only.
			if ("4".equals(auctionInfo.getStatus())) {
				operContainer.setVisibility(View.GONE);
				loadAuctionSelectedResult();
			} else {
				// 加载竞拍投标者列表
				pd.show();
				AuctionModel.getMaxQuotedPriceUsers(auctionInfo.getId(), auctionInfo.getType(), new OnResponseListener() {

					@Override
					public void onResponse(ResponseObject responseObject) {
						pd.hide();
						if (responseObject.isSuccess()) {
							List<AuctionBiddingLog> abls = responseObject.getArrayData(AuctionBiddingLog.class);
							biddenListView.setAdapter(new BidAdapter(getActivity(), abls));
						} else {
							if (responseObject.getMessage() != null) {
								Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				// Listeners are attached only on this selectable path.
				biddenListView.setOnItemClickListener(onItemClickListener);
				confirmBidBtn.setOnClickListener(onClickListener);
			}
		}
		return rootView;
	}

	/**
	 * For type 1, the chosen bidders are fetched from the server. For other types, the single
	 * winner row is rebuilt from auctionInfo's own fields, which the confirm handler copies from
	 * the chosen bid.
	 */
	private void loadAuctionSelectedResult() {
		if (auctionInfo.getType() == 1) {
			pd.show();
			AuctionModel.getBiddingUserList(auctionInfo.getId(), auctionInfo.getType(), new OnResponseListener() {

				@Override
				public void onResponse(ResponseObject responseObject) {
					pd.hide();
					if (responseObject.isSuccess()) {
						List<AuctionBiddingLog> abls = responseObject.getArrayData(AuctionBiddingLog.class);
						biddenListView.setAdapter(new BidAdapter(getActivity(), abls));
						selectedCount.setText(Html
								.fromHtml("<font color=\"red\">" + abls.size() + "</font>" + getString(R.string.person)));
						// Remaining is availCount minus the number chosen; for example, 3
						// available and 2 chosen shows 1.
						remainCount.setText(Html.fromHtml("<font color=\"red\">"
								+ (auctionInfo.getAvailCount() - abls.size()) + "</font>" + getString(R.string.person)));
					} else {
						if (responseObject.getMessage() != null) {
							Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			List<AuctionBiddingLog> abls = new ArrayList<AuctionBiddingLog>();
			// A null user id means no winner is recorded, so the counts read 0 selected and 1
			// remaining, and the list is empty.
			if (auctionInfo.getUserId() != null) {
				AuctionBiddingLog abl = new AuctionBiddingLog();
				abl.setAuctionId(auctionInfo.getId());
				abl.setAuctionType(auctionInfo.getType() + "");
				abl.setDiseaseDescription(auctionInfo.getDiseaseDescription());
				abl.setQuotedPrice(auctionInfo.getDealPrice());
				abl.setQuotedPriceTime(auctionInfo.getBidDate());
				abl.setUserAge(auctionInfo.getUserAge());
				abl.setUserId(auctionInfo.getUserId());
				abl.setUserName(auctionInfo.getUserName());
				abl.setUserSex(auctionInfo.getUserSex());
				abls.add(abl);
				selectedCount.setText(Html.fromHtml("<font color=\"red\">1</font>" + getString(R.string.person)));
				remainCount.setText(Html.fromHtml("<font color=\"red\">0</font>" + getString(R.string.person)));
			} else {
				selectedCount.setText(Html.fromHtml("<font color=\"red\">0</font>" + getString(R.string.person)));
				remainCount.setText(Html.fromHtml("<font color=\"red\">1</font>" + getString(R.string.person)));
			}
			biddenListView.setAdapter(new BidAdapter(getActivity(), abls));
		}

	}

	/**
	 * Tapping a row only toggles its checkbox; the adapter's checked-change listener then updates
	 * selectedBids and the counters.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View itemView, int arg2, long arg3) {
			CheckBox cb = (CheckBox) itemView.findViewById(R.id.check_box);
			if (cb.isChecked()) {
				cb.setChecked(false);
			} else {
				// A full type 1 selection blocks a new tick here. Other types are never blocked,
				// because the checkbox listener replaces the previous pick.
				if (auctionInfo.getType() == 1 && selectedBids.size() >= canSelectCount) {
					Toast.makeText(getActivity(), getString(R.string.tip_auction_selected_arrive_upper_limit), Toast.LENGTH_SHORT)
							.show();
				} else {
					cb.setChecked(true);
				}
			}
			// The analytics event is logged on every row tap, including blocked ones.
			MobclickAgent.onEvent(MyApplication.getInstance(), "event118");
		}

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_bid:
				// With nothing selected, the button only logs its analytics event.
				if (!selectedBids.isEmpty()) {
					// Switches the ViewSwitcher to its other child while the request runs;
					// showPrevious in the callback brings the list back.
					rootView.showNext();
					List<String> selectedUserIds = new ArrayList<String>();
					for (AuctionBiddingLog abl : selectedBids) {
						selectedUserIds.add(abl.getUserId());
					}
					pd.show();
					AuctionModel.chooseBiddingUsers(auctionInfo.getId(), auctionInfo.getType(), selectedUserIds, new OnResponseListener() {

						public void onResponse(ResponseObject responseObject) {
							pd.hide();
							// The view is switched back on failure as well as on success; the panel
							// is hidden and the list reloaded only on success, after status
							// becomes "4", so the reloaded rows show no checkboxes.
							rootView.showPrevious();
							if (responseObject.isSuccess()) {
								operContainer.setVisibility(View.GONE);
								auctionInfo.setStatus("4");
								// A single-choice selection holds one bid, because ticking clears
								// the set first. Its fields are copied into auctionInfo so that
								// loadAuctionSelectedResult can build the winner row without a
								// request, and the bid date becomes the current time.
								if (auctionInfo.getType() == 2) {
									AuctionBiddingLog abl = selectedBids.iterator().next();
									auctionInfo.setDiseaseDescription(abl.getDiseaseDescription());
									auctionInfo.setDealPrice(abl.getQuotedPrice());
									auctionInfo.setBidDate(new Date());
									auctionInfo.setUserAge(abl.getUserAge());
									auctionInfo.setUserId(abl.getUserId());
									auctionInfo.setUserName(abl.getUserName());
									auctionInfo.setUserSex(abl.getUserSex());
								}
								loadAuctionSelectedResult();
							} else {
								if (responseObject.getMessage() != null) {
									Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					});
				}
				MobclickAgent.onEvent(MyApplication.getInstance(), "event33");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The resource id passed to super is 0 because getView inflates item_bidden itself.
	 */
	private class BidAdapter extends ArrayAdapter<AuctionBiddingLog> {

		private BitmapDisplayConfig bitmapDisplayConfig;

		public BidAdapter(Context context, List<AuctionBiddingLog> abs) {
			super(context, 0, abs);
			initImageDisplayer();
		}

		/**
		 * The default image is decoded once per adapter and used both while a head image loads and
		 * when loading fails; no animation is set.
		 */
		private void initImageDisplayer() {
			final Bitmap defaultImg = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_img);
			bitmapDisplayConfig = new BitmapDisplayConfig() {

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
					return defaultImg;
				}

				@Override
				public Bitmap getLoadfailBitmap() {
					return defaultImg;
				}

			};
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a fresh row gets a ViewHolder in its tag, and a reused row takes
			// its views from that tag.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_bidden, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			AuctionBiddingLog abl = getItem(position);
			vh.bidPrice.setText(Html.fromHtml("<font color=\"red\">" + "￥" + abl.getQuotedPrice() + "</font>"));
			if (abl.getQuotedPriceTime() != null) {
				vh.time.setText(abl.getQuotedPriceTime().toLocaleString());
			}
			MyApplication.imageLoader.display(vh.headImg, AuthModel.getUserHeadUrl(abl.getUserId()), bitmapDisplayConfig);
			vh.userInfo.setText(abl.getUserName() + " " + abl.getUserSex() + " " + abl.getUserAge() + getString(R.string.age_unit));
			vh.diseaseDiscription.setText(getString(R.string.field_disease_discription) + abl.getDiseaseDescription());
			// The expand button carries its row's description view as its tag, so one shared click
			// listener can toggle the right TextView.
			vh.btnExpand.setTag(vh.diseaseDiscription);
			vh.btnExpand.setOnClickListener(onClickListener);
			// Once the choice is final, checkboxes are hidden and their listeners are left
			// untouched.
			if ("4".equals(auctionInfo.getStatus())) {
				vh.checkbox.setVisibility(View.GONE);
			} else {
				if (auctionInfo.getType() == 1) {
					vh.checkbox.setBackgroundResource(R.drawable.mul_check_box_bg);
				} else {
					vh.checkbox.setBackgroundResource(R.drawable.single_check_box_bg);
				}
				// a recycled row still carries the previous item's tag, so restoring the state must not notify
				vh.checkbox.setOnCheckedChangeListener(null);
				// Check state comes from selectedBids, not from the recycled view, so a row shows
				// the right state after scrolling.
				if (selectedBids.contains(abl)) {
					vh.checkbox.setChecked(true);
				} else {
					vh.checkbox.setChecked(false);
				}
				// The listener reads the bid from this tag to know which entry to add or remove.
				vh.checkbox.setTag(abl);
				vh.checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
			}
			return convertView;
		}

		private class ViewHolder {

			private CheckBox checkbox;

			private TextView bidPrice, userInfo, time, diseaseDiscription;

			private ImageView headImg, btnExpand;

			ViewHolder(View v) {
				checkbox = (CheckBox) v.findViewById(R.id.check_box);
				bidPrice = (TextView) v.findViewById(R.id.bid_price);
				headImg = (ImageView) v.findViewById(R.id.head_img);
				userInfo = (TextView) v.findViewById(R.id.user_info);
				time = (TextView) v.findViewById(R.id.time);
				diseaseDiscription = (TextView) v.findViewById(R.id.disease_discription);
				btnExpand = (ImageView) v.findViewById(R.id.btn_expand);
			}
		}

		/**
		 * Toggles a description between 2 and 100 lines, keeping a Boolean in the description's
		 * tag as the expanded flag. A missing tag counts as collapsed, so the first tap expands
		 * the text and switches the icon to pack.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_expand:
					ImageView expandBtn = (ImageView) v;
					TextView diseaseDiscription = (TextView) v.getTag();
					if (diseaseDiscription.getTag() != null && (Boolean) diseaseDiscription.getTag()) {
						diseaseDiscription.setMaxLines(2);
						diseaseDiscription.setTag(false);
						expandBtn.setImageResource(R.drawable.expand);
					} else {
						diseaseDiscription.setMaxLines(100);
						diseaseDiscription.setTag(true);
						expandBtn.setImageResource(R.drawable.pack);
					}
					MobclickAgent.onEvent(MyApplication.getInstance(), "event35");
					break;
				}
			}

		};

		/**
		 * Keeps selectedBids and both counters in line with the checkboxes. For type 1, ticking a
		 * new bid when the set already holds canSelectCount bids shows a toast and returns before
		 * the counters change.
		 */
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AuctionBiddingLog abl = (AuctionBiddingLog) buttonView.getTag();
				if (isChecked) {
					if (auctionInfo.getType() == 1) {
						if (!selectedBids.contains(abl) && selectedBids.size() >= canSelectCount) {
							Toast.makeText(getContext(), getString(R.string.tip_auction_selected_arrive_upper_limit),
									Toast.LENGTH_SHORT).show();
							return;
						}
						selectedBids.add(abl);
					} else {
						// A single choice replaces the previous one. notifyDataSetChanged redraws
						// the rows so the old pick is unchecked; getView clears the listener
						// before setChecked, so that redraw does not call back in here.
						selectedBids.clear();
						selectedBids.add(abl);
						notifyDataSetChanged();
					}
				} else {
					// Removing a bid that is not in the set leaves it unchanged, so an extra
					// unchecked event does no harm.
					selectedBids.remove(abl);
				}
				selectedCount.setText(Html.fromHtml("<font color=\"red\">" + selectedBids.size() + "</font>"
						+ getString(R.string.person)));
				// For example, with canSelectCount 3 and one bid ticked, the counters read 1
				// selected and 2 remaining.
				remainCount.setText(Html.fromHtml("<font color=\"red\">" + (canSelectCount - selectedBids.size()) + "</font>"
						+ getString(R.string.person)));
			}

		};
	}

	public AuctionInfo getAuctionInfo() {
		return auctionInfo;
	}

	/**
	 * Must be called before onCreateView; the value is read there and in every listener without
	 * being copied.
	 */
	public void setAuctionInfo(AuctionInfo auctionInfo) {
		this.auctionInfo = auctionInfo;
	}
}
