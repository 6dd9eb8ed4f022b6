/*
 * Shows bid statistics for one auction: the highest price, the bid count, and a price line chart
 * and a count bar chart. The auction must be set through setAuctionInfo before the view is
 * created. onCreateView then asks AuctionModel for the process data, and the response callback
 * fills the text views and loads each chart image. Tapping a chart opens a gallery dialog over the
 * collected chart URLs and records an analytics event.
 */
package com.valvalio.tcm.fragment.child.auction;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.AuctionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.AuctionModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AuctionProcedureChartFragment extends StatisticableFragment {
	/**
	 * Read only in onCreateView; if it is still null at that point, no request is made and the
	 * views stay empty.
	 */
	private AuctionInfo auctionInfo;
	private TextView countTextView;
	private TextView highestPrice;
	private ImageView priceChart;
	private ImageView countChart;
	/**
	 * Rebuilt on each successful response and holds only the charts the server returned, with the
	 * price chart added before the count chart; the click listener passes this list to the
	 * gallery.
	 */
	private List<String> chartUrls;
	private Dialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog is created on every view creation but is shown only when a request is
		// actually sent.
		pd = DialogUtil.createWaitDialog(getActivity());
		View rootView = inflater.inflate(
				R.layout.fragment_auction_procedure_chart, container, false);
		priceChart = (ImageView) rootView.findViewById(R.id.chart_price);
		countChart = (ImageView) rootView.findViewById(R.id.chart_count);
		countTextView = (TextView) rootView.findViewById(R.id.tv_count);
		highestPrice = (TextView) rootView.findViewById(R.id.tv_highest_price);

		if (auctionInfo != null) {
			pd.show();
			AuctionModel.getAuctionProcessInfo(auctionInfo.getId(),
					auctionInfo.getType(), new OnResponseListener() {

						@Override
						public void onResponse(ResponseObject responseObject) {
							// Hidden before the success check so the wait dialog closes on both
							// success and failure.
							pd.hide();
							if (responseObject.isSuccess()) {
								AuctionProcedureInfo info = responseObject
										.getData(AuctionProcedureInfo.class);
								// A double concatenates with its decimal part, so a maxPrice of
								// 1500 shows as "1500.0" followed by the currency string.
								highestPrice
										.setText(info.getMaxPrice()
												+ getString(R.string.rmb_yuan));
								countTextView.setText(info.getCount()
										+ getString(R.string.count_time));
								chartUrls = new ArrayList<String>();
								if (info.getLineChart() != null) {
									// The server sends a relative name, which is joined to
									// BASE_URL under "/auction/", so "p.png" becomes BASE_URL +
									// "/auction/p.png".
									String priceChartUrl = MyApplication.BASE_URL
											+ "/auction/" + info.getLineChart();
									MyApplication.imageLoader.display(
											priceChart, priceChartUrl);
									chartUrls.add(priceChartUrl);
									// The listener is attached only when the chart exists, so a
									// chart that was not returned stays untappable.
									priceChart
											.setOnClickListener(clickListener);
								}
								if (info.getBarChart() != null) {
									String countChartUrl = MyApplication.BASE_URL
											+ "/auction/" + info.getBarChart();
									MyApplication.imageLoader.display(
											countChart, countChartUrl);
									chartUrls.add(countChartUrl);
									countChart
											.setOnClickListener(clickListener);
								}
								// Zero or negative counts still show the numbers and charts, then
								// add a short "no bids" tip.
								if (info.getCount() <= 0) {
									Toast.makeText(
											MyApplication.getInstance(),
											R.string.tip_no_bid_price,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// A failure without a message closes the dialog silently.
								if (responseObject.getMessage() != null) {
									Toast.makeText(MyApplication.getInstance(),
											responseObject.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
		return rootView;
	}

	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chart_price:
				// The second argument is the index in chartUrls that the gallery opens at.
				new ImagesViewDialog(getActivity(), chartUrls, 0).show();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event28");
				break;
			case R.id.chart_count:
				new ImagesViewDialog(getActivity(), chartUrls, 1).show();
				MobclickAgent.onEvent(MyApplication.getInstance(), "event29");
				break;
			default:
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

	/**
	 * Holder that responseObject.getData fills from the server response; the two chart fields may
	 * be null, which the callback checks.
	 */
	public static class AuctionProcedureInfo {
		private double maxPrice;
		private int count;
		private String lineChart;
		private String barChart;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public double getMaxPrice() {
			return maxPrice;
		}

		public void setMaxPrice(double maxPrice) {
			this.maxPrice = maxPrice;
		}

		public String getLineChart() {
			return lineChart;
		}

		public void setLineChart(String lineChart) {
			this.lineChart = lineChart;
		}

		public String getBarChart() {
			return barChart;
		}

		public void setBarChart(String barChart) {
			this.barChart = barChart;
		}
	}
}
