package com.valvalio.tcm.common.statistics;

import android.app.Fragment;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's statistic-tracked screens. MyApplication turns Umeng's automatic activity
 * tracking off, so each fragment reports itself as a page: it starts in onResume and ends in
 * onPause, named by the fragment's class name as MyApplication.onActivityResume names activities.
 */
public class StatisticableFragment extends Fragment {

    /**
     * The host the fragment is attached to. Set in onAttach and kept until onDetach, so subclasses
     * may still use it in onDestroy before calling super.onDestroy().
     */
    protected Context mContext;

    public StatisticableFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume. Together with onPause, this brackets the time the fragment is
        // visible.
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        // The page is ended before super.onPause, so each start gets its matching end.
        MobclickAgent.onPageEnd(getPageName());
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null once detached. Subclasses must not use it after this point.
        mContext = null;
    }

    /** The page name sent to the statistics: the fragment's class name. */
    private String getPageName() {
        // Each subclass is reported as its own page. Renaming the class changes the reported name.
        return getClass().getName();
    }
}
