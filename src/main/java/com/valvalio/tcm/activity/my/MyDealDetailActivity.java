/*
 * Fetches the account's transaction records once through UserinfoService, splits them into an
 * outgoing list and an incoming list, and builds a combined list from the two. All three lists are
 * shown in one ListView. They are filled inside the asynchronous response callback, so until a
 * successful response arrives every filter shows an empty list. The three radio buttons only swap
 * which list backs a fresh DealDetailAdapter, and no further request is made. The adapter renders
 * each record's code, time and status, its type in a colour, and its amount to two decimals.
 */
package com.valvalio.tcm.activity.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmAcctLog;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.services.UserinfoService;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细
 */
public class MyDealDetailActivity extends Activity {

	private ListView dealsView;
	/**
	 * Combined list: outgoing records come first, then incoming ones, each group in the order the
	 * server returned it.
	 */
	private List<TcmAcctLog> allDeals = new ArrayList<TcmAcctLog>();
	private List<TcmAcctLog> inDeals = new ArrayList<TcmAcctLog>();
	private List<TcmAcctLog> outDeals = new ArrayList<TcmAcctLog>();

	private RadioButton leftButton;
	private RadioButton rightButton;
	private RadioButton middleButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		setContentView(R.layout.activity_my_deal_detail);
		dealsView = (ListView) findViewById(R.id.tableContent);

		leftButton = (RadioButton) findViewById(R.id.leftBtn);
		middleButton = (RadioButton) findViewById(R.id.middleBtn);
		rightButton = (RadioButton) findViewById(R.id.rightBtn);
		ImageView goBackView = (ImageView) findViewById(R.id.go_back);

		// The request completes asynchronously. The listeners below are attached before it
		// returns, so a filter click can arrive while the lists are still empty.
		UserinfoService.getDealInfo(new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				if (responseObject.isSuccess()) {
					List<TcmAcctLog> deals = responseObject
							.getArrayData(TcmAcctLog.class);

					// Deals whose type name is "支出" go to the outgoing list and every other
					// deal goes to the incoming list.
					for (TcmAcctLog deal : deals) {
						if ("支出".equals(deal.getTypeName()))
							outDeals.add(deal);
						else
							inDeals.add(deal);
					}
					allDeals.addAll(outDeals);
					allDeals.addAll(inDeals);

					DealDetailAdapter dealsAdapter = new DealDetailAdapter(
							MyDealDetailActivity.this, allDeals);
					dealsView.setAdapter(dealsAdapter);

					// setChecked does not fire the OnClickListener. That is why the combined
					// adapter is set directly above, and why no event142 is recorded for this
					// initial selection.
					leftButton.setChecked(true);
				} else {
					// A failure without a message stays silent and the lists stay empty.
					if (responseObject.getMessage() != null)
						Toast.makeText(getApplicationContext(),
								responseObject.getMessage(), Toast.LENGTH_SHORT)
								.show();
				}
			}
		});
		
		leftButton.setOnClickListener(onClickListener);
		rightButton.setOnClickListener(onClickListener);
		middleButton.setOnClickListener(onClickListener);
		goBackView.setOnClickListener(onClickListener);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().onActivityDestroy(this);
		super.onDestroy();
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
	
	/**
	 * Right shows incoming, left shows all and middle shows outgoing. Each click wraps the
	 * existing shared list in a new adapter instead of changing any data.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rightBtn: {
					DealDetailAdapter inDealsAdapter = new DealDetailAdapter(
							MyDealDetailActivity.this, inDeals);
					dealsView.setAdapter(inDealsAdapter);
					MobclickAgent.onEvent(MyApplication.getInstance(), "event144");
					break;
				}
				case R.id.leftBtn: {
					DealDetailAdapter allDealsAdapter = new DealDetailAdapter(
							MyDealDetailActivity.this, allDeals);
					dealsView.setAdapter(allDealsAdapter);
					MobclickAgent.onEvent(MyApplication.getInstance(), "event142");
					break;
				}
				case R.id.middleBtn:{
					DealDetailAdapter outDealsAdapter = new DealDetailAdapter(
							MyDealDetailActivity.this, outDeals);
					dealsView.setAdapter(outDealsAdapter);	
					MobclickAgent.onEvent(MyApplication.getInstance(), "event143");
					break;
				}
				case R.id.go_back:
					finish();
					break;
			}
		}
	};

	/**
	 * Holds the caller's list by reference and never modifies it. getCount follows the list's
	 * size, so an empty list gives an empty ListView.
	 */
	class DealDetailAdapter extends BaseAdapter {
		private List<TcmAcctLog> deals;
		private Context context = null;

		public DealDetailAdapter(Context context, List<TcmAcctLog> deals) {
			this.context = context;
			this.deals = deals;
		}

		@Override
		public int getCount() {
			return deals.size();
		}

		@Override
		public TcmAcctLog getItem(int position) {
			return deals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TcmAcctLog deal = deals.get(position);
			// A new row is inflated on every call and convertView is ignored. As a result, the
			// odd-row background set below never carries over into an even row.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_my_deals_detail, null);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

			TextView dealCodeView = (TextView) view.findViewById(R.id.dealCode);
			TextView optDateView = (TextView) view.findViewById(R.id.optDate);
			TextView dealStatusView = (TextView) view
					.findViewById(R.id.dealStatus);
			TextView dealTypeView = (TextView) view.findViewById(R.id.dealType);
			TextView amountView = (TextView) view.findViewById(R.id.amount);

			String colorStr = "";
			// The colour is chosen from getTypeName, as the in/out split in onCreate is.
			// Outgoing rows are red and all others are green.
			if ("支出".equals(deal.getTypeName()))
				colorStr = "#ed5564";
			else
				colorStr = "#61d6c4";

			dealCodeView.setText(deal.getAcctCode());

			// Times print as year.month.day followed by a 24-hour hour:minute.
			optDateView.setText(sdf.format(deal.getOptDate()));

			dealStatusView.setText(deal.getStatusName());

			dealTypeView.setText(Html.fromHtml("<font color=\"" + colorStr
					+ "\">" + deal.getTypeName() + "</font>"));

			// setScale(2, 4) uses rounding mode 4, BigDecimal.ROUND_HALF_UP: 12.345 becomes
			// "12.35" and 3 becomes "3.00". BigDecimal.valueOf works from the double's shortest
			// decimal string, so 12.345 is rounded as written rather than as its binary value.
			amountView
					.setText(BigDecimal.valueOf(deal.getAmount().doubleValue())
							.setScale(2, 4).toString());

			// Odd positions (1, 3, 5…) get a light stripe; even positions keep the layout's own
			// background.
			if (position % 2 != 0)
				view.setBackgroundColor(Color.parseColor("#f9faf9"));

			return view;
		}

	}
}
