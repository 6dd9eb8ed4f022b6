/*
 * Shows a two-level picker of classic prescriptions read from the local database. The left list
 * holds the top-level entries (parentId 0). Tapping one of them highlights it through selectedZf
 * and loads its child prescriptions into the right list, where each row shows its herbs in a grid.
 * Tapping a child row, or its herb grid, runs addFj. addFj passes the prescription to
 * SelectedController at once, then loads its herbs on a background task behind a wait dialog. When
 * that task ends, it calls notifyYaopinChanged.
 */
package com.valvalio.tcm.fragment.main.zncf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.ClassicPresYaowei;
import com.valvalio.tcm.cache.ClassicPrescription;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.entity.vo.HerbInfo;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典名方
 */
public class FangJiJingDianController {
	private final View contentView;
	private final Context mContext;
	private final SelectedController selectedController;
	private ListView zfList, fjList;
	/**
	 * Queried once, on the constructing thread, while the field initializers run; later database
	 * changes do not show in the left list.
	 */
	private final List<ClassicPrescription> zfDatas = new Select().from(ClassicPrescription.class).where("parentId=?", 0L).execute();
	/**
	 * Adapter for the left list. The row whose prescription id equals selectedZf is drawn orange
	 * with a visible underline, and all other rows are black.
	 */
	private BaseAdapter ZfAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return zfDatas.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return zfDatas.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_yw_child, null);
				convertView.setTag(new TypeViewHolder(convertView));
			}
			TypeViewHolder holder = (TypeViewHolder) convertView.getTag();
			ClassicPrescription cp = zfDatas.get(position);

			holder.name.setText(cp.getPrescriptionName());
			// selectedZf is null until the first tap, so no row is highlighted at first. equals
			// compares the Long values rather than the boxed references.
			if (selectedZf != null && selectedZf.equals(cp.getPrescriptionId())) {
				holder.underLine.setVisibility(View.VISIBLE);
				holder.name.setTextColor(getResources().getColor(R.color.orange));
			} else {
				holder.underLine.setVisibility(View.INVISIBLE);
				holder.name.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	};
	private FangJiAdapter fjAdapter;
	/**
	 * Id of the top-level entry last tapped in the left list, set in onItemClick.
	 */
	private Long selectedZf;
	/**
	 * One listener is shared by all child rows; each row carries its own ClassicPrescription under
	 * tag_first, rebound in FangJiAdapter.getView.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClassicPrescription cp = (ClassicPrescription) v.getTag(R.id.tag_first);
			addFj(cp);
		}
	};
	/**
	 * Returning true consumes every touch on the herb grid, so the grid never handles its own
	 * clicks or scrolling.
	 */
	private View.OnTouchListener ongridTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// only a finished touch adds the prescription, not every motion event
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ClassicPrescription cp = (ClassicPrescription) v.getTag(R.id.tag_first);
				addFj(cp);
			}
			return true;
		}
	};

	/**
	 * The field initializers have already filled zfDatas and created ZfAdapter before this body
	 * runs, so initViews can attach the adapter.
	 */
	public FangJiJingDianController(Context mContext, SelectedController selectedController) {
		this.mContext = mContext;
		this.selectedController = selectedController;
		contentView = View.inflate(mContext, R.layout.tab_fj_jingdian, null);
		initViews();
	}

	public View getView() {
		return this.contentView;
	}

	private void initViews() {
		zfList = (ListView) contentView.findViewById(R.id.list_zf);
		zfList.setSelector(new ColorDrawable(android.R.color.transparent));
		zfList.setAdapter(ZfAdapter);
		// notifyDataSetChanged redraws the highlight. The child query then runs on the UI thread
		// and replaces the right list's contents.
		zfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassicPrescription cp = (ClassicPrescription) ZfAdapter.getItem(position);
				selectedZf = cp.getPrescriptionId();
				ZfAdapter.notifyDataSetChanged();

				List<ClassicPrescription> childCps = new Select().from(ClassicPrescription.class).where("parentId=?", cp.getPrescriptionId()).execute();
				fjAdapter.setData(childCps);
				MobclickAgent.onEvent(MyApplication.getInstance(), "event177");
			}
		});
		fjList = (ListView) contentView.findViewById(R.id.list_fj);
		// fjAdapter is only created here; the left-list click handler relies on it already
		// existing.
		fjAdapter = new FangJiAdapter();
		fjList.setSelector(new ColorDrawable(android.R.color.transparent));
		fjList.setAdapter(fjAdapter);
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * selectFangji is called synchronously, before any herb is loaded. Each herb is then passed to
	 * selectYaopin with false, from the background thread, and a single notifyYaopinChanged
	 * follows on the UI thread. Herb ids with no matching Yaopin row are skipped.
	 */
	private void addFj(final ClassicPrescription cp) {
		final PrescriptionInfo pi = new PrescriptionInfo();
		pi.setPrescriptionId(cp.getPrescriptionId().toString());
		pi.setPrescriptionName(cp.getPrescriptionName());
		selectedController.selectFangji(pi);

		final Dialog wait = DialogUtil.createWaitDialog(mContext);
		wait.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				List<ClassicPresYaowei> cpys = new Select().from(ClassicPresYaowei.class).where("prescriptionId=?", cp.getPrescriptionId()).execute();
				if (cpys != null) {
					List<HerbInfo> herbs = new ArrayList<HerbInfo>();
					for (ClassicPresYaowei cpy : cpys) {
						Yaopin yp = new Select().from(Yaopin.class).where("hid=?", cpy.getHerbalId()).executeSingle();
						if (yp != null) {
							HerbInfo hi = new HerbInfo();
							hi.setCount(yp.getYl());
							hi.setHerbalName(yp.getName());
							hi.setHid(yp.getHid());
							hi.setPrescriptionId(pi.getPrescriptionId());
							hi.setUnit(yp.getDw());
							herbs.add(hi);

							yp.setYl(cpy.getCount());
							selectedController.selectYaopin(yp, false);
						}
					}
					pi.setHerbInfos(herbs);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				selectedController.notifyYaopinChanged();
				wait.cancel();
			}
		}.execute();
		// Logged as soon as the task is started, without waiting for it to finish.
		MobclickAgent.onEvent(MyApplication.getInstance(), "event176");
	}

	/**
	 * 方剂Adapter
	 */
	class FangJiAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by setData; a null list leaves it empty.
		 */
		final List<ClassicPrescription> piss = new ArrayList<>();

		void setData(List<ClassicPrescription> pis) {
			piss.clear();
			if (pis != null) {
				piss.addAll(pis);
			}
			this.notifyDataSetChanged();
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
				convertView = View.inflate(mContext, R.layout.item_fj_jingdian, null);
				convertView.setTag(new FjViewHolder(convertView));
			}
			FjViewHolder holder = (FjViewHolder) convertView.getTag();
			ClassicPrescription cp = piss.get(position);

			// Rows are numbered from 1, e.g. position 0 shows "方剂1 :".
			holder.fjBh.setText(String.format("方剂%d :", position + 1));
			holder.fjName.setText(cp.getPrescriptionName());
			YwAdapter ywAdapter = (YwAdapter) holder.gridYaowei.getAdapter();
			// One database query per bind, run on the UI thread.
			List<ClassicPresYaowei> cpys = new Select().from(ClassicPresYaowei.class).where("prescriptionId=?", cp.getPrescriptionId()).execute();
			ywAdapter.setData(cpys);
			// Measuring with an AT_MOST bound of 10000 lets the grid report the height of its
			// contents. That height is then fixed in its layout params, so the grid is sized to
			// its contents instead of being cut to a fixed height.
			int width = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
			int height = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
			holder.gridYaowei.measure(width, height);
			// The cast assumes the grid's parent is a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridYaowei.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, holder.gridYaowei.getMeasuredHeight());
			} else {
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				params.height = holder.gridYaowei.getMeasuredHeight();
			}
			holder.gridYaowei.setLayoutParams(params);
			// The tags are reset on every bind because rows are recycled and may have shown
			// another prescription.
			convertView.setTag(R.id.tag_first, cp);
			convertView.setOnClickListener(onItemClickListener);
			holder.gridYaowei.setTag(R.id.tag_first, cp);
			holder.gridYaowei.setOnTouchListener(ongridTouchListener);
			return convertView;
		}
	}

	/**
	 * Each holder creates one YwAdapter for its grid, and getView reuses it on every later bind.
	 */
	private class FjViewHolder {
		final TextView fjBh, fjName;
		final GridView gridYaowei;

		FjViewHolder(View v) {
			fjBh = (TextView) v.findViewById(R.id.txt_fangji_bh);
			fjName = (TextView) v.findViewById(R.id.txt_fangji_name);
			gridYaowei = (GridView) v.findViewById(R.id.grid_yw);
			gridYaowei.setSelector(new ColorDrawable(android.R.color.transparent));
			gridYaowei.setAdapter(new YwAdapter());
		}
	}

	private class TypeViewHolder {
		final TextView name;
		final View underLine;

		TypeViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.txt_name);
			underLine = v.findViewById(R.id.under_line);
		}
	}

	/**
	 * 用来显示方剂里的药味的adapter
	 */
	class YwAdapter extends BaseAdapter {
		private final List<ClassicPresYaowei> his = new ArrayList<>();

		void setData(List<ClassicPresYaowei> herbInfos) {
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
			// A recycled view is reused as a TextView directly. The gray colour is set only when
			// inflating, and a reused view keeps it.
			TextView tv = (TextView) convertView;
			if (convertView == null) {
				tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_fj_yw, null);
				tv.setTextColor(getResources().getColor(R.color.gray));
			}
			ClassicPresYaowei hi = his.get(position);
			// E.g. name "A", count 10 and unit "g" give "A 10g": a space after the name, but none
			// before the unit.
			tv.setText(hi.getHerbalName() + " " + hi.getCount() + hi.getUnit());
			return tv;
		}
	}
}
