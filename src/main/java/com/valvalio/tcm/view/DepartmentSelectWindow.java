/*
 * Shows a dialog listing departments for a hospital and reports the chosen one to a registered
 * listener. The hospital id can be set before or after the dialog is created. Before onCreate it
 * is only stored, and initDepartmentsView loads the list; after onCreate, setHospitalId loads it
 * at once. An id of "0" reads every Department row from the local ActiveAndroid table, while any
 * other id asks StaticDataModel for that hospital's list and fills the ListView only on a
 * successful response. A nested dialog lets the user type a new department name, which goes to the
 * same listener.
 */
package com.valvalio.tcm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.Department;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.valvalio.tcm.model.StaticDataModel;

import java.util.List;

public class DepartmentSelectWindow extends Dialog {
	private Context context;
	private String hospitalId;
	private ListView departmentsList;
	/**
	 * Receives the picked or typed department; it must be set before the user taps an item or
	 * confirms a new name, because both paths call it without a null check.
	 */
	private onSelectDepartmentListener onSelectDepartmentListener;
	private DepartmentAdapter departmentAdapter;
	public interface onSelectDepartmentListener{
		public void selected(Department depart);
	}
	
	public DepartmentSelectWindow(Context context) {
		super(context,R.style.Dialog_Translucent_NoTitle);
		this.context = context;
	}
	
	/**
	 * Before onCreate the ListView is still null, so the id is only stored; afterwards the list is
	 * loaded here, and a failed request leaves whatever adapter was already set.
	 */
	public void setHospitalId(String _hospital){
		hospitalId = _hospital;
		if (departmentsList != null) {
			if ("0".equals(_hospital)) {
				List<Department> departList = new Select().from(Department.class).execute();
				departmentAdapter = new DepartmentAdapter(context, departList);
				departmentsList.setAdapter(departmentAdapter);
				DialogUtil.hideProgress(departmentsList);
			}else{
				StaticDataModel.getDepartmentList(_hospital, new OnResponseListener() {
					@Override
					public void onResponse(ResponseObject response) {
						if(response.isSuccess()){
							departmentAdapter = new DepartmentAdapter(context, response.getArrayData(Department.class));
							departmentsList.setAdapter(departmentAdapter);
							DialogUtil.hideProgress(departmentsList);
						}
					}
				});
			}
			
		}
	}

	public onSelectDepartmentListener getOnSelectDepartmentListener() {
		return onSelectDepartmentListener;
	}

	public void setOnSelectDepartmentListener(
			onSelectDepartmentListener onSelectDepartmentListener) {
		this.onSelectDepartmentListener = onSelectDepartmentListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.window_department_select);
		super.onCreate(savedInstanceState);
		// The list view is looked up only after the layout is set, and setHospitalId uses this
		// field being non-null to tell whether the dialog has been created.
		departmentsList = (ListView) findViewById(R.id.department_list);
		initDepartmentsView();
	}
	
	private void initDepartmentsView(){
		// The progress indicator is hidden only after a load succeeds; with a null hospital id it
		// stays visible until setHospitalId loads the list, and after a failed request it stays.
		DialogUtil.replaceWithProgress(departmentsList);
		if ("0".equals(hospitalId)) {
			List<Department> departList = new Select().from(Department.class).execute();
			departmentAdapter = new DepartmentAdapter(context, departList);
			departmentsList.setAdapter(departmentAdapter);
			DialogUtil.hideProgress(departmentsList);
		} else if (hospitalId != null) {
			StaticDataModel.getDepartmentList(hospitalId, new OnResponseListener() {
				@Override
				public void onResponse(ResponseObject response) {
					if(response.isSuccess()){
						departmentAdapter = new DepartmentAdapter(context, response.getArrayData(Department.class));
						departmentsList.setAdapter(departmentAdapter);
						DialogUtil.hideProgress(departmentsList);
					}
				}
			});
		}
		
		final EditText editText = (EditText) findViewById(R.id.keyword);
		departmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Department d = (Department) parent.getItemAtPosition(position);
				// A department whose value equals its text is reported with value "0", the same
				// value a typed-in department gets; this changes the item held by the adapter
				// itself.
				if(d.getValue().equals(d.getText())) {
					d.setValue("0");
				}
				onSelectDepartmentListener.selected(d);
				dismiss();
			}
		});
		
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The add dialog is prefilled with whatever is in the keyword field, which may be
				// empty.
				AddDepartment add = new AddDepartment(context, editText.getText().toString());
				add.show();
			}
		});
	}
	
	/**
	 * Confirms a typed department name. A non-empty name becomes a Department with value "0" that
	 * is sent to the outer listener, and both dialogs close; an empty name does nothing and leaves
	 * the dialog open.
	 */
	private class AddDepartment extends Dialog{
		private String departmentName;
		public AddDepartment(Context context,String departName) {
			super(context, R.style.Dialog_Translucent_NoTitle);
			this.departmentName = departName;
		}
		
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_add_department);
			
			final EditText editText = (EditText) findViewById(R.id.department_name);
			editText.setText(departmentName);
			findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String value = editText.getText().toString();
					if(value!=null && !"".equals(value)) {
						Department d = new Department();
						d.setText(value);
						d.setValue("0");
						onSelectDepartmentListener.selected(d);
						dismiss();
						DepartmentSelectWindow.this.dismiss();
					}
				}
			});
			super.onCreate(savedInstanceState);
		}
	}
	
	/**
	 * Builds plain padded TextViews itself, so the layout resource passed to ArrayAdapter is 0 and
	 * only getView renders the items.
	 */
	private class DepartmentAdapter extends ArrayAdapter<Department> {  
        public DepartmentAdapter(Context context, List<Department> departmentList) {  
            super(context, 0, departmentList);  
  
        }  
  
        @Override  
        public View getView(int position, View parentView, ViewGroup parent) {  
        	// Reuses a recycled row when one is given; a new row gets 15dp of padding on every
        	// side, converted to pixels.
        	if (parentView == null) {
        		parentView = new TextView(context); 
        		int padding=UnitUtil.dip2px(15);
        		parentView.setPadding(padding, padding, padding, padding);
        	}
        	TextView textView = (TextView) parentView; 
        	textView.setText(getItem(position).getText());
            return parentView;  
        } 
  
    }  
}
