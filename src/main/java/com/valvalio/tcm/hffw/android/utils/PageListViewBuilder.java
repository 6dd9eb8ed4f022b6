/*
 * Wires a ListView to page-by-page loading. Each page is requested from a DataLoader with a
 * DataStore callback, and that callback hands the rows to the adapter. A footer view stays
 * attached until the adapter reports that all data is loaded. Loading starts from refresh, which
 * clears the adapter and asks for page 1, or from the scroll listener when scrolling ends near the
 * bottom. DataLoader's isLoading flag, set in load and cleared in afterLoad, stops a second
 * request from starting while one is running.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.tcm.hffw.android.common.ui.DWAdapter;
import com.valvalio.tcm.hffw.android.common.ui.FooterView;

import java.util.List;

public class PageListViewBuilder {
	public static final int PAGE_SIZE = 20;
	
	/** 构建一个控制ListView,并立即刷新 */
	public static <T> PageListViewController<T> buildAndRefresh(ListView listView,final DWAdapter<T> adapter,final DataLoader<T> loader){
		PageListViewController<T> pc=build(listView, adapter, loader);
		pc.refresh();
		return pc;
	}

	/** 构建一个控制ListView */
	public static <T> PageListViewController<T> build(final ListView listView,final DWAdapter<T> adapter,final DataLoader<T> loader){
		listView.setAdapter(adapter);
		final LinearLayout loadFooter=new FooterView(listView.getContext());
		// Added before any data arrives so it shows while the first page loads; it is removed once
		// all data is in.
		listView.addFooterView(loadFooter);
		
		final DataLoader.DataStore<T> actionListener=new DataLoader.DataStore<T>() {
			@Override
			public void addPageData(List<T> pageDatas) {
				adapter.loadList(PAGE_SIZE, pageDatas);
				if(adapter.hasLoadAllDatas()){
					listView.removeFooterView(loadFooter);
				}
				loader.afterLoad(pageDatas, adapter);
			}
		};

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Asks for the next page only on a scroll state change, when the last visible
				// position reaches the final adapter row, no load is running and more data
				// remains.
				if (!loader.isLoading && lastItem >= adapter.getCount() - 1 && !adapter.hasLoadAllDatas()) {
					try {
						// The page number comes from the rows already held: with 40 rows and
						// PAGE_SIZE 20, this asks for page 3.
						loader.load(adapter.getCount()/PAGE_SIZE+1, actionListener);
					} catch (Exception e) {
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// ListView positions count the footer, so this is the position of the lowest
				// visible row, footer included.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setAdapter(adapter);
		return new PageListViewController<T>(listView, adapter, loader, loadFooter);
	}
	
	public static class PageListViewController <T>{
		ListView listView;
		DWAdapter<T> adapter;
		DataLoader<T> loader;
		LinearLayout loadFooter;
		
		private PageListViewController(ListView listView,
				DWAdapter<T> adapter, DataLoader<T> loader,
				LinearLayout loadFooter) {
			super();
			this.listView = listView;
			this.adapter = adapter;
			this.loader = loader;
			this.loadFooter = loadFooter;
		}

		/** 刷新列表 */
		public void refresh(){
			adapter.removeAll();
			// A finished full load removes the footer, so refresh puts it back before loading page
			// 1.
			if(listView.getFooterViewsCount()==0) listView.addFooterView(loadFooter);
			try {
				loader.load(1, new DataLoader.DataStore<T>(){
					@Override
					public void addPageData(List<T> pageDatas) {
						adapter.loadList(PAGE_SIZE, pageDatas);
						if(adapter.hasLoadAllDatas()){
							listView.removeFooterView(loadFooter);
						}
						loader.afterLoad(pageDatas, adapter);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 数据加载 */
	public static class DataLoader<T>{
		private boolean  isLoading=false;
		/** 完成加载流程框架 */
		public void load(int page,DataStore<T> dataStore) throws Exception{
			isLoading=true;
		}
		
		/** 完成数据加入后的流程框架 */
		public void afterLoad(List<T> pageDatas,DWAdapter<T> adapter){
			isLoading=false;
		}

		/** 查询加载状态 */
		public boolean isLoading() {
			return isLoading;
		}

		/** 数据存储 */
		public interface DataStore<T>{
			public void addPageData(List<T> pageDatas);
		}
	}
}
