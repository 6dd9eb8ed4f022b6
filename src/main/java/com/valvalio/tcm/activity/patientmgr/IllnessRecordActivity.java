/*
 * Shows a paged list of medical records for one patient, who is passed in through the launching
 * intent. onCreate reads the patient, binds the list and empty-text views, then hands an adapter
 * and the loader to PageListViewBuilder. For each requested page, the loader asks PatientMgrModel
 * for records by the patient's user id and name. On the response it toggles the empty view and
 * adds the page to the DataStore. Each lifecycle callback also reports its state change to the
 * application object.
 */
package com.valvalio.tcm.activity.patientmgr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.adapter.patientcontrol.IllnessRecordAdapter;
import com.valvalio.tcm.entity.meta.TcmDocPatientInterest;
import com.valvalio.tcm.entity.meta.TcmMedicalRecord;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.PageListViewBuilder;
import com.valvalio.tcm.hffw.android.utils.ToastUtil;
import com.valvalio.tcm.model.PatientMgrModel;

import java.util.ArrayList;
import java.util.List;

/** 患者病历记录 */
public class IllnessRecordActivity extends Activity {
    /**
     * Number of records requested for each page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set from the "patient" extra in onCreate; the loader reads its user id and name on every
     * page request.
     */
    private TcmDocPatientInterest patient;

    private ListView illnessRecordListView;

    private TextView emptyView;

    private PageListViewBuilder.PageListViewController<TcmMedicalRecord> pc;

    /**
     * Receives a page number from the paging controller; page 1 is treated as the first page of
     * results.
     */
    private PageListViewBuilder.DataLoader<TcmMedicalRecord> illnessRecordLoader = new PageListViewBuilder.DataLoader<TcmMedicalRecord>() {

        @Override
        public void load(final int page,
                         final PageListViewBuilder.DataLoader.DataStore<TcmMedicalRecord> dataStore) throws Exception {
            super.load(page, dataStore);

            PatientMgrModel.getIllnessRecords(patient.getUserId(), patient.getPatientName(),
                    page, PAGE_SIZE, new OnResponseListener() {

                        @Override
                        public void onResponse(ResponseObject responseObject) {
                            if (responseObject.isSuccess()) {
                                List<TcmMedicalRecord> records = responseObject
                                        .getArrayData(TcmMedicalRecord.class);
                                // The empty hint appears only when the first page comes back with
                                // no records. An empty later page hides it instead, since earlier
                                // pages already filled the list.
                                if (page == 1 && records.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                dataStore.addPageData(records);
                            } else {
                                // On failure an empty page is still handed to the store, so the
                                // store receives a result for this page, and the server's message
                                // is shown as a toast.
                                dataStore.addPageData(new ArrayList<TcmMedicalRecord>());
                                ToastUtil.shortToast(MyApplication.getInstance(),
                                        responseObject.getMessage());
                            }
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyApplication.getInstance().onActivityCreate(this);

        // The patient is read before the list is built, because the loader dereferences it when
        // fetching pages.
        patient = (TcmDocPatientInterest) getIntent().getSerializableExtra("patient");

        setContentView(R.layout.activity_illness_record);

        illnessRecordListView = (ListView) findViewById(R.id.illness_record_list);

        emptyView = (TextView) findViewById(R.id.empty_view);

        // The adapter starts with an empty list; records reach it only through the loader's pages.
        IllnessRecordAdapter irAdapter = new IllnessRecordAdapter(this,
                new ArrayList<TcmMedicalRecord>());

        pc = PageListViewBuilder.buildAndRefresh(this.illnessRecordListView, irAdapter,
                illnessRecordLoader);

        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // super.onCreate is called last, after the layout, views and paging controller are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        MyApplication.getInstance().onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }

}
