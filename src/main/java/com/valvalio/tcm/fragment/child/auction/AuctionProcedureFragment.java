/*
 * Screen for an auction that is still in progress, made of two child fragments, one for the
 * auction details and one for the bid charts. The auction must be set before the view is created,
 * because onCreateView passes the same object to both children before adding them. It also builds
 * a title from the date, the half of the day and the auction type. The back button removes this
 * fragment from its parent manager.
 */
package com.valvalio.tcm.fragment.child.auction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AuctionProcedureFragment extends StatisticableFragment {
	private AuctionInfo auctionInfo;
	private View backBtn;
	private TextView titleView;
	/**
	 * Formats as month and day with Chinese markers, so the 5th of March becomes "03月05日".
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	private AuctionProcedureInfoFragment auctionProcedureInfoFragment;
	private AuctionProcedureChartFragment auctionProcedureChartFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_auction_procedure,
				container, false);

		backBtn = rootView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(clickListener);

		titleView = (TextView) rootView.findViewById(R.id.title);

		// The children read auctionInfo in their own onCreateView, so it is set here before the
		// commits schedule them.
		auctionProcedureInfoFragment = new AuctionProcedureInfoFragment();
		auctionProcedureChartFragment = new AuctionProcedureChartFragment();
		auctionProcedureInfoFragment.setAuctionInfo(auctionInfo);
		auctionProcedureChartFragment.setAuctionInfo(auctionInfo);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.auction_procedure_info, auctionProcedureInfoFragment)
				.commit();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.auction_procedure_chart,
						auctionProcedureChartFragment).commit();

		// With no auction the layout's default title is kept. Otherwise, for example, an odd
		// dateSegment 3 with type 1 gives "03月05日" + the am string + "--" + the add-app procedure
		// string; an even segment picks pm and any other type picks the period string.
		if (auctionInfo != null) {
			titleView.setText(dateFormat.format(auctionInfo.getAuctionDate())
					+ (auctionInfo.getDateSegment() % 2 == 1 ? getString(R.string.am)
							: getString(R.string.pm))
					+ "--"
					+ (auctionInfo.getType() == 1 ? getString(R.string.add_app_auction_procedure)
							: getString(R.string.period_auction_procedure)));
		}

		return rootView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Back removes this fragment; the children it added go with it.
				getFragmentManager().beginTransaction()
						.remove(AuctionProcedureFragment.this).commit();
				// Logged after the removal is committed; the event fires on every back tap.
				MobclickAgent
						.onEvent(MyApplication.getInstance(), "event30");
				break;
			}
		}
	};

	public AuctionInfo getAuctionInfo() {
		return auctionInfo;
	}

	public void setAuctionInfo(AuctionInfo auctionInfo) {
		this.auctionInfo = auctionInfo;
	}
}
