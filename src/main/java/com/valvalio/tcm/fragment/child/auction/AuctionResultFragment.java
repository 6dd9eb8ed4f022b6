/*
 * Screen for a finished auction that hosts three children sharing one AuctionInfo: the details,
 * the bid charts and the result selection. A radio tab switches between the result and procedure
 * containers by toggling their visibility, so both children stay attached. The title is built from
 * the auction date, the half of the day and the type. Back removes the fragment and logs an event.
 */
package com.valvalio.tcm.fragment.child.auction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AuctionResultFragment extends StatisticableFragment {
	private AuctionInfo auctionInfo;
	private View backBtn;
	private TextView titleView;
	private DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	private AuctionProcedureInfoFragment auctionProcedureInfoFragment;
	private AuctionProcedureChartFragment auctionProcedureChartFragment;
	private AuctionResultSelectFragment auctionResultSelectFragment;

	private RadioGroup auctionTab;
	private View resultContainer;
	private View procedureContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_auction_result,
				container, false);

		backBtn = rootView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(clickListener);

		titleView = (TextView) rootView.findViewById(R.id.title);

		auctionProcedureInfoFragment = new AuctionProcedureInfoFragment();
		auctionProcedureChartFragment = new AuctionProcedureChartFragment();
		auctionResultSelectFragment = new AuctionResultSelectFragment();
		// All three children get the same object, which must be set on this fragment before
		// onCreateView runs.
		auctionProcedureInfoFragment.setAuctionInfo(auctionInfo);
		auctionProcedureChartFragment.setAuctionInfo(auctionInfo);
		auctionResultSelectFragment.setAuctionInfo(auctionInfo);

		// Each child goes into its own container through a separate transaction; the chart and
		// result fragments sit in the two containers that the tabs toggle.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.auction_procedure_info, auctionProcedureInfoFragment)
				.commit();
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.procedure_container, auctionProcedureChartFragment)
				.commit();
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.result_container, auctionResultSelectFragment)
				.commit();

		auctionTab = (RadioGroup) rootView.findViewById(R.id.auction_tab);
		resultContainer = rootView.findViewById(R.id.result_container);
		procedureContainer = rootView.findViewById(R.id.procedure_container);

		// Visibility changes only when the checked tab changes, so the first state is whatever the
		// layout declares.
		auctionTab.setOnCheckedChangeListener(onCheckedChangeListener);

		if (auctionInfo != null) {
			// Same title rule as the procedure screen: an odd dateSegment picks am, an even one
			// pm, and type 1 picks the add-app result string, any other type the period result
			// string.
			titleView.setText(dateFormat.format(auctionInfo.getAuctionDate())
					+ (auctionInfo.getDateSegment() % 2 == 1 ? getString(R.string.am)
							: getString(R.string.pm))
					+ "--"
					+ (auctionInfo.getType() == 1 ? getString(R.string.add_app_auction_result)
							: getString(R.string.period_auction_result)));
		}

		return rootView;
	}

	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Removal goes through the parent's manager, which detaches this fragment and its
				// children together.
				getFragmentManager().beginTransaction()
						.remove(AuctionResultFragment.this).commit();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event34");
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids other than the two tabs fall through and leave both containers as they are.
			switch (checkedId) {
			case R.id.tab_result:
				resultContainer.setVisibility(View.VISIBLE);
				procedureContainer.setVisibility(View.GONE);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event31");
				break;
			case R.id.tab_procedure:
				resultContainer.setVisibility(View.GONE);
				procedureContainer.setVisibility(View.VISIBLE);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event32");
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
