/*
 * Hosts a four-tab promotion screen: a RadioGroup chooses which child fragment fills frameContent.
 * On each resume it takes the user's promotion record from UserCache when its status equals PASS;
 * otherwise it fetches the record, caches it, then applies it. Applying the record sets the first
 * tab's label and whether the statistics tab is visible, and checks the first tab if no tab is
 * checked yet, which triggers the first fragment swap.
 */
package com.valvalio.tcm.fragment.child;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.entity.vo.PopularizeInfo;
import com.valvalio.tcm.fragment.child.popularize.BeSpreaderFragment;
import com.valvalio.tcm.fragment.child.popularize.DataStatisticFragment;
import com.valvalio.tcm.fragment.child.popularize.RecommendFragment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.PopularizeModel;

public class PopularizeFragment extends StatisticableFragment {
	
	/**
	 * These are set in onCreateView; onResume and actionByPopularizeInfo use them later.
	 */
	private View contentView;
	private Dialog waitDialog;
	private RecommendFragment recommendDoctorFragment;
	private RecommendFragment recommendUserFragment;
	private BeSpreaderFragment beSpreaderFragment;
	private DataStatisticFragment dataStatisticFragment;
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	private RadioButton beSpreaderRadio;
	private RadioButton dataStatisticRadio;
	
	/**
	 * Each tab's fragment is created on first selection and reused afterwards. The two recommend
	 * tabs are separate RecommendFragment instances, one for doctors and one for users.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentTransaction transation = fragmentManager.beginTransaction();
			switch (checkedId) {
			case R.id.beSpreader:
				if(beSpreaderFragment==null){
					beSpreaderFragment = new BeSpreaderFragment();
				}
				// commitAllowingStateLoss lets the swap go through even after the activity's state
				// has been saved, instead of throwing.
				transation.replace(R.id.frameContent, beSpreaderFragment).commitAllowingStateLoss();
				break;
			case R.id.recommendDoctor:
				if(recommendDoctorFragment==null){
					recommendDoctorFragment = new RecommendFragment(PopularizeModel.ShareType.doc);
				}
				transation.replace(R.id.frameContent, recommendDoctorFragment).commitAllowingStateLoss();
				break;
			case R.id.recommendPatient:
				if(recommendUserFragment==null){
					recommendUserFragment = new RecommendFragment(PopularizeModel.ShareType.user);
				}
				transation.replace(R.id.frameContent, recommendUserFragment).commitAllowingStateLoss();
				break;
			case R.id.dataStatistic:
				if(dataStatisticFragment==null){
					dataStatisticFragment = new DataStatisticFragment();
				}
				transation.replace(R.id.frameContent, dataStatisticFragment).commitAllowingStateLoss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new wait dialog is created each time the view is created.
		waitDialog = DialogUtil.createWaitDialog(getActivity());
		fragmentManager = getFragmentManager();
		contentView = inflater.inflate(R.layout.fragment_popularize, container, false);
		radioGroup = (RadioGroup) contentView.findViewById(R.id.choices);
		beSpreaderRadio = (RadioButton) contentView.findViewById(R.id.beSpreader);
		dataStatisticRadio = (RadioButton) contentView.findViewById(R.id.dataStatistic);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		return contentView;
	}
	
	@Override
	public void onResume() {
		// The cached record is reused only when its status equals PASS. A missing record or any
		// other status causes a fetch on every resume.
		if(UserCache.getPopularizeInfo() != null && 
				UserCache.getPopularizeInfo().getStatus().intValue() == PopularizeInfo.STATUS.PASS.getStatus() ){
			actionByPopularizeInfo(UserCache.getPopularizeInfo());
		}else{
			waitDialog.show();
			PopularizeModel.getMyPopulazeInfo(new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					// The dialog is hidden before the result is checked. On failure the tabs are
					// not changed, so no tab is checked automatically.
					waitDialog.hide();
					if(responseObject.isSuccess()){
						PopularizeInfo popularizeInfo = responseObject.getData(PopularizeInfo.class);
						// The fetched record is cached and applied in the same step; a null record
						// takes the not-yet-an-ambassador branch.
						UserCache.setPopularizeInfo(popularizeInfo);
						actionByPopularizeInfo(popularizeInfo);
					}else if(responseObject.getMessage()!=null){
						Toast.makeText(MyApplication.getInstance(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		super.onResume();
	}

	/**
	 * A null record sets the label to "become a promotion ambassador" and hides the statistics
	 * tab. Otherwise the label becomes "ambassador activity introduction" and the statistics tab
	 * is shown.
	 */
	private void actionByPopularizeInfo(PopularizeInfo popularizeInfo) {
		if(popularizeInfo==null) {
			beSpreaderRadio.setText("成为推广大使");
			dataStatisticRadio.setVisibility(View.GONE);
		} else {
			beSpreaderRadio.setText("推广大使活动介绍");
			dataStatisticRadio.setVisibility(View.VISIBLE);
			popularizeInfo.getStatus().intValue();
		}
		// -1 means no button is checked. Checking beSpreader fires onCheckedChangeListener, which
		// loads BeSpreaderFragment. Later resumes keep whichever tab the user picked.
		if(radioGroup.getCheckedRadioButtonId()==-1){
			radioGroup.check(R.id.beSpreader);
		}		
	}
}
