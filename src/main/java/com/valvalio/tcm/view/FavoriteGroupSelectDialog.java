/*
 * Shows a dialog listing the patient groups fetched through PatientMgrModel, one row per group
 * with its name, its patient count and an icon for its consult permission, and reports the group
 * the user taps. onCreate binds the views, attaches the adapter and starts loadGroups; a
 * successful response replaces the groups list and refreshes the adapter. The adapter and the item
 * click listener both read the shared groups field, which stays null until a load succeeds, and
 * both treat null as an empty list. A tap passes the group to the registered listener, if any, and
 * then dismisses the dialog.
 */
package com.valvalio.tcm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmDocPatientGroup;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.PatientMgrModel;

import java.util.List;

/**
 * 患者分组选择对话框
 */
public class FavoriteGroupSelectDialog extends Dialog {
	/** 上下文 */
	private Context context;
	/** 对话框标题 */
	private String title;
	/** 标题控件 */
	private TextView titleView;
	/** 分组列表 */
	private ListView groupListView;
	/** 带分组图标的分组列表适配器 */
	private BaseAdapter groupAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// While groups is null, getCount returns 0, so the list never asks for a row in that
			// state and the null return below is not reached.
			if (groups != null) {
				if (view == null) {
					// A row is inflated only when the list has no recycled view to reuse, and its
					// ViewHolder is stored as the tag so later calls skip the findViewById
					// lookups.
					view = View.inflate(context, R.layout.item_patient_group_for_select, null);
					view.setTag(new ViewHolder(view));
				}

				ViewHolder vh = (ViewHolder) view.getTag();
				TcmDocPatientGroup g = (TcmDocPatientGroup) getItem(position);
				// Example: a group named A with a null patient count is shown as A（0）, with
				// full-width parentheses.
				vh.nameView.setText(g.getGroupName() + "（" + (g.getPatientCount() == null ? "0" : g.getPatientCount()) + "）");
				vh.pmsView.setVisibility(View.VISIBLE);
				// A missing consult permission is treated as 0, like a missing patient count.
				if (g.getConsultPms() == null || g.getConsultPms().intValue() == 0) {
					vh.pmsView.setImageResource(R.drawable.icon_stop);
				} else {
					vh.pmsView.setImageResource(R.drawable.icon_chat);
				}
				return view;
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return groups == null ? null : groups.get(position);
		}

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

		class ViewHolder {
			TextView nameView;
			ImageView pmsView;

			ViewHolder(View v) {
				nameView = (TextView) v.findViewById(R.id.group_name);
				pmsView = (ImageView) v.findViewById(R.id.group_pms);
			}
		}

	};
	/** 分组列表 */
	private List<TcmDocPatientGroup> groups;
	/** 分组选择监听器 */
	private OnGroupSelectListener onGroupSelectListener;

	/**
	 * 实例化一个带图标分组选择对话框
	 * 
	 * @param context
	 *            对话框依赖的上下文
	 * @param title
	 *            对话框标题
	 */
	public FavoriteGroupSelectDialog(Context context, String title) {
		super(context, R.style.Dialog_Translucent_NoTitle);
		this.title = title;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_patient_manage_favorite_groups);

		groupListView = (ListView) findViewById(R.id.group_list);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		groupListView.setAdapter(groupAdapter);

		// Until this load succeeds groups stays null, and the click handler below ignores taps in
		// that state.
		loadGroups();

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (groups != null) {
					TcmDocPatientGroup g = groups.get(position);

					if (onGroupSelectListener != null) {
						onGroupSelectListener.onGroupSelect(g);
					}

					dismiss();
				}
			}

		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * 内部加载分组数据
	 */
	private void loadGroups() {
		DialogUtil.replaceWithProgress(groupListView);

		PatientMgrModel.getPatientGroups(new OnResponseListener() {

			@Override
			public void onResponse(ResponseObject responseObject) {
				DialogUtil.hideProgress(groupListView);
				if (responseObject.isSuccess()) {
					// A successful response replaces the list as a whole; on failure groups keeps
					// its previous value and only the message is toasted.
					groups = responseObject.getArrayData(TcmDocPatientGroup.class);
					groupAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.shortToast(MyApplication.getInstance(), responseObject.getMessage());
				}
			}
		});
	}

	public String getTitle() {
		return title;
	}

	/**
	 * titleView is assigned in onCreate, so this must be called after the dialog has been created.
	 */
	public void setTitle(String title) {
		this.title = title;
		titleView.setText(title);
	}

	public OnGroupSelectListener getOnGroupSelectListener() {
		return onGroupSelectListener;
	}

	public void setOnGroupSelectListener(OnGroupSelectListener onGroupSelectListener) {
		this.onGroupSelectListener = onGroupSelectListener;
	}

	/**
	 * 分组选择回调接口
	 */
	public interface OnGroupSelectListener {
		/**
		 * 分组选择后回调此接口
		 * 
		 * @param group
		 *            选择的分组对象
		 * 
		 */
		void onGroupSelect(TcmDocPatientGroup group);

	}

}
