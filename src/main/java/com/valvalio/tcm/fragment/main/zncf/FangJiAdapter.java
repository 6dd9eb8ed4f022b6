/*
 * Shows a list of prescriptions and turns a tap on one into a selection of its herbs. Each row
 * shows a 1-based label, the name, an optional creation date and a nested grid of herbs with dose
 * and unit. A tap on the row, or a finger lifted on the grid, passes the prescription to
 * SelectedController.selectFangji. A background task then looks up each herb in the local Yaopin
 * table by hid, copies the dose into it and hands it to selectYaopin. Once every herb is
 * processed, notifyYaopinChanged is called and the wait dialog closes.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.entity.vo.HerbInfo;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FangJiAdapter extends BaseAdapter {
	/**
	 * Only the pattern letters are replaced; the prefix and the parentheses are printed around the
	 * year-month-day as literal text.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("(成方日期yyyy-MM-dd)");
	/**
	 * The adapter keeps its own list. setData clears it and copies the caller's element references
	 * in, so later changes to the caller's list do not reach the adapter.
	 */
	final List<PrescriptionInfo> piss = new ArrayList<PrescriptionInfo>();

	private final Context mContext;
	private final boolean isShowCfrq;
	private final SelectedController selectedController;

	/**
	 * The prescription is read from tag_first, which getView sets again on every bind because rows
	 * are recycled.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final PrescriptionInfo cp = (PrescriptionInfo) v
					.getTag(R.id.tag_first);
			addFj(cp);
		}
	};
	/**
	 * Returns true so the touch is consumed here and the grid cannot scroll or select cells; only
	 * the ACTION_UP that ends a tap selects the prescription.
	 */
	private View.OnTouchListener ongridTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the lift that ends a gesture selects the prescription, so a single tap triggers
			// addFj once and not once for each move event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				final PrescriptionInfo cp = (PrescriptionInfo) v
						.getTag(R.id.tag_first);
				addFj(cp);
			}
			return true;
		}
	};

	public FangJiAdapter(Context mContext, boolean isShowCfrq,
			SelectedController selectedController) {
		this.mContext = mContext;
		this.isShowCfrq = isShowCfrq;
		this.selectedController = selectedController;
	}

	/**
	 * A null list leaves the adapter empty, and notifyDataSetChanged makes the list redraw.
	 */
	void setData(List<PrescriptionInfo> pis) {
		piss.clear();
		if (pis != null) {
			piss.addAll(pis);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return piss.size();
	}

	@Override
	public Object getItem(int position) {
		return piss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_fj_cankao, null);
			// The holder is stored as the plain tag, and the prescription goes under tag_first, so
			// the two tags do not overwrite each other.
			convertView.setTag(new FjViewHolder(convertView));
		}

		FjViewHolder holder = (FjViewHolder) convertView.getTag();
		PrescriptionInfo pis = piss.get(position);

		// The label counts from 1, so position 0 is shown as prescription 1.
		holder.fjBh.setText(String.format("方剂%d :", position + 1));
		holder.fjName.setText(pis.getPrescriptionName());
		// The cast holds because FjViewHolder installs a YwAdapter on the grid once, when the row
		// is created.
		YwAdapter ywAdapter = (YwAdapter) holder.gridYaowei.getAdapter();
		ywAdapter.setData(pis.getHerbInfos());

		if (pis.getCreateTime() != null) {
			holder.fjDate.setText(dateFormat.format(pis.getCreateTime()));
		}

		/**
		 * 使GridView的内容充分显示
		 */
		int w = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
		int h = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
		// Measuring with AT_MOST 10000 lets the grid report the height of all its rows. That
		// height becomes the fixed layout height, so every herb is visible inside the list row and
		// the grid never needs to scroll.
		holder.gridYaowei.measure(w, h);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridYaowei
				.getLayoutParams();
		// A freshly inflated row may have no layout params yet, so new ones are built with the
		// same width and height.
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					holder.gridYaowei.getMeasuredHeight());
		} else {
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = holder.gridYaowei.getMeasuredHeight();
		}
		holder.gridYaowei.setLayoutParams(params);

		// The row and the grid both carry the prescription so that both listeners can find it.
		convertView.setTag(R.id.tag_first, pis);
		convertView.setOnClickListener(onItemClickListener);

		holder.gridYaowei.setTag(R.id.tag_first, pis);
		holder.gridYaowei.setOnTouchListener(ongridTouchListener);
		return convertView;
	}

	/**
	 * The prescription is selected first. Its herbs are looked up only when the herb list is not
	 * null, and the analytics event is logged in either case.
	 */
	private void addFj(PrescriptionInfo pi) {
		selectedController.selectFangji(pi);
		final List<HerbInfo> his = pi.getHerbInfos();
		if (his != null) {
			// The dialog is shown before the task starts and cancelled in onPostExecute, which
			// runs on the UI thread after the loop.
			final Dialog wait = DialogUtil.createWaitDialog(mContext);
			wait.show();

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Each herb is matched by hid with a single-row ActiveAndroid query. Herbs
					// that have no local Yaopin row are skipped.
					for (HerbInfo hi : his) {
						// -- 查询本地数据库
						Yaopin yp = new Select().from(Yaopin.class)
								.where("hid=?", hi.getHid()).executeSingle();
						if (yp != null) {
							// The prescribed count overwrites the amount on the local row before
							// the row is handed to the controller.
							yp.setYl(hi.getCount());
							selectedController.selectYaopin(yp, false);
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// A single change notification covers all the herbs added in the loop.
					selectedController.notifyYaopinChanged();
					wait.cancel();
				}
			}.execute();
		}
		MobclickAgent.onEvent(MyApplication.getInstance(), "event176");
	}

	/**
	 * The holder caches the row's views. The date view is hidden once, at creation, when
	 * isShowCfrq is false.
	 */
	private class FjViewHolder {
		final TextView fjBh;
		final TextView fjName;
		final TextView fjDate;
		final GridView gridYaowei;

		FjViewHolder(View v) {
			fjBh = (TextView) v.findViewById(R.id.txt_fangji_bh);
			fjName = (TextView) v.findViewById(R.id.txt_fangji_name);
			fjDate = (TextView) v.findViewById(R.id.txt_fangji_create_date);

			if (!isShowCfrq) {
				fjDate.setVisibility(View.GONE);
			}

			gridYaowei = (GridView) v.findViewById(R.id.grid_yw);
			gridYaowei.setSelector(new ColorDrawable(
					android.R.color.transparent));
			// The grid itself does not take clicks; the touch listener set in getView handles them
			// instead.
			gridYaowei.setClickable(false);
			gridYaowei.setAdapter(new YwAdapter());
		}
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * Fills the herb grid inside one row. Its data is replaced in full by each call to setData
	 * from FangJiAdapter.getView.
	 */
	public class YwAdapter extends BaseAdapter {
		private final List<HerbInfo> his = new ArrayList<HerbInfo>();

		void setData(List<HerbInfo> herbInfos) {
			his.clear();
			if (herbInfos != null) {
				his.addAll(herbInfos);
			}
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return his.size();
		}

		@Override
		public Object getItem(int position) {
			return his.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is, because the root of item_fj_yw is a TextView.
			TextView tv = (TextView) convertView;
			if (convertView == null) {
				tv = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.item_fj_yw, null);
				// The text colour is set only when the view is created, and recycled views keep
				// it.
				tv.setTextColor(getResources().getColor(R.color.gray));
			}

			HerbInfo hi = his.get(position);
			// The cell shows the name, a space, the count and the unit; for example, name "A",
			// count 10 and unit "g" give "A 10g". String.valueOf turns a null name into "null".
			tv.setText(new StringBuilder(String.valueOf(hi.getHerbalName())).append(" ")
					.append(hi.getCount()).append(hi.getUnit()).toString());
			return tv;
		}
	}
}
