/*
 * Shows a paged, pull-to-refresh list of followed users, each row with an age- and sex-based
 * avatar, name, sex/age badge and follow date, and opens a profile dialog when a row is tapped.
 * onCreateView hands the adapter and dataLoader to PageListViewBuilder, which asks dataLoader for
 * pages; each page is fetched from UserinfoService and pushed into the supplied DataStore. A pull
 * gesture instead refetches page one and swaps the adapter's data list contents in place. Both
 * fetch paths show the server's message as a Toast on failure, but only while the fragment is
 * still attached to an activity.
 */
package com.valvalio.tcm.fragment.child.my;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.vo.InterestUser;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.DWAdapter;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder;
import com.valvalio.tcm.services.UserinfoService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class InterestUsersFragment extends Fragment {
	/**
	 * Shared by the paged loader and the pull-to-refresh request, so both ask for pages of the
	 * same size.
	 */
	private static final int PAGE_SIZE = 20;
	private View rootView;
	private PullToRefreshListView patientsView;
	
	/**
	 * Handed to the adapter at creation; the adapter's getCount and getItem read from this same
	 * list reference.
	 */
	private List<InterestUser> interestUsers = new ArrayList<InterestUser>();

	private PatientAdapter patientAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_interest_users, null);

		patientAdapter = new PatientAdapter(getActivity(), interestUsers);
		patientsView = (PullToRefreshListView) rootView.findViewById(R.id.patients);
		// Binds the adapter and loader to the inner ListView rather than the pull-to-refresh
		// wrapper; the wrapper gets its own refresh listener on the next line.
		PageListViewBuilder.buildAndRefresh(patientsView.getRefreshableView(), patientAdapter, dataLoader);
		patientsView.setOnRefreshListener(onRefreshListener);
		
		patientsView.setOnItemClickListener(onItemClickListener);

		return rootView;

	}
	
	/**
	 * A null age arrives here as the text "null" through String.valueOf, fails to parse and
	 * becomes 999, which is outside every range and lands in the final branch. Example: "42" gives
	 * the mid-life icon, while "150" or "-2" fall through to the young icon. Boundaries go to the
	 * younger bracket except at 60, so 60 is mid-life, 35 young, 15 juvenile and 3 baby. Gender
	 * "1" picks the male drawable; any other value, including null, picks the female one.
	 */
	private int getHeaderIcoByAge(String patientAgeStr, String gender){
		Integer patientAge = 0;
		if (patientAgeStr != null) {
			try {
				patientAge = Integer.valueOf(patientAgeStr);
			} catch (Exception e) {
				// an unparseable age falls through to the default icon
				patientAge = 999;
			}
		} else {
			patientAge = 999;
		}
		int resId;
		if (patientAge > 60 && patientAge < 150) {
			resId = "1".equals(gender) ? R.drawable.old_male
					: R.drawable.old_female;
		} else if (patientAge <= 60 && patientAge > 35) {
			resId = "1".equals(gender) ? R.drawable.mid_life_male
					: R.drawable.mid_life_female;
		} else if ((patientAge <= 35 && patientAge > 15) || patientAge == null) {
			resId = "1".equals(gender) ? R.drawable.young_male
					: R.drawable.young_female;
		} else if (patientAge <= 15 && patientAge > 3) {
			resId = "1".equals(gender) ? R.drawable.juvenile_male
					: R.drawable.juvenile_female;
		} else if (patientAge <= 3 && patientAge >= 0) {
			resId = "1".equals(gender) ? R.drawable.baby_male
					: R.drawable.baby_female;
		} else {
			resId = "1".equals(gender) ? R.drawable.young_male
					: R.drawable.young_female;
		}
		return resId;
	}
	
	/**
	 * Serves rows straight from the list it was built with, so count and items follow that list
	 * without copying it.
	 */
	class PatientAdapter extends DWAdapter<InterestUser>{
		private Context context;
		private List<InterestUser> interestUsers;
		
		public PatientAdapter(Context context, List<InterestUser> interestUsers){
			super(context, 0, interestUsers);
			this.context = context;
			this.interestUsers = interestUsers;
		}
		
		@Override
		public int getCount() {
			return interestUsers.size();
		}
		
		@Override
		public InterestUser getItem(int position) {
			return interestUsers.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they carry no identity across data changes.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InterestUser user = getItem(position);
			// Only newly inflated rows build a ViewHolder; recycled rows reuse the one stored in
			// their tag, so the child lookups are done once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_interest_users, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			
			viewHolder.patientHeadIco.setImageResource(getHeaderIcoByAge(String.valueOf(user.getAge()), user.getSex()));
			
			String sexAgeStr;
			int sexAgeBgColorId;
			// Sex "1" gets the male symbol on a blue badge; every other value, null included, gets
			// the female symbol on a red badge. A null age leaves only the symbol and a space.
			if ("1".equals(user.getSex())) {
				sexAgeStr = "♂ "+ (user.getAge() == null ? "" : user.getAge());
				sexAgeBgColorId = R.drawable.bg_blue_sex_age_text;
			} else {
				sexAgeStr = "♀ "+  (user.getAge() == null ? "" : user.getAge());
				sexAgeBgColorId = R.drawable.bg_red_sex_age_text;
			}
			
			viewHolder.patientName.setText(user.getName());
			viewHolder.sexAge.setText(sexAgeStr);
			viewHolder.sexAge.setBackgroundResource(sexAgeBgColorId);
			
			// Formats the follow time as a date with no time part, after a fixed label.
			viewHolder.interestTime.setText("关注时间："+DateFormat.format("yyyy-MM-dd", user.getInterestTime()));
			
			return convertView;
		}
		
		class ViewHolder{
			private ImageView patientHeadIco;
			private TextView patientName;
			private TextView interestTime;
			private TextView sexAge;
			
			public ViewHolder(View view){
				patientHeadIco = (ImageView) view.findViewById(R.id.patientHeadIco);
				patientName = (TextView) view.findViewById(R.id.patientName);
				interestTime = (TextView) view.findViewById(R.id.interestTime);
				sexAge = (TextView) view.findViewById(R.id.sexAge);
			}
			
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_interest_patient_info, null);
			
			ImageView patientHeadIco = (ImageView) dialogView.findViewById(R.id.patientHeadIco);
			TextView name = (TextView) dialogView.findViewById(R.id.name);
			TextView birthday = (TextView) dialogView.findViewById(R.id.birthday);
			TextView homeTown = (TextView) dialogView.findViewById(R.id.homeTown);
			TextView allergies = (TextView) dialogView.findViewById(R.id.allergies);
			TextView anamnesis = (TextView) dialogView.findViewById(R.id.anamnesis);
			TextView dialogTitle = (TextView) dialogView.findViewById(R.id.patientInfoTitle);
			
			// the list's first row is the pull-to-refresh header
			InterestUser user = patientAdapter.getDataList().get(position-1);
			// Uses the same age/sex icon rule as the list rows, so the dialog avatar matches the
			// tapped row.
			patientHeadIco.setImageResource(getHeaderIcoByAge(String.valueOf(user.getAge()), user.getSex()));
			name.setText(user.getName());
			// A missing birthday is shown as empty text rather than the string "null".
			String birthdayOrAge =  user.getBirthday() == null ? null : HttpUtil.formatDate(user.getBirthday());
			if(birthdayOrAge == null){
				birthdayOrAge = "";
			}
			birthday.setText(birthdayOrAge);
			homeTown.setText(user.getHomeAddress());
			// Missing allergy or medical history values show a fixed placeholder word after the
			// label, not "null".
			allergies.setText("过敏史："+(user.getAllergies() == null ? "无"  : user.getAllergies() ));
			anamnesis.setText("既往病史："+(user.getAnamnesis() == null ? "无"  : user.getAnamnesis() ));
			dialogTitle.setText(user.getName()+"的个人资料");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(dialogView);
			// show() both displays the dialog and returns it; it is kept final so the close
			// button's listener can dismiss it.
			final AlertDialog dialog= builder.show();
			
			dialogView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	};
	
	/**
	 * Fetches the requested page index at PAGE_SIZE. On a failed response it still adds an empty
	 * page to the store, so the store receives a page for every request.
	 */
	private PageListViewBuilder.DataLoader<InterestUser> dataLoader = new PageListViewBuilder.DataLoader<InterestUser>(){
		@Override
		public void load(int pageIndex, final PageListViewBuilder.DataLoader.DataStore<InterestUser> dataStore) throws Exception{
			UserinfoService.getInterestUsers(PAGE_SIZE, pageIndex, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						List<InterestUser> interestUsers=responseObject.getArrayData(InterestUser.class);
						dataStore.addPageData(interestUsers);
					} else {
						if (responseObject.getMessage() != null && getActivity() != null) {
							Toast.makeText(getActivity(),
									responseObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dataStore.addPageData(new ArrayList<InterestUser>());
					}
				}
			});

			// Called once the request has been issued, separately from the callback that delivers
			// the page data.
			super.load(pageIndex, dataStore);
		}
	};

	
	/**
	 * Always asks for page one. On success the adapter's data list is cleared and refilled with
	 * that page before the list is notified; on failure the current rows stay as they were.
	 */
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener<View>() {
		@Override
		public void onRefresh(PullToRefreshBase<View> refreshView) {
			UserinfoService.getInterestUsers(PAGE_SIZE, 1, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject responseObject) {
					if (responseObject.isSuccess()) {
						patientAdapter.getDataList().clear(); 
						patientAdapter.getDataList().addAll(
						responseObject.getArrayData(InterestUser.class));
						patientAdapter.notifyDataSetChanged();
					} else {
						if (responseObject.getMessage() != null && getActivity() != null) {
							Toast.makeText(getActivity(),
									responseObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
					// Runs on success and on failure alike, so the pull-to-refresh indicator is
					// always released.
					patientsView.onRefreshComplete();
				}
			});
		}
	};
}
