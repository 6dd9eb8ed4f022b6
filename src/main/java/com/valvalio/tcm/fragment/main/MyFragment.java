/*
 * Builds the personal centre: a radio-button menu chooses which pane fills the container, and a
 * separate button opens the feedback screen. Checking a menu item replaces the container's
 * fragment with a fresh pane, and the first pane is loaded by checking the info item once the
 * listener is attached.
 */
package com.valvalio.tcm.fragment.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.fragment.child.my.InterestUsersFragment;
import com.valvalio.tcm.fragment.child.my.MyAccountFragment;
import com.valvalio.tcm.fragment.child.my.MyChangePasswdFragment;
import com.valvalio.tcm.fragment.child.my.MyFeedBackActivity;
import com.valvalio.tcm.fragment.child.my.MyInfoFragment;

/**
 * 个人中心：个人信息、我的账户、修改密码、我的粉丝、意见反馈
 */
public class MyFragment extends StatisticableFragment
{
	private RadioGroup menuGroup;

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// A new instance each time: the panes append to their lists when their views are made.
			Fragment fragment = null;
			// An id with no matching case leaves fragment null and the container untouched.
			switch (checkedId)
			{
			case R.id.my_info:
				fragment = new MyInfoFragment();
				break;
			case R.id.my_account:
				fragment = new MyAccountFragment();
				break;
			case R.id.my_change_passwd:
				fragment = new MyChangePasswdFragment();
				break;
			case R.id.my_interest_users:
				fragment = new InterestUsersFragment();
				break;
			default:
				break;
			}
			if (fragment != null)
			{
				getFragmentManager().beginTransaction().replace(R.id.my_container, fragment).commit();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated against the container without attaching, so the fragment manager adds it.
		View rootView = inflater.inflate(R.layout.fragment_my, container, false);
		menuGroup = (RadioGroup) rootView.findViewById(R.id.my_menu);
		menuGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		rootView.findViewById(R.id.my_feed_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getActivity(), MyFeedBackActivity.class));
			}
		});
		// Checked after the listener is set so the listener fires and the info pane loads on first
		// show; checking earlier would leave the container empty.
		menuGroup.check(R.id.my_info);
		return rootView;
	}
}
