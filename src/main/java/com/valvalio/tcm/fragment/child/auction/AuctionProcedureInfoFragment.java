/*
 * Shows the details of one auction and a live countdown to its close. onCreateView fills the
 * fields from the AuctionInfo set beforehand, switching between two layouts by auction type. It
 * then posts a runnable that recomputes the remaining time every second through a handler, and
 * onDestroyView removes that runnable so it stops when the view goes away.
 */
package com.valvalio.tcm.fragment.child.auction;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuctionProcedureInfoFragment extends StatisticableFragment {
	private AuctionInfo auctionInfo;
	private TextView infoHeader;
	private TextView timeSegment;
	private TextView time;
	private TextView treatmentType;
	private TextView treatmentAddress;
	private TextView startPrice;
	private TextView availCount;
	private TextView specialInstruction;
	private TextView remainTime;
	private View treatmentTypeContainer;
	private View availCountContainer;
	private TextView startPriceFieldName;
	private DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	/**
	 * Millisecond units for splitting the remaining time: 60000 per minute, 3600000 per hour,
	 * 86400000 per day.
	 */
	private static long minuteMillSeconds = 60 * 1000;
	private static long hourMillSeconds = minuteMillSeconds * 60;
	private static long dayMillSeconds = hourMillSeconds * 24;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * Copied from auctionInfo so the countdown task reads a single field on each tick.
	 */
	private Date auctionCloseDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_auction_procedure_info, container, false);
		infoHeader = (TextView) rootView.findViewById(R.id.info_header);
		timeSegment = (TextView) rootView
				.findViewById(R.id.field_time_segment);
		time = (TextView) rootView.findViewById(R.id.field_time);
		treatmentType = (TextView) rootView
				.findViewById(R.id.field_treatment_type);
		treatmentAddress = (TextView) rootView
				.findViewById(R.id.field_treatment_address);
		startPrice = (TextView) rootView.findViewById(R.id.field_start_price);
		availCount = (TextView) rootView.findViewById(R.id.field_avail_count);
		specialInstruction = (TextView) rootView
				.findViewById(R.id.field_special_instruction);
		remainTime = (TextView) rootView.findViewById(R.id.field_remain_time);
		treatmentTypeContainer = rootView
				.findViewById(R.id.treatment_type_container);
		availCountContainer = rootView.findViewById(R.id.avail_count_container);
		startPriceFieldName = (TextView) rootView
				.findViewById(R.id.field_name_start_price);

		if (auctionInfo != null) {
			infoHeader.setText(auctionInfo.getType() == 1 ? getString(R.string.add_app_auction_info)
					: getString(R.string.period_auction_info));
			timeSegment.setText(dateFormat.format(auctionInfo.getAuctionDate())
					+ (auctionInfo.getDateSegment() % 2 == 1 ? getString(R.string.am)
							: getString(R.string.pm)));
			time.setText(auctionInfo.getStartTime() + "~"
					+ auctionInfo.getEndTime());
			// Type 1 shows an available count and hides the treatment type; every other type does
			// the opposite and uses a different label for the start price.
			if (auctionInfo.getType() == 1) {
				startPriceFieldName.setText(R.string.field_start_price_add);
				treatmentTypeContainer.setVisibility(View.GONE);
				availCount.setText(auctionInfo.getAvailCount() + "");
				availCountContainer.setVisibility(View.VISIBLE);
			} else {
				startPriceFieldName.setText(R.string.field_start_price_period);
				// House-call codes "1", "2" and "3" map to three strings; any other value, null
				// included, leaves the text as the layout set it, although the container is still
				// shown.
				if ("1".equals(auctionInfo.getHouseCallWay())) {
					treatmentType.setText(getString(R.string.house_call_way_home));
				} else if ("2".equals(auctionInfo.getHouseCallWay())) {
					treatmentType.setText(getString(R.string.house_call_way_out));
				} else if ("3".equals(auctionInfo.getHouseCallWay())) {
					treatmentType.setText(getString(R.string.house_call_way_all));
				}
				treatmentTypeContainer.setVisibility(View.VISIBLE);
				availCountContainer.setVisibility(View.GONE);
			}
			treatmentAddress.setText(auctionInfo.getSiteName());
			startPrice.setText(auctionInfo.getStartPrice() + "");
			specialInstruction.setText(auctionInfo.getSpecStatement());
			auctionCloseDate = auctionInfo.getAuctionCloseDate();
			// Posted rather than run directly, so the first countdown text appears on the next
			// pass of the looper.
			handler.post(remainTimeTask);
		}

		return rootView;
	}

	private Runnable remainTimeTask = new Runnable() {

		@Override
		public void run() {
			if (auctionCloseDate != null) {
				// Remaining milliseconds; a diff of 90061000 splits into 1 day, 1 hour, 1 minute
				// and 1 second by the division and remainder steps below, and the leftover
				// milliseconds are dropped.
				long diff = auctionCloseDate.getTime() - (new Date()).getTime();
				if (diff > 0) {
					long day = diff / dayMillSeconds;
					long hour = (diff % dayMillSeconds) / hourMillSeconds;
					long minute = (diff % dayMillSeconds % hourMillSeconds)
							/ minuteMillSeconds;
					long second = (diff % dayMillSeconds % hourMillSeconds % minuteMillSeconds) / 1000;

					remainTime
							.setText(day
									+ getString(R.string.time_day)
									+ hour
									+ getString(R.string.time_hour)
									+ minute
									+ getString(R.string.time_minute)
									+ second
									+ getString(R.string.time_second));
					// Reschedules itself only while time remains, so the loop ends by itself once
					// the close time passes.
					handler.postDelayed(this, 1000);
				} else {
					// Once the close time has passed, it shows "0" and does not repost; a null
					// close date leaves the field untouched.
					remainTime.setText("0");
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Without this, a pending tick would keep calling setText on views that no longer exist.
		handler.removeCallbacks(remainTimeTask);
		super.onDestroyView();
	}

	public AuctionInfo getAuctionInfo() {
		return auctionInfo;
	}

	public void setAuctionInfo(AuctionInfo auctionInfo) {
		this.auctionInfo = auctionInfo;
	}
}
