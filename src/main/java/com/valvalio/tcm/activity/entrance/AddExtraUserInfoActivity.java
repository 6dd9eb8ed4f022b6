/*
 * Collects a doctor's extended profile after sign-up, submits it, and then updates the cached
 * user. onCreate binds the views, fills name, sex and mobile from UserCache.me, and attaches one
 * shared click listener, one focus listener and one text watcher to the fields. The text watcher
 * rebuilds the read-me text from ten fields on every edit. The click listener opens pickers,
 * starts image uploads, or validates and submits the form. Picker callbacks write hospitalId,
 * departmentId and consultprice, the disease window shares selectedDiseases and catalogs, and
 * photo or identity uploads bump uploadImg; the commit branch reads all of these. Leaving through
 * "later" or a successful save starts MainActivity in a fresh task.
 */
package com.valvalio.tcm.activity.entrance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.MainActivity;
import com.valvalio.tcm.cache.Department;
import com.valvalio.tcm.cache.Disease;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmHospital;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.entity.vo.Option;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog.ImagePackage;
import com.valvalio.tcm.hffw.android.common.ui.ImageSelectDialog.OnImageSelectedListener;
import com.valvalio.tcm.hffw.android.utils.BitmapUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.StaticDataModel;
import com.valvalio.tcm.view.DepartmentSelectWindow;
import com.valvalio.tcm.view.DepartmentSelectWindow.onSelectDepartmentListener;
import com.valvalio.tcm.view.DiseaseSelectWindow;
import com.valvalio.tcm.view.HospitalSelectWindow;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.valvalio.tcm.widget.DropSpinnerWindow.OnSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

/**
 * Screen state lives in fields so the anonymous listeners can read and write it. Those listeners
 * are field initializers and exist from construction, but the views stay null until onCreate binds
 * them, so listeners must only be attached there.
 */
public class AddExtraUserInfoActivity extends Activity {

    private EditText nameView;
    private EditText sexView;
    private EditText mobileView;
    private EditText hospitalView;
    private EditText specialtyView;
    private EditText ageView;
    private EditText officeView;
    private EditText doctorReadMeView;
    private EditText emailView;
    private DropSpinnerWindow officeDropWin;
    private DropSpinnerWindow educationDropWin;
    /**
     * Cached after the first successful list fetch, so later taps show the same window without
     * another request.
     */
    private DropSpinnerWindow consultpriceDropWin;
    private DropSpinnerWindow specialtyDropWin;
    private DropSpinnerWindow titleDropWin;
    private EditText doctorTitleView;
    private DiseaseSelectWindow diseaseSelectWindow;
    private DepartmentSelectWindow departmentSelectWindow;
    private HospitalSelectWindow hospitalSelectWindow;
    private EditText skillEditText;
    private EditText schoolEditText;
    private EditText eductionEditText;
    private EditText pacticeEditText;
    private EditText teachEditText;
    private EditText consultpriceEditText;
    private EditText otherQualificationName;
    private EditText qualificationIdText;
    private View uploadQualificationBtn;
    private View uploadAddressQualificationBtn;
    private View uploadIdentityQualificationBtn;
    private View uploadPhotoQualificationBtn;
    private View uploadOtherQualificationBtn;
    private View uploadQualificationRightIcon;
    private View uploadAddressQualificationRightIcon;
    private View uploadPhotoQualificationRightIcon;
    private View uploadIdentityQualificationRightIcon;
    private View uploadOtherQualificationRightIcon;
    private View laterBtn;
    private View commitBtn;
    private ProgressDialog pd;

    /**
     * The same list and set instances are handed to DiseaseSelectWindow and read again at commit,
     * so they must be filled in place and never reassigned. An empty disease list blocks the
     * commit.
     */
    private List<Disease> selectedDiseases = new ArrayList<Disease>();
    //科室
    private Set<String> catalogs = new HashSet<String>();

    /**
     * These are copies of field texts, refreshed by textWatcher on every edit and used only to
     * build the read-me text.
     */
    private String sex;
    private String hospital;
    /**
     * Only the hospital picker sets this. The commit branch rejects an empty value, so typed
     * hospital text alone cannot pass validation.
     */
    private String hospitalId = "";
    private String department;
    /**
     * Only the department picker sets this. It stays empty when no department was chosen and is
     * sent as is.
     */
    private String departmentId = "";
    private String skills;
    private String title;
    private String teacher;
    private String school;
    /**
     * Default that matches the pre-filled price text. A pick replaces it with the option's value,
     * and String.valueOf sends it, so the default goes out as "10.0".
     */
    private Double consultprice = 10.00;
    private String specialty;
    private String degree;
    private String worktime;

    private View rightIconBusinessLicense;
    private LinearLayout fieldBusinessLicense;

    private LinearLayout qualificationLayout;
    private LinearLayout addressQualificationLayout;
    private LinearLayout businessLicenseLayout;

    private ViewSwitcher loadingSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before any view so uploadImage can show and hide it from its callbacks.
        pd = new ProgressDialog(this);
        setContentView(R.layout.activity_add_extra_user_info);
        loadingSwitcher = (ViewSwitcher) findViewById(R.id.loading_view_switcher);


        nameView = (EditText) findViewById(R.id.field_name);
        // Name, sex and mobile come from the cached user, so touch editing is turned off.
        // Color.alpha(1) takes the top byte of the int 1, which is 0, so the background becomes
        // fully transparent.
        nameView.setFocusableInTouchMode(false);
        nameView.setBackgroundColor(Color.alpha(1));
        sexView = (EditText) findViewById(R.id.field_sex);
        sexView.setFocusableInTouchMode(false);
        sexView.setBackgroundColor(Color.alpha(1));
        mobileView = (EditText) findViewById(R.id.field_mobile);
        mobileView.setFocusableInTouchMode(false);
        mobileView.setBackgroundColor(Color.alpha(1));
        ageView = (EditText) findViewById(R.id.field_age);
        specialtyView = (EditText) findViewById(R.id.field_specialty);
        doctorTitleView = (EditText) findViewById(R.id.field_title);
        hospitalView = (EditText) findViewById(R.id.field_hospital);
        officeView = (EditText) findViewById(R.id.field_office);
        emailView = (EditText) findViewById(R.id.field_email);
        doctorReadMeView = (EditText) findViewById(R.id.field_readme);
        uploadQualificationBtn = findViewById(R.id.field_qualification);
        uploadAddressQualificationBtn = findViewById(R.id.field_address_qualification);
        uploadOtherQualificationBtn = findViewById(R.id.field_other_qualification);
        uploadIdentityQualificationBtn = findViewById(R.id.field_identify_qualification);
        uploadPhotoQualificationBtn = findViewById(R.id.field_photo_qualification);
        uploadQualificationRightIcon = findViewById(R.id.right_icon_qualification);
        uploadAddressQualificationRightIcon = findViewById(R.id.right_icon_address_qualification);
        uploadOtherQualificationRightIcon = findViewById(R.id.right_icon_other_qualification);
        uploadPhotoQualificationRightIcon = findViewById(R.id.right_icon_photo_qualification);
        uploadIdentityQualificationRightIcon = findViewById(R.id.right_icon_identify_qualification);
        otherQualificationName = (EditText) findViewById(R.id.field_other_qualification_name);
        eductionEditText = (EditText) findViewById(R.id.field_education);
        laterBtn = findViewById(R.id.btn_later);
        commitBtn = findViewById(R.id.btn_commit);
        tipUploadQualification = (TextView) findViewById(R.id.tip_upload_qualification);
        skillEditText = (EditText) findViewById(R.id.field_skill);
        teachEditText = (EditText) findViewById(R.id.field_teach);
        schoolEditText = (EditText) findViewById(R.id.field_school);
        pacticeEditText = (EditText) findViewById(R.id.field_pacticetime);
        qualificationIdText = (EditText) findViewById(R.id.qualification_id);
        qualificationLayout = (LinearLayout) findViewById(R.id.qualification_layout);
        addressQualificationLayout = (LinearLayout) findViewById(R.id.address_qualification_layout);
        businessLicenseLayout = (LinearLayout) findViewById(R.id.business_license_layout);
        consultpriceEditText = (EditText) findViewById(R.id.field_consultprice);
        fieldBusinessLicense = (LinearLayout) findViewById(R.id.field_business_license);
        rightIconBusinessLicense = findViewById(R.id.right_icon_business_license);
        // The tip string holds HTML markup, so Html.fromHtml parses it before display.
        tipUploadQualification.setText(Html.fromHtml(getString(R.string.tip_upload_qualification)));

        //邮箱合法性验证

        emailView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when the field loses focus, and an empty value is left
                // alone. find() accepts the text if any part of it matches the pattern. A failing
                // value is cleared and the red hint is shown in its place.
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    String value = editText.getText().toString();
                    String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
                    Pattern p = Pattern.compile(pattern);
                    if (value != null && !"".equals(value)) {
                        Matcher matcher = p.matcher(value);
                        if (!matcher.find()) {
                            emailView.setText("");
                            emailView.setHint("邮箱输入不合法");
                            // 0x66ff0000 is ARGB: pure red at alpha 0x66, about 40% opaque.
                            emailView.setHintTextColor(0x66ff0000);
                        }
                    }
                }
            }

        });

        //行医时间验证
        pacticeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as 0, so clearing the field passes. Values above
                // Byte.MAX_VALUE (127) are rejected: typing "130" clears the field and shows the
                // hint. The clear itself re-enters this method with "" and then passes.
                String value = pacticeEditText.getText().toString();
                if ("".equals(value)) value = "0";
                if (Integer.valueOf(value) > Byte.MAX_VALUE) {
                    pacticeEditText.setText("");
                    pacticeEditText.setHint("行医时间值太大");
                    pacticeEditText.setHintTextColor(0x66ff0000);
                }
            }
        });


        //获取用户信息，填好固定的医生信息
        if (UserCache.me != null) {
            // Runs only when a user is cached. Otherwise these three fields stay empty and the
            // layouts keep their default visibility.
            nameView.setText(UserCache.me.getName());
            // A sex code of "0" shows female, and anything else, including null, shows male. The
            // commit maps the text "女" back to "0" and any other text to "1".
            sexView.setText("0".equals(UserCache.me.getSex()) ? getString(R.string.sex_female) : getString(R.string.sex_male));
            mobileView.setText(UserCache.me.getMobile());

            // A null type counts as 0, which keeps the default layouts.
            int type = UserCache.me.getType() == null ? 0 : UserCache.me.getType().intValue();

            // Type 2 hides the qualification and address uploads and shows the business-license
            // upload instead.
            if (type == 2) {//individual_business
                qualificationLayout.setVisibility(View.GONE);
                addressQualificationLayout.setVisibility(View.GONE);
                businessLicenseLayout.setVisibility(View.VISIBLE);
            }
        }

        //set default consult price
        consultpriceEditText.setText("10元/次");

        // The focus listener also routes to showDropWindow, so gaining focus opens the hospital or
        // office picker without a separate click.
        officeView.setOnClickListener(onClickListener);
        hospitalView.setOnClickListener(onClickListener);

        officeView.setOnFocusChangeListener(onFocusChangeListener);
        hospitalView.setOnFocusChangeListener(onFocusChangeListener);

        // Every button and picker field shares one listener that dispatches on the view id.
        uploadQualificationBtn.setOnClickListener(onClickListener);
        uploadOtherQualificationBtn.setOnClickListener(onClickListener);
        uploadAddressQualificationBtn.setOnClickListener(onClickListener);
        uploadIdentityQualificationBtn.setOnClickListener(onClickListener);
        uploadPhotoQualificationBtn.setOnClickListener(onClickListener);
        eductionEditText.setOnClickListener(onClickListener);
        doctorTitleView.setOnClickListener(onClickListener);
        consultpriceEditText.setOnClickListener(onClickListener);
        skillEditText.setOnClickListener(onClickListener);
        fieldBusinessLicense.setOnClickListener(onClickListener);
        laterBtn.setOnClickListener(onClickListener);
        commitBtn.setOnClickListener(onClickListener);

        // Any edit to these ten fields regenerates the read-me text. doctorReadMeView itself is
        // not watched, so its setText in the watcher does not loop.
        sexView.addTextChangedListener(textWatcher);
        hospitalView.addTextChangedListener(textWatcher);
        officeView.addTextChangedListener(textWatcher);
        skillEditText.addTextChangedListener(textWatcher);
        doctorTitleView.addTextChangedListener(textWatcher);
        teachEditText.addTextChangedListener(textWatcher);
        schoolEditText.addTextChangedListener(textWatcher);
        specialtyView.addTextChangedListener(textWatcher);
        eductionEditText.addTextChangedListener(textWatcher);
        pacticeEditText.addTextChangedListener(textWatcher);

        // The application is notified before the framework onCreate call, and each lifecycle
        // method below keeps the same order.
        MyApplication.getInstance().onActivityCreate(this);
        super.onCreate(savedInstanceState);
    }


    /**
     * A field initializer, so it exists before onCreate attaches it. It rebuilds the read-me from
     * scratch on every change. Each non-empty field adds a phrase in a fixed order, followed by a
     * full-width comma; skills comes last and gets no comma.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //拼接个人介绍
            sex = sexView.getText().toString();
            hospital = hospitalView.getText().toString();
            department = officeView.getText().toString();
            skills = skillEditText.getText().toString();
            title = doctorTitleView.getText().toString();
            teacher = teachEditText.getText().toString();
            school = schoolEditText.getText().toString();
            specialty = specialtyView.getText().toString();
            degree = eductionEditText.getText().toString();
            worktime = pacticeEditText.getText().toString();

            // Example: sex "男", title "主任医师" and skills "咳嗽" give "男，主任医师职称，擅长治疗咳嗽". Without
            // skills the text would end in "，", which the step below strips.
            StringBuffer description = new StringBuffer();
            if (sex != null && !"".equals(sex)) {
                description.append(sex).append("，");
            }
            if (title != null && !"".equals(title)) {
                description.append(title).append("职称").append("，");
            }
            if (school != null && !"".equals(school)) {
                description.append("毕业于").append(school).append("，");
            }
            if (hospital != null && !"".equals(hospital)) {
                description.append("就职于").append(hospital).append("，");
            }
            if (department != null && !"".equals(department)) {
                description.append(department).append("科室").append("，");
            }
            if (degree != null && !"".equals(degree)) {
                description.append("获得").append(degree).append("学位").append("，");
            }
            if (teacher != null && !"".equals(teacher)) {
                description.append("师从于").append(teacher).append("大师").append("，");
            }
            if (worktime != null && !"".equals(worktime)) {
                description.append("有超过").append(worktime).append("年的临床经验实践经验").append("，");
            }
            if (skills != null && !"".equals(skills)) {
                description.append("擅长治疗").append(skills);
            }
            String de = description.toString();
            // Removes one trailing full-width comma. The length check stops an all-empty form from
            // calling substring on an empty string.
            if (de.length() > 0 && "，".equals(de.substring(de.length() - 1, de.length()))) {
                de = description.substring(0, description.length() - 1);
            }
            // This overwrites any text typed into the read-me field whenever a watched field
            // changes.
            doctorReadMeView.setText(de);
        }
    };

    /**
     * Shared by hospital and office. Only gaining focus opens a picker; losing focus does nothing.
     */
    private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showDropWindow(v);
            }
        }
    };

    /**
     * Tip shown above the upload rows. It is bound in onCreate and rendered from HTML there.
     */
    private TextView tipUploadQualification;

    /**
     * Each case opens a picker, starts an upload, leaves, or validates and submits. Any id not
     * listed, such as hospital and office, falls through to showDropWindow.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Fetched on each click. The picker cases use it to hide the keyboard before a
            // drop-down opens.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (v.getId()) {
                case R.id.field_skill:
                    // The disease window is built once with skillEditText and the shared
                    // selectedDiseases and catalogs, then reused on later taps.
                    if (diseaseSelectWindow != null) {
                        diseaseSelectWindow.show();
                    } else {
                        diseaseSelectWindow = new DiseaseSelectWindow(AddExtraUserInfoActivity.this, skillEditText, selectedDiseases, catalogs);
                        diseaseSelectWindow.show();
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event138");
                    break;
                case R.id.field_title:
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // When the title window is cached, it drops down under the field. Otherwise
                    // the title list is fetched, and the window is built, prepared and given a
                    // listener that copies the picked text into the field.
                    if (titleDropWin != null) {
                        titleDropWin.showAsDropDown(v);
                    } else {
                        StaticDataModel.getTitleList(new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    // The window width matches the tapped field so the drop-down
                                    // lines up with it.
                                    titleDropWin = new DropSpinnerWindow(AddExtraUserInfoActivity.this, responseObject.getArrayData(Option.class), v.getWidth(), LayoutParams.WRAP_CONTENT);
                                    titleDropWin.prepareToShow();
                                    titleDropWin.setOnSelectListener(new OnSelectListener() {

                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            ((EditText) v).setText(selectedItem.getText());
                                        }
                                    });
                                } else {
                                    if (responseObject.getMessage() != null) {
                                        Toast.makeText(AddExtraUserInfoActivity.this, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event137");
                    break;
                case R.id.field_education:
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Unlike title and price, the education list is fetched on every tap, and even
                    // a cached window is shown only after a successful fetch. A failed fetch shows
                    // the server message, if there is one, and opens no window.
                    StaticDataModel.getEducationList(new OnResponseListener() {
                        @Override
                        public void onResponse(ResponseObject responseObject) {
                            if (responseObject.isSuccess()) {
                                final List<Option> list = responseObject.getArrayData(Option.class);
                                if (educationDropWin != null) {
                                    educationDropWin.showAsDropDown(v);
                                } else {
                                    educationDropWin = new DropSpinnerWindow(AddExtraUserInfoActivity.this, list, v.getWidth(), LayoutParams.WRAP_CONTENT);
                                    educationDropWin.prepareToShow();
                                    educationDropWin.setOnSelectListener(new OnSelectListener() {

                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            ((EditText) v).setText(selectedItem.getText());
                                        }
                                    });
                                    educationDropWin.showAsDropDown(v);
                                }
                            } else {
                                if (responseObject.getMessage() != null) {
                                    Toast.makeText(AddExtraUserInfoActivity.this, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event135");
                    break;
                case R.id.field_consultprice:
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (consultpriceDropWin != null) {
                        consultpriceDropWin.showAsDropDown(v);
                    } else {
                        StaticDataModel.getConsultPriceList(new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    consultpriceDropWin = new DropSpinnerWindow(AddExtraUserInfoActivity.this, responseObject.getArrayData(Option.class), v.getWidth(), LayoutParams.WRAP_CONTENT);
                                    consultpriceDropWin.prepareToShow();
                                    consultpriceDropWin.setOnSelectListener(new OnSelectListener() {

                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            ((EditText) v).setText(selectedItem.getText());
                                            // The option's value, not its display text, becomes
                                            // the price, so the value must parse as a double.
                                            consultprice = Double.valueOf(selectedItem.getValue());
                                        }
                                    });
                                } else {
                                    if (responseObject.getMessage() != null) {
                                        Toast.makeText(AddExtraUserInfoActivity.this, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event136");
                    break;
                case R.id.field_photo_qualification:
                    // Photo and identity uploads pass uploadImg, so one successful upload of
                    // either satisfies the photo check in the commit branch.
                    uploadImage("img_icon", uploadPhotoQualificationRightIcon, uploadImg);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event19");
                    break;
                case R.id.field_identify_qualification:
                    uploadImage("img_other", uploadIdentityQualificationRightIcon, uploadImg);

                    MobclickAgent.onEvent(MyApplication.getInstance(), "event18");
                    break;
                case R.id.field_qualification:
                    // These uploads pass no counter, so their success only shows the tick icon.
                    uploadImage("img_qualification", uploadQualificationRightIcon, null);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event16");
                    break;
                case R.id.field_address_qualification:
                    uploadImage("img_registration_place", uploadAddressQualificationRightIcon, null);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event17");
                    break;
                case R.id.field_business_license:
                    // Uploads under the same type tag as the address qualification.
                    uploadImage("img_registration_place", rightIconBusinessLicense, null);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event238");
                    break;
                case R.id.field_other_qualification:
                    // Concatenating with "" turns the field text into a String. An empty name sets
                    // an error on the field and returns before the upload dialog opens.
                    if ("".equals("" + otherQualificationName.getText())) {
                        otherQualificationName.setError(getString(R.string.error_no_blank));
                        return;
                    }
                    uploadImage("img_other", uploadOtherQualificationRightIcon, null);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event20");
                    break;
                case R.id.btn_later:
                    // Leaves without saving anything.
                    gotoHome();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event21");
                    break;
                case R.id.btn_commit:
                    // Checks run in order, and only the first failing one is reported. The
                    // hospital must be picked (hospitalId set) with non-empty text, then come the
                    // office text, at least one disease, at least one photo or identity upload,
                    // and finally the qualification code.
                    if (TextUtils.isEmpty(hospitalId) || TextUtils.isEmpty(hospitalView.getText())) {
                        Toast.makeText(AddExtraUserInfoActivity.this, "医院必填,不能为空", Toast.LENGTH_SHORT).show();

                    } else if ((officeView.getText().toString()) == null || "".equals(officeView.getText().toString())) {
                        Toast.makeText(AddExtraUserInfoActivity.this, "科室必填,不能为空", Toast.LENGTH_SHORT).show();
                    } else if (selectedDiseases.size() == 0) {
                        Toast.makeText(AddExtraUserInfoActivity.this, "擅长必填,不能为空", Toast.LENGTH_SHORT).show();
                        return;

                    } else if (uploadImg[0] < 1) {
                        Toast.makeText(getApplicationContext(), "照片必须上传", Toast.LENGTH_LONG).show();
                    } else if (qualificationIdText.getText() == null || "".equals(qualificationIdText.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "医师资格证号不能为空", Toast.LENGTH_LONG).show();

                    } else {
                        AjaxParams params = new AjaxParams();
                        // Date.getYear() counts from 1900, so the age field is turned into a birth
                        // year: an age of 30 in year Y gives Y - 30. An empty or non-numeric age
                        // leaves 0, which is sent as "0".
                        Date birthday = new Date();
                        int birthYear = 0;
                        if (!TextUtils.isEmpty(ageView.getText())) {
                            try {
                                int age = Integer.parseInt(ageView.getText().toString());
                                birthYear = (birthday.getYear() + 1900) - age;
                            } catch (NumberFormatException e) {
                            }
                        }
                        params.put("age", birthYear + "");
                        params.put("name", nameView.getText().toString());
                        // Sex is sent as "0" for the text "女" and as "1" for anything else.
                        params.put("sex", "女".equals(sexView.getText().toString()) ? "0" : "1");
                        params.put("mobile", mobileView.getText().toString());
                        params.put("hospitalName", hospitalView.getText().toString());
                        params.put("hospitalId", hospitalId);
                        params.put("departmentName", officeView.getText().toString());
                        params.put("departmentId", departmentId);
                        params.put("email", emailView.getText().toString());
                        params.put("title", doctorTitleView.getText().toString());
                        params.put("teacher", teachEditText.getText().toString());
                        params.put("university", schoolEditText.getText().toString());
                        params.put("speciality", specialtyView.getText().toString());
                        params.put("workingLife", pacticeEditText.getText().toString());
                        params.put("description", doctorReadMeView.getText().toString());
                        params.put("degree", eductionEditText.getText().toString());
                        params.put("qualificationCode", qualificationIdText.getText().toString());
                        params.put("consultPrice", String.valueOf(consultprice));
                        // Copied into a final local so the response callback can store it on the
                        // cached user.
                        final int finalBirthYear = birthYear;
                        List<Long> diseaseIds = new ArrayList<Long>();
                        // This local buffer hides the skills field of the same name.
                        StringBuffer skills = new StringBuffer();
                        List<String> list = new ArrayList<String>();
                        List<String> catalogList = new ArrayList<String>();
                        // Each selected disease adds its value as a string to the request list and
                        // the same value parsed as a Long to the cached id list. Its text is
                        // appended to skills with no separator.
                        for (Disease disease : selectedDiseases) {
                            list.add(disease.getValue());
                            diseaseIds.add(Long.valueOf(disease.getValue()));
                            skills.append(disease.getText());
                        }
                        // The set is copied into a list for the request. HashSet iteration order
                        // is not fixed, so the list order can vary between runs.
                        for (String string : catalogs) {
                            catalogList.add(string);
                        }
                        params.put("skilledIllness", list);
                        params.put("skilledDepartment", catalogList);
                        // On success the cached user is updated field by field from the view texts
                        // as they are when the response arrives, and then the app goes home. On
                        // failure the server message is shown, if there is one, and the screen
                        // stays open.
                        AuthModel.saveExtendsInfo(params, new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    Toast.makeText(AddExtraUserInfoActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                                    TcmRegDoctor me = UserCache.me;
                                    me.setSex("女".equals(sexView.getText().toString()) ? "0" : "1");
                                    me.setAge(finalBirthYear);
                                    me.setConsultPrice(consultprice);
                                    me.setDegree(eductionEditText.getText().toString());
                                    me.setDepartmentId(departmentId);
                                    me.setDepartmentName(officeView.getText().toString());
                                    me.setDescription(doctorReadMeView.getText().toString());
                                    me.setEmail(emailView.getText().toString());
                                    me.setHospitalId(hospitalId);
                                    me.setHospitalName(hospitalView.getText().toString());
                                    me.setMobile(mobileView.getText().toString());
                                    me.setName(nameView.getText().toString());
                                    me.setSkill(skills.toString());
                                    me.setSkilledIllness(diseaseIds);
                                    me.setSpeciality(specialtyView.getText().toString());
                                    me.setTeacher(teachEditText.getText().toString());
                                    me.setTitle(doctorTitleView.getText().toString());
                                    me.setUniversity(schoolEditText.getText().toString());
                                    // An empty practice time is stored as 0. Otherwise the text is
                                    // parsed, and the watcher in onCreate already capped numeric
                                    // input at 127.
                                    me.setWorkingLife("".equals(pacticeEditText.getText().toString()) ? 0 : Integer.valueOf(pacticeEditText.getText().toString()));
                                    me.setQualificationCode(qualificationIdText.getText().toString());
                                    gotoHome();
                                } else {
                                    if (responseObject.getMessage() != null) {
                                        Toast.makeText(AddExtraUserInfoActivity.this, responseObject.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                        // Recorded when the request is sent, not when it succeeds.
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event22");
                    }
                    break;
                default:
                    showDropWindow(v);
                    break;
            }
        }
    };
    /**
     * A one-element array so the anonymous upload callback can increment it. It counts successful
     * photo and identity uploads and is never reset here.
     */
    private int[] uploadImg = new int[1];

    /**
     * NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task and
     * finishes every activity in the old one, this screen included, so Back cannot return here.
     */
    private void gotoHome() {
        Intent intent = new Intent(AddExtraUserInfoActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens an image picker. For a picked image it hides the tick, shows the progress dialog,
     * resizes and recompresses the file, and uploads it under the given type with the cached
     * doctor id, or "1" when no user is cached. On success the tick reappears and imgCounter, if
     * given, is bumped. A null package or URI only shows an error.
     */
    private void uploadImage(String type, final View rightIconView, final int[] imgCounter) {
        ImageSelectDialog isd = new ImageSelectDialog();
        isd.setOnImageSelectedListener(new OnImageSelectedListener() {
            @Override
            public void onImageSelected(ImagePackage imagePackage) {
                if (imagePackage == null || imagePackage.getUri() == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_select_image), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        rightIconView.setVisibility(View.GONE);
                        pd.show();
                        // Profile photos ("img_icon") pass 256 for both size arguments and use
                        // quality 20. Every other type uses 960 and quality 100.
                        int radio = 960;
                        int quality = 100;
                        if ("img_icon".equals(type)) {
                            radio = 256;
                            quality = 20;
                        }
                        Bitmap pic = BitmapUtil.compressImageByResize(imagePackage.getPath(), radio, radio);
                        AuthModel.uploadDertificateImage(type, BitmapUtil.compressImageByQuality(pic, quality), UserCache.me == null ? "1" : UserCache.me.getDoctorId(), new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                // The dialog is hidden on every response, whether it succeeded or
                                // failed.
                                pd.hide();
                                if (responseObject.isSuccess()) {
                                    rightIconView.setVisibility(View.VISIBLE);
                                    // only photo and identity uploads count towards the required photo
                                    if (imgCounter != null) {
                                        imgCounter[0]++;
                                    }
                                    Toast.makeText(getApplicationContext(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (responseObject.getMessage() != null) {
                                        Toast.makeText(getApplicationContext(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } catch (FileNotFoundException e) {
                        // Without this, the dialog shown above would stay up when the file cannot
                        // be read.
                        pd.hide();
                        Toast.makeText(getApplicationContext(), getString(R.string.error_select_image), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        isd.show(getFragmentManager(), null);
    }

    /**
     * Reached both from the focus listener and from the default click case, so one tap can trigger
     * it twice.
     */
    private void showDropWindow(final View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.field_hospital:
                // The hospital window is built once. Its listener writes the picked name into the
                // field, stores the id, and closes the window.
                if (hospitalSelectWindow == null) {
                    hospitalSelectWindow = new HospitalSelectWindow(this);
                    hospitalSelectWindow.setOnSelectListener(new HospitalSelectWindow.OnSelectListener() {
                        @Override
                        public void onSelect(int selectedPosition, TcmHospital selectedItem, String oldAddress) {
                            ((EditText) v).setText(selectedItem.getName());
                            hospitalId = selectedItem.getHospitalId() + "";
                            if (hospitalSelectWindow != null && hospitalSelectWindow.isShowing()) {
                                hospitalSelectWindow.dismiss();
                            }
                        }
                    });
                }
                hospitalSelectWindow.show();
                MobclickAgent.onEvent(MyApplication.getInstance(), "event139");
                break;
            case R.id.field_office:
                // Departments depend on the hospital, so the office picker refuses to open until a
                // hospital has been selected in the hospital window.
                if (hospitalSelectWindow == null || hospitalSelectWindow.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_select_hospital), Toast.LENGTH_SHORT).show();
                } else {
                    if (departmentSelectWindow == null) {
                        departmentSelectWindow = new DepartmentSelectWindow(this);
                    }
                    // The hospital id and the listener are set on every open, so a changed
                    // hospital takes effect the next time the department window is shown.
                    departmentSelectWindow.setHospitalId(hospitalId);
                    departmentSelectWindow.setOnSelectDepartmentListener(new onSelectDepartmentListener() {

                        @Override
                        public void selected(Department department) {
                            ((EditText) v).setText(department.getText());
                            departmentId = department.getValue();
                        }
                    });
                    departmentSelectWindow.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event140");
                }
                break;
            default:
                break;
        }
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
