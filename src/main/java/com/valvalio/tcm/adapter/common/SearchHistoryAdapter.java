/*
 * Lists search history entries of one search type, limited to the cached doctor when one is logged
 * in, and stores them through finalDb. filterBy rebuilds datas from the database, newest first. It
 * puts a sentinel entry with no text at index 0 that renders as the clear-all row, and the typed
 * filter at index 1 as an unsaved suggestion. saveHistory records a finished search and refreshes
 * the time of an existing identical entry instead of adding a second one. The clear row's listener
 * asks for confirmation before deleting every matching entry.
 */
package com.valvalio.tcm.adapter.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.SearchHistory;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	
	private List<SearchHistory> datas = new ArrayList<SearchHistory>();
	private Context context;
	private String searchType;
	/**
	 * Its search text is null, which getView uses to draw this entry as the clear-all row.
	 */
	private SearchHistory clearSb = new SearchHistory();
	
	public SearchHistoryAdapter(Context c, String searchType) {
		this.context = c;
		this.searchType = searchType;
	}
	
	public void filterBy(String filter) {
		// Clears first, so every call fully replaces the rows.
		datas.clear();
		String where = "searchType='" + searchType + "'";
		if (filter != null)
			where += " AND searchText like ? AND searchText<>?";
		if (UserCache.me != null)
			where += " AND userId='" + UserCache.me.getDoctorId() + "'";
		List<SearchHistory> filteredDatas = null;
		if (filter != null)
			filteredDatas = MyApplication.finalDb.findAllByWhere(SearchHistory.class, where, "searchTime DESC", new String[] { "%" + filter + "%", filter });
		else
			filteredDatas = MyApplication.finalDb.findAllByWhere(SearchHistory.class, where, "searchTime DESC");
		
		if (filteredDatas != null)
			datas.addAll(filteredDatas);
		// The clear row is always first, even when no history exists.
		datas.add(0, clearSb);
		// For an empty filter the query still runs with "%%" but no suggestion row is added; this
		// entry is only shown, never saved.
		if (!TextUtils.isEmpty(filter)) {
			SearchHistory sh = new SearchHistory();
			sh.setSearchText(filter);
			sh.setSearchTime(new Date());
			sh.setSearchType(searchType);
			if (UserCache.me != null)
				sh.setUserId(UserCache.me.getDoctorId());
			datas.add(1, sh);
		}
		notifyDataSetChanged();
	}
	
	public void saveHistory(String text) {
		if (TextUtils.isEmpty(text))
			return;
		String where = "searchType='" + searchType + "'";
		where += " AND searchText=?";
		if (UserCache.me != null)
			where += " AND userId='" + UserCache.me.getDoctorId() + "'"; 
		// Looks for an entry with exactly this text in the same type and user scope.
		List<SearchHistory> existsDatas = MyApplication.finalDb.findAllByWhere(SearchHistory.class, where, new String[] { text });
		if (existsDatas != null && !existsDatas.isEmpty()) {
			SearchHistory sh = existsDatas.get(0);
			sh.setSearchTime(new Date());
			// The update uses the same type and user scope as the lookup.
			MyApplication.finalDb.update(sh, where, new Object[] { text });
		} else {
			SearchHistory sh = new SearchHistory();
			sh.setSearchText(text);
			sh.setSearchTime(new Date());
			sh.setSearchType(searchType);
			if (UserCache.me != null)
				sh.setUserId(UserCache.me.getDoctorId());
			MyApplication.finalDb.save(sh);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_history, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		SearchHistory sh = (SearchHistory) getItem(position);
		// Only the sentinel has null text, so only it shows the clear view.
		if (sh.getSearchText() == null) {
			vh.clearView.setVisibility(View.VISIBLE);
			vh.searchTextView.setVisibility(View.GONE);
		} else {
			vh.clearView.setVisibility(View.GONE);
			vh.searchTextView.setVisibility(View.VISIBLE);
			vh.searchText.setText(sh.getSearchText());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View.OnClickListener clearListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DialogUtil.confirmDialog(context, "确认", "确定要清除所有搜索历史记录？", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String where = "searchType='" + searchType + "'";
					if (UserCache.me != null)
						where += " AND userId='" + UserCache.me.getDoctorId() + "'";
					MyApplication.finalDb.deleteByWhere(SearchHistory.class, where);
					// Afterwards datas is empty, so even the clear row disappears until the next
					// filterBy.
					datas.clear(); 
					notifyDataSetChanged();
				}
			}, null);
		}
	};
	
	private class ViewHolder {
		private View searchTextView;
		private View clearView;
		private TextView searchText;
		
		ViewHolder(View v) {
			searchTextView = v.findViewById(R.id.search_text_view);
			clearView = v.findViewById(R.id.clear_view);
			searchText = (TextView) v.findViewById(R.id.search_text);
			// Every row gets the clear listener, but the clear view is visible only on the
			// sentinel row.
			clearView.setOnClickListener(clearListener);
		}
	}

}
