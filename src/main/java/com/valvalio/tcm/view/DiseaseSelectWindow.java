/*
 * Lets the user pick diseases grouped by catalog in two lists and writes a summary of the picks
 * into a caller's TextView. The left list shows every DiseaseType from the local table, and
 * tapping a catalog name loads its diseases into the right list. Checking a catalog, a disease or
 * select-all updates four collections together: the caller's selectedDiseases list and catalogs
 * set, which are changed in place, and the dialog's own checkedDisease and checkedCatalogs value
 * sets. Submit only formats the summary text; Cancel only dismisses, so changes already made to
 * the caller's list and set remain.
 */
package com.valvalio.tcm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Disease;
import com.valvalio.tcm.cache.DiseaseType;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiseaseSelectWindow extends Dialog{
	private ListView groupListView;
	private ListView childListView;
	private Button submitBtn;
	private Button cancelBtn;
	private Context context;
	private TextView skill;
	private CatalogAdapter catalogAdapter;
	private DiseaseAdapter diseaseAdapter;
	/**
	 * Caller-owned list of picked diseases, matched by value; the helpers add and remove entries
	 * as checkboxes change.
	 */
	private List<Disease> selectedDiseases;
	private Set<String> catalogs;
	/**
	 * Position of the highlighted catalog in the left list; -1 means none is highlighted, and the
	 * right list stays empty until a name is tapped.
	 */
	private int selectedCatalog = -1;
	/**
	 * Values of checked diseases; DiseaseAdapter reads this set to decide each checkbox's state.
	 */
	private Set<String> checkedDisease = new HashSet<String>();
	private Set<String> checkedCatalogs = new HashSet<String>();
	private CheckBox selectAll;
	
	public DiseaseSelectWindow(Context context, TextView skill,List<Disease> selectedDiseases,Set<String> catalogs) {
		super(context,R.style.Dialog_Translucent_NoTitle);
		this.context = context;
		this.skill = skill;
		this.selectedDiseases = selectedDiseases;
		this.catalogs = catalogs;
		// Both sets start from the caller's existing selection, so previous picks show as checked
		// when the dialog opens.
		checkedCatalogs.addAll(catalogs);
		for (Disease d : selectedDiseases) {
			checkedDisease.add(d.getValue());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_disease_select);
		groupListView = (ListView) findViewById(R.id.groupListView);
		childListView = (ListView) findViewById(R.id.childListView);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		selectAll = (CheckBox) findViewById(R.id.selectAll);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Joins at most ten disease names with commas and appends a fixed suffix. For
				// three picks A, B, C this gives "A,B,C" plus the suffix; with twelve picks the
				// loop stops after the tenth name.
				if (!selectedDiseases.isEmpty()) {
					StringBuffer diseaseValue = new StringBuffer();
					for (int i = 0; i < selectedDiseases.size(); i++) {
						Disease disease = selectedDiseases.get(i);
						diseaseValue.append(disease.getText());
						if (i == 9) {
							break;
						}
						if (i == selectedDiseases.size() - 1) {
							break;
						}
						diseaseValue.append(",");
					}
					diseaseValue.append("等疾病");
					skill.setText(diseaseValue.toString());
				} else {
					skill.setText("");
				}
				DiseaseSelectWindow.this.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiseaseSelectWindow.this.dismiss();
			}
		});
		initListView();
	}
	
	private void initListView(){
		final List<DiseaseType> list = new Select().from(DiseaseType.class).execute();
		catalogAdapter = new CatalogAdapter(getContext(), list);
		groupListView.setAdapter(catalogAdapter);
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Select-all checks or clears every catalog along with all of its diseases;
				// clearing empties checkedCatalogs first, then removes each catalog's diseases.
				if (selectAll.isChecked()) {
					for (DiseaseType disease : list) {
						checkedCatalogs.add(disease.getValue());
						checkedCatalog(disease.getValue());
					}
				} else {
					checkedCatalogs.clear();
					for (DiseaseType disease : list) {
						unCheckedCatalog(disease.getValue());
					}
				}
				if (catalogAdapter != null) {
					catalogAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	class CatalogAdapter extends BaseAdapter{
		private Context  context;
		List<DiseaseType> list;
		
		public CatalogAdapter (Context context,List<DiseaseType> list) {
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DiseaseType getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Each call inflates a fresh row instead of reusing the recycled view. The row is made
			// non-focusable and non-clickable, which leaves clicks to the checkbox and the name
			// label.
			View convertView = LayoutInflater.from(context).inflate(R.layout.item_myinfo_catalog, null);
			TextView catalogName = (TextView) convertView.findViewById(R.id.catalogName);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.selectDepartment);
			convertView.setFocusable(false);
			convertView.setClickable(false);
			
			final DiseaseType catalog = list.get(position);
			catalogName.setText(catalog.getText());
			
			if (isCheckedCatalog(catalog.getValue()) == false) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
			
			if(selectedCatalog == position){
				convertView.setBackgroundResource(R.drawable.bg_catalog_selected);
			} else {
				convertView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
			}
			// Checking a catalog marks it and all its diseases. Unchecking removes the diseases
			// first and then the catalog itself; that explicit removal still clears a catalog with
			// no diseases, because removeDisease never runs for it.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(checkBox.isChecked()){
						addCheckedCatalog(catalog.getValue());
						checkedCatalog(catalog.getValue());
					} else {
						unCheckedCatalog(catalog.getValue());
						removeCheckedCatalog(catalog.getValue());
					}
					if(diseaseAdapter!=null){
						diseaseAdapter.notifyDataSetChanged();
					}
					MobclickAgent.onEvent(MyApplication.getInstance(), "event236");
				}
			});
			catalogName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the name highlights this row and loads that catalog's diseases into
					// a new right-hand adapter.
					selectedCatalog = position;
					catalogAdapter.notifyDataSetChanged();
					DiseaseType d = catalogAdapter.getItem(position);
					List<Disease> list = new Select().from(Disease.class).where("catlogId = ?", d.getValue()).execute();
					diseaseAdapter = new DiseaseAdapter(getContext(), list);
					childListView.setAdapter(diseaseAdapter);
					MobclickAgent.onEvent(MyApplication.getInstance(), "event237");
				}
			});
			return convertView;
		}
	}
	
	class DiseaseAdapter extends BaseAdapter{
		
		private Context context;
		private List<Disease> list;
		
		public DiseaseAdapter(Context context,List<Disease> list){
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final Disease d = list.get(position);
			View convertView1 = LayoutInflater.from(context).inflate(R.layout.item_myinfo_disease, null);
			TextView diseaseName = (TextView) convertView1.findViewById(R.id.diseaseName);
			final CheckBox diseaseCheckBox = (CheckBox) convertView1.findViewById(R.id.diseaseCheckBox);
			
			diseaseName.setText(d.getText());
			// Binding also keeps selectedDiseases in step with checkedDisease. A checked row is
			// added if absent, and an unchecked row is removed, which may also drop its catalog.
			if (checkedDisease.contains(d.getValue())) {
				diseaseCheckBox.setChecked(true);
				selectDisease(d);
			} else {
				diseaseCheckBox.setChecked(false);
				removeDisease(d);
			}
			diseaseCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checking one disease also marks its catalog as selected and checked, so the
					// left checkbox turns on after the refresh below.
					if(diseaseCheckBox.isChecked()){
						checkedDisease.add(d.getValue());
						selectDisease(d);
						addCatalog(d.getCatlogId());
						addCheckedCatalog(d.getCatlogId());
					} else {
						checkedDisease.remove(d.getValue());
						removeDisease(d);
					}
					if(catalogAdapter!=null) catalogAdapter.notifyDataSetChanged();
					System.out.println(checkedCatalogs);
				}
			});
			return convertView1;
		}
	}
	
	/**
	 * Removes every entry with the same value and, while scanning, notes whether another remaining
	 * disease shares the catalog id. For example, with a and b both in catalog 1, removing a keeps
	 * catalog 1. Removing b afterwards finds none left, so catalog 1 leaves both catalog sets and
	 * select-all is unchecked.
	 */
	private void removeDisease(Disease disease){
		boolean haveCatalog = false;
		Iterator<Disease> i = selectedDiseases.iterator();
		while (i.hasNext()) {
			Disease d = i.next();
			if (d.getValue().equals(disease.getValue())) {
				i.remove();
			} else {
				if (haveCatalog == false) {
					if (d.getCatlogId().equals(disease.getCatlogId())) haveCatalog = true;
				}
			}
		}
		if (haveCatalog ==false) {
			delCatalog(disease.getCatlogId());
			removeCheckedCatalog(disease.getCatlogId());
			selectAll.setChecked(false);
		}
	}
	
	private boolean isSelectedDisease(Disease disease){
		boolean haveDisease = false;
		Iterator<Disease> i = selectedDiseases.iterator();
		while (i.hasNext()) {
			Disease d = i.next();
			if (d.getValue().equals(disease.getValue())) {
				haveDisease = true;
				break;
			}
		}
		return haveDisease;
	}
	
	/**
	 * Adds the disease only when no entry has its value, so binding the same row repeatedly does
	 * not duplicate it; its catalog is then recorded in catalogs.
	 */
	private void selectDisease(Disease disease){
		if(!isSelectedDisease(disease)){
			selectedDiseases.add(disease);
			if(!isSelectedCatalog(disease.getCatlogId())){
				addCatalog(disease.getCatlogId());
			}
		}
	}
	
	private boolean isSelectedCatalog(String catalogId){
		boolean haveCatalog = false;
		for (String id : catalogs) {
			if (id.equals(catalogId)) {
				haveCatalog = true;
				break;
			}
		}
		return haveCatalog;
	}
	
	
	private void addCatalog(String catalog) {
		if(!isSelectedCatalog(catalog)) {
			catalogs.add(catalog);
		}
	}
	
	private void delCatalog(String catalogId){
		Iterator<String> i = catalogs.iterator();
		while (i.hasNext()) {
			String id = i.next();
			if (id.equals(catalogId)) {
				i.remove();
				break;
			}
		}
	}
	
	/**
	 * Also removes the id from catalogs through delCatalog, so the catalog is neither checked nor
	 * selected after this call.
	 */
	private void removeCheckedCatalog(String catalogId){
		Iterator<String> i = checkedCatalogs.iterator();
        while (i.hasNext()) {
            String id = i.next();
            if (id.equals(catalogId)) {
                i.remove();
            }
        }
        delCatalog(catalogId);
	}
	
	private void addCheckedCatalog(String catalogId) {
		Boolean flag = isCheckedCatalog(catalogId);
		if (flag == false) {
			checkedCatalogs.add(catalogId);
		}
	}
	
	private boolean isCheckedCatalog(String catalogId){
		boolean flag = false;
		Iterator<String> i = checkedCatalogs.iterator();
		while (i.hasNext()) {
			String id = i.next();
			if (id.equals(catalogId)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Queries every disease of the catalog, marks each one checked and selected, then refreshes
	 * the right list so its visible checkboxes follow.
	 */
	private void checkedCatalog(String CatalogId){
		List<Disease> list = new Select().from(Disease.class).where("catlogId = ?", CatalogId).execute();
		for (Disease d : list) {
			checkedDisease.add(d.getValue());
			selectDisease(d);
			addCatalog(d.getCatlogId());
		}
		if (diseaseAdapter != null) {
			diseaseAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Reverse of checkedCatalog; removing the last selected disease of the catalog also clears it
	 * from checkedCatalogs and unchecks select-all.
	 */
	private void unCheckedCatalog(String CatalogId){
		List<Disease> list = new Select().from(Disease.class).where("catlogId = ?", CatalogId).execute();
		for (Disease d : list) {
			checkedDisease.remove(d.getValue());
			removeDisease(d);
			delCatalog(d.getCatlogId());
		}
		if(diseaseAdapter!=null){
			diseaseAdapter.notifyDataSetChanged();
		}
	}
}
