package com.valvalio.tcm.hffw.android.common.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter for paged lists. It keeps the caller's list by reference, so the list returned
 * by getDataList() is the one the caller passed in and changes to it show in the list once
 * notifyDataSetChanged() runs. Pages are appended with loadList; a page shorter than the page
 * size means that everything has been loaded.
 */
public class DWAdapter<T> extends ArrayAdapter<T> {

    private List<T> dataList;
    /** Set once a page smaller than the page size arrives; cleared by removeAll. */
    private boolean loadAllDatas = false;

    public DWAdapter(Context context, int resource, List<T> objects) {
        // The same list is given to ArrayAdapter and kept in dataList, so changes made through
        // either show in the other.
        super(context, resource, objects);
        this.dataList = objects;
    }

    /** The live list behind this adapter (the one given to the constructor). */
    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Appends one page of data. Fewer than pageSize items (or none) marks the list as fully
     * loaded.
     */
    public void loadList(int pageSize, List<T> page) {
        int size = page == null ? 0 : page.size();
        if (size > 0) {
            dataList.addAll(page);
        }
        // A full page leaves paging open, so when the last page holds exactly pageSize items, one
        // more (empty) load is needed to mark the end. With pageSize 0 or less the end is never
        // marked.
        if (size < pageSize) {
            loadAllDatas = true;
        }
        notifyDataSetChanged();
    }

    /** Whether the last page loaded was shorter than the page size. */
    public boolean hasLoadAllDatas() {
        return loadAllDatas;
    }

    /** Empties the list and starts paging over. */
    public void removeAll() {
        dataList.clear();
        loadAllDatas = false;
        notifyDataSetChanged();
    }
}
