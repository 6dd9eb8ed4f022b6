/*
 * Shows the treatment-setting screen as two tabs, cycle and special, and swaps the matching child
 * fragment into one container when the radio group's selection changes. onCreateView only attaches
 * the listener. onResume builds a fresh child for whichever tab is checked and replaces any
 * instance the listener had cached.
 */
package com.valvalio.tcm.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valvalio.tcm.R;
import com.valvalio.tcm.common.statistics.StatisticableFragment;
import com.valvalio.tcm.fragment.child.treatmentsetting.CycleTreatmentFragment;
import com.valvalio.tcm.fragment.child.treatmentsetting.SpecialTreatmentFragment;

public class TreatmentSettingFragment extends StatisticableFragment
{
	private Activity activity;
	private RadioGroup tabGroup;
	private CycleTreatmentFragment ctf;
	private SpecialTreatmentFragment stf;

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (checkedId == R.id.tab_cycle)
			{
				// Created on first selection and reused on later tab switches within the same
				// resume.
				if (ctf == null)
				{
					ctf = new CycleTreatmentFragment();
				}
				getFragmentManager().beginTransaction().replace(R.id.tab_container, ctf).commit();
			}
			else if (checkedId == R.id.tab_special)
			{
				if (stf == null)
				{
					stf = new SpecialTreatmentFragment();
				}
				getFragmentManager().beginTransaction().replace(R.id.tab_container, stf).commit();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity = getActivity();
		// Inflated with a null parent, so layout params on the XML root are not applied.
		View rootView = inflater.inflate(R.layout.fragment_treatment_setting, null);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.tab_group);
		tabGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		return rootView;
	}

	@Override
	public void onResume()
	{
		// If no tab is checked, neither branch runs and the container is left as it was.
		int checkedId = tabGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.tab_cycle)
		{
			// A new instance on every resume overwrites the cached field, so the visible tab is
			// rebuilt from scratch.
			ctf = new CycleTreatmentFragment();
			getFragmentManager().beginTransaction().replace(R.id.tab_container, ctf).commit();
		}
		else if (checkedId == R.id.tab_special)
		{
			stf = new SpecialTreatmentFragment();
			getFragmentManager().beginTransaction().replace(R.id.tab_container, stf).commit();
		}
		super.onResume();
	}
}
