/*
 * Shows and edits the doctor profile cached in UserCache.me. onCreateView binds the form, fills it
 * from that cached doctor, and wires up pickers, validators and upload actions. A toggle switches
 * most fields between editable and read-only. Touching a picker field opens a selection window;
 * the choice writes the field text and, for hospital, department and price, also updates the
 * matching id or value field. One shared watcher rebuilds the description whenever a profile field
 * changes. Submitting checks the form in a fixed order, sends a new TcmRegDoctor through
 * AuthModel.saveExtendsInfo and, on success, copies the values into the cached doctor, while
 * certificate images are uploaded separately through uploadImage.
 */
package com.valvalio.tcm.fragment.child.my;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.activeandroid.query.Select;
import com.valvalio.tcm.R;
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
import com.valvalio.tcm.hffw.android.utils.BitmapUtil;
import com.valvalio.tcm.model.AuthModel;
import com.valvalio.tcm.model.StaticDataModel;
import com.valvalio.tcm.view.DepartmentSelectWindow;
import com.valvalio.tcm.view.DiseaseSelectWindow;
import com.valvalio.tcm.view.HospitalSelectWindow;
import com.valvalio.tcm.widget.DropSpinnerWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 个人信息编辑
 * **/
public class MyInfoFragment extends Fragment {
    /**
     * Form inputs bound in onCreateView. Most are enabled and disabled together by
     * onCheckedChangeListener, and their text is read directly when the form is submitted.
     */
    private EditText nameText;
    private EditText hospitalEditText;
    private EditText ageEditText;
    private EditText mobile;
    private EditText emailEditText;
    private EditText titleEditText;
    private EditText schoolEditText;
    private EditText sexText;
    private EditText teachEditText;
    private DropSpinnerWindow specialtyDropWin;
    private EditText officeEditText;
    private EditText skillEditText;
    private EditText specialEditText;
    private EditText pacticeEditText;
    private EditText readmeEditText;
    private EditText otherQualificationName;

    /**
     * Progress dialog created in onCreateView. It is shown while a certificate image uploads and
     * hidden when the upload answers or the chosen file cannot be opened.
     */
    private ProgressDialog pd;

    /**
     * Drop-down windows are built on demand by onTouchListener and reused on later touches; null
     * means not built yet.
     */
    private DropSpinnerWindow titleDropWin;
    private DropSpinnerWindow sexDropWin;
    private DropSpinnerWindow officeDropWin;

    /**
     * Selection windows created on first touch of the hospital, department and skill fields and
     * kept for reuse.
     */
    private HospitalSelectWindow hospitalSelectWindow;
    private DepartmentSelectWindow departmentSelectWindow;
    private DiseaseSelectWindow diseaseSelectWindow;

    private LinearLayout contentView;

    /**
     * Snapshots of form text, refreshed by textWatcher on every change and used only to compose
     * the description. The skills name is shadowed by a local buffer in the submit handler.
     */
    private String skills; //擅长疾病
    private String department; //科室
    private String title; //职称
    private String teacher; //导师
    private String school; //毕业学校
    private String specialty; //毕业专业
    private String hospital; //就职医院
    private String degree; //学历
    private String worktime; //行医时间
    private String sex;

    /**
     * Diseases picked as skills. Filled from the cached doctor's skill ids in onCreateView and
     * passed by reference to DiseaseSelectWindow. On submit their values become the skilled
     * illness ids.
     */
    private List<Disease> selectedDiseases = new ArrayList<Disease>();
    /**
     * Catalog ids of the picked diseases. Because this is a set, a catalog shared by several
     * diseases appears once. On submit each entry is parsed as a Long and sent as a skilled
     * department.
     */
    private Set<String> catalogs = new HashSet<String>();

    /**
     * Hospital id sent on submit. Replaced by the cached doctor's id in onCreateView and by the
     * picked hospital's id in the hospital picker. The department picker refuses to open, and
     * submit refuses to send, when it is missing.
     */
    private String hospitalId = "0";
    private String hospitalName = "";
    /**
     * Department id sent on submit. An empty string fails submit validation, while "0" passes it.
     */
    private String departmentId = "";
    /**
     * Pending department choice. A picker stores the chosen id here before writing the department
     * text, and the department watcher then moves it into departmentId. "0" marks that nothing is
     * pending.
     */
    private String newDepartmentId = "0";
    private String departmentName = "";

    /**
     * Edit-mode switch; its listener flips the form between editable and read-only.
     */
    private ToggleButton editStatusView; //编辑开关
    /**
     * Consultation price sent on submit. It starts at 10.0 to match the initial 10元/次 text, then
     * takes the cached doctor's price, and later the value of a picked price option.
     */
    private Double consultprice = 10.0; // 默认初始为10元
    private EditText eductionEditText;
    /**
     * Stays true unless the cached doctor has a non-empty description; only in that case is the
     * description put into the readme field.
     */
    private boolean sumEmpty = true;
    private DropSpinnerWindow consultpriceDropWin;
    private EditText consultpriceEditText;
    private LinearLayout qualificationLayout;
    private LinearLayout addressQualificationLayout;
    private LinearLayout businessLicenseLayout;
    private LinearLayout fieldQualification;
    private LinearLayout fieldAddressQualification;
    private LinearLayout fieldIdentifyQualification;
    private LinearLayout fieldOtherQualification;
    private LinearLayout fieldPhotoQualification;
    private LinearLayout fieldBusinessLicense;
    private EditText qualificationIdText;

    private DropSpinnerWindow educationDropWin;
    /**
     * Doctor taken from UserCache.me in onCreateView. When it is null the form is not prefilled
     * and the status-based rules for the qualification id are skipped.
     */
    private TcmRegDoctor me;

    /**
     * Check icons beside each upload row. uploadImage hides one while its image uploads and shows
     * it again when the server reports success.
     */
    private View uploadQualificationRightIcon;
    private View uploadAddressQualificationRightIcon;
    private View uploadOtherQualificationRightIcon;
    private View uploadPhotoQualificationRightIcon;
    private View uploadIdentityQualificationRightIcon;
    private View rightIconBusinessLicense;

    /**
     * Runs when the edit switch changes. Android calls a touch listener only on an enabled view,
     * so disabling the picker fields here also keeps their selection windows from opening in
     * read-only mode.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getResources();
            // Edit mode gives each field its editable background (edit-box style, or spinner style
            // for picker fields) and enables it.
            if (isChecked) {
                //编辑模式开启
                nameText.setBackgroundResource(R.drawable.edittext_bg);
                nameText.setEnabled(true);

                sexText.setBackgroundResource(R.drawable.spinner_bg);
                sexText.setEnabled(true);

                mobile.setBackgroundResource(R.drawable.edittext_bg);
                mobile.setEnabled(true);

                ageEditText.setBackgroundResource(R.drawable.edittext_bg);
                ageEditText.setEnabled(true);

                hospitalEditText.setBackgroundResource(R.drawable.spinner_bg);
                hospitalEditText.setEnabled(true);

                officeEditText.setBackgroundResource(R.drawable.spinner_bg);
                officeEditText.setEnabled(true);

                skillEditText.setBackgroundResource(R.drawable.spinner_bg);
                skillEditText.setEnabled(true);

                emailEditText.setBackgroundResource(R.drawable.edittext_bg);
                emailEditText.setEnabled(true);

                titleEditText.setBackgroundResource(R.drawable.spinner_bg);
                titleEditText.setEnabled(true);

                teachEditText.setBackgroundResource(R.drawable.edittext_bg);
                teachEditText.setEnabled(true);

                schoolEditText.setBackgroundResource(R.drawable.edittext_bg);
                schoolEditText.setEnabled(true);

                specialEditText.setBackgroundResource(R.drawable.edittext_bg);
                specialEditText.setEnabled(true);

                pacticeEditText.setBackgroundResource(R.drawable.edittext_bg);
                pacticeEditText.setEnabled(true);

                readmeEditText.setBackgroundResource(R.drawable.edittext_bg);
                readmeEditText.setEnabled(true);

                eductionEditText.setBackgroundResource(R.drawable.spinner_bg);
                eductionEditText.setEnabled(true);

                consultpriceEditText.setBackgroundResource(R.drawable.spinner_bg);
                consultpriceEditText.setEnabled(true);
                // The qualification id becomes editable only when the cached doctor's status is
                // "3" or "4". The submit handler requires it to be filled in for the same two
                // statuses.
                if (me != null && ("4".equals(me.getStatus()) || "3".equals(me.getStatus()))) {
                    qualificationIdText.setBackgroundResource(R.drawable.edittext_bg);
                    qualificationIdText.setEnabled(true);
                }
            } else {
                //编辑模式关闭
                nameText.setBackgroundResource(R.drawable.unedittext_bg);
                nameText.setEnabled(false);

                sexText.setBackgroundResource(R.drawable.unedittext_bg);
                sexText.setEnabled(false);

                mobile.setBackgroundResource(R.drawable.unedittext_bg);
                mobile.setEnabled(false);

                ageEditText.setBackgroundResource(R.drawable.unedittext_bg);
                ageEditText.setEnabled(false);

                hospitalEditText.setBackgroundResource(R.drawable.unedittext_bg);
                hospitalEditText.setEnabled(false);

                officeEditText.setBackgroundResource(R.drawable.unedittext_bg);
                officeEditText.setEnabled(false);

                skillEditText.setBackgroundResource(R.drawable.unedittext_bg);
                skillEditText.setEnabled(false);

                emailEditText.setBackgroundResource(R.drawable.unedittext_bg);
                emailEditText.setEnabled(false);

                titleEditText.setBackgroundResource(R.drawable.unedittext_bg);
                titleEditText.setEnabled(false);

                teachEditText.setBackgroundResource(R.drawable.unedittext_bg);
                teachEditText.setEnabled(false);

                schoolEditText.setBackgroundResource(R.drawable.unedittext_bg);
                schoolEditText.setEnabled(false);

                specialEditText.setBackgroundResource(R.drawable.unedittext_bg);
                specialEditText.setEnabled(false);

                pacticeEditText.setBackgroundResource(R.drawable.unedittext_bg);
                pacticeEditText.setEnabled(false);

                readmeEditText.setBackgroundResource(R.drawable.unedittext_bg);
                readmeEditText.setEnabled(false);

                eductionEditText.setBackgroundResource(R.drawable.unedittext_bg);
                eductionEditText.setEnabled(false);

                consultpriceEditText.setBackgroundResource(R.drawable.unedittext_bg);
                consultpriceEditText.setEnabled(false);

                // Read-only mode disables the qualification id whatever the status, returning it
                // to its initial locked state.
                qualificationIdText.setBackgroundResource(R.drawable.unedittext_bg);
                qualificationIdText.setEnabled(false);
            }
        }
    };
    /**
     * Shared watcher that onCreateView attaches to the sex, hospital, department, skill, title,
     * teacher, school, specialty, education and practice-time fields. It is attached only when a
     * cached doctor exists, and only after the prefill, so loading the form does not rewrite the
     * description.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // On any change this re-reads the watched fields and rebuilds the description from
        // scratch, replacing whatever is in the readme field.
        public void afterTextChanged(Editable s) {
            sex = sexText.getText().toString();
            hospital = hospitalEditText.getText().toString();
            department = officeEditText.getText().toString();
            skills = skillEditText.getText().toString();
            title = titleEditText.getText().toString();
            teacher = teachEditText.getText().toString();
            school = schoolEditText.getText().toString();
            specialty = specialEditText.getText().toString();
            degree = eductionEditText.getText().toString();
            worktime = pacticeEditText.getText().toString();

            // Each non-empty value adds a phrase ending in a full-width comma, in a fixed order.
            // Skills come last and add no comma. For example, sex 男 and title 主任 alone give
            // 男，主任职称，.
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
            // Drops one trailing full-width comma, which is left whenever the skills value is
            // empty. For example, 男，主任职称， becomes 男，主任职称.
            if ("，".equals(de.substring(de.length() - 1, de.length()))) {
                de = description.substring(0, description.length() - 1);
            }

            // The readme field has no watcher, so writing it here does not run this method again.
            readmeEditText.setText(de);
        }
    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the shared extra-info layout and adapts it to profile editing. It hides the top bar
     * and skip button, shows the edit switch, prefills from the cached doctor and attaches
     * listeners. At the end it forces read-only mode.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (LinearLayout) inflater.inflate(R.layout.activity_add_extra_user_info, container, false);
        pd = new ProgressDialog(getActivity());

        // set decription
        TextView tipUploadQualification = (TextView) contentView.findViewById(R.id.tip_upload_qualification);
        // The tip text is a string resource parsed as HTML, so tags inside it are rendered.
        tipUploadQualification.setText(Html.fromHtml(getString(R.string.tip_upload_qualification)));

        FrameLayout topBar = (FrameLayout) contentView.findViewById(R.id.top_bar);
        // The top bar and, below, the skip button are hidden for this screen.
        topBar.setVisibility(View.GONE);
        nameText = (EditText) contentView.findViewById(R.id.field_name);
        sexText = (EditText) contentView.findViewById(R.id.field_sex);
        mobile = (EditText) contentView.findViewById(R.id.field_mobile);
        ageEditText = (EditText) contentView.findViewById(R.id.field_age);
        hospitalEditText = (EditText) contentView.findViewById(R.id.field_hospital);
        officeEditText = (EditText) contentView.findViewById(R.id.field_office);
        skillEditText = (EditText) contentView.findViewById(R.id.field_skill);
        emailEditText = (EditText) contentView.findViewById(R.id.field_email);
        titleEditText = (EditText) contentView.findViewById(R.id.field_title);
        teachEditText = (EditText) contentView.findViewById(R.id.field_teach);
        schoolEditText = (EditText) contentView.findViewById(R.id.field_school);
        qualificationIdText = (EditText) contentView.findViewById(R.id.qualification_id);
        // The qualification id starts locked; edit mode unlocks it only for the statuses checked
        // in onCheckedChangeListener.
        qualificationIdText.setEnabled(false);
        getResources();
        qualificationIdText.setBackgroundResource(R.drawable.unedittext_bg);
        specialEditText = (EditText) contentView.findViewById(R.id.field_specialty);
        pacticeEditText = (EditText) contentView.findViewById(R.id.field_pacticetime);
        readmeEditText = (EditText) contentView.findViewById(R.id.field_readme);
        eductionEditText = (EditText) contentView.findViewById(R.id.field_education);
        consultpriceEditText = (EditText) contentView.findViewById(R.id.field_consultprice);
        qualificationLayout = (LinearLayout) contentView.findViewById(R.id.qualification_layout);
        addressQualificationLayout = (LinearLayout) contentView.findViewById(R.id.address_qualification_layout);
        businessLicenseLayout = (LinearLayout) contentView.findViewById(R.id.business_license_layout);
        // The price field shows 10元/次 by default; the prefill below replaces that text only with a
        // non-zero cached price.
        editStatusView = (ToggleButton) contentView.findViewById(R.id.editStatus);
        //个人中心设置开关可见
        editStatusView.setVisibility(View.VISIBLE);
        //设置默认价格
        consultpriceEditText.setText("10元/次");

        Button submitBtn = (Button) contentView.findViewById(R.id.btn_commit);
        Button skipBtn = (Button) contentView.findViewById(R.id.btn_later);
        skipBtn.setVisibility(View.GONE);

        // Rows tapped to upload each certificate image; their clicks are handled in
        // onClickListener.
        fieldPhotoQualification = (LinearLayout) contentView.findViewById(R.id.field_photo_qualification);
        fieldQualification = (LinearLayout) contentView.findViewById(R.id.field_qualification);
        fieldAddressQualification = (LinearLayout) contentView.findViewById(R.id.field_address_qualification);
        fieldIdentifyQualification = (LinearLayout) contentView.findViewById(R.id.field_identify_qualification);
        fieldOtherQualification = (LinearLayout) contentView.findViewById(R.id.field_other_qualification);
        fieldBusinessLicense = (LinearLayout) contentView.findViewById(R.id.field_business_license);

        uploadQualificationRightIcon = contentView.findViewById(R.id.right_icon_qualification);
        uploadAddressQualificationRightIcon = contentView.findViewById(R.id.right_icon_address_qualification);
        uploadOtherQualificationRightIcon = contentView.findViewById(R.id.right_icon_other_qualification);
        uploadPhotoQualificationRightIcon = contentView.findViewById(R.id.right_icon_photo_qualification);
        uploadIdentityQualificationRightIcon = contentView.findViewById(R.id.right_icon_identify_qualification);
        rightIconBusinessLicense = contentView.findViewById(R.id.right_icon_business_license);
        otherQualificationName = (EditText) contentView.findViewById(R.id.field_other_qualification_name);

        // Checks the email only when the field loses focus; empty input is accepted.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String value = ((EditText) v).getText().toString();

                    Pattern p; // 正则表达式
                    Matcher m; // 操作的字符串
                    boolean b = false;
                    String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; //电子邮箱
                    p = Pattern.compile(str);
                    if (value != null && !"".equals(value)) {
                        m = p.matcher(value);
                        b = m.find();
                        // Invalid input is cleared and the hint becomes a translucent red error
                        // message (ARGB 0x66ff0000).
                        if (!b) {
                            emailEditText.setText("");
                            emailEditText.setHint("邮箱输入不合法");
                            emailEditText.setHintTextColor(0x66ff0000);
                        }
                    }
                }
            }
        });

        pacticeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps practice years at 127. Empty text counts as 0; a larger number is cleared
                // and a red hint is shown.
                String value = pacticeEditText.getText().toString();
                if ("".equals(value)) {
                    value = "0";
                }
                // Clearing the field runs this watcher again with empty text, which maps to 0 and
                // stops there.
                if (Integer.valueOf(value) > 127) {
                    pacticeEditText.setText("");
                    pacticeEditText.setHint("行医时间值太大");
                    pacticeEditText.setHintTextColor(0x66ff0000);
                }
            }
        });
        // Everything in the following block needs a cached doctor. Without one, the form keeps its
        // layout defaults and no description watcher is attached.
        me = UserCache.me;
        if (me != null) {
            // A null type counts as 0. Type 2 swaps the qualification and registration-place rows
            // for the business-license row.
            int type = me.getType() == null ? 0 : me.getType();
            TextView docStatus = (TextView) contentView.findViewById(R.id.docStatus);
            docStatus.setVisibility(View.VISIBLE);
            docStatus.setText("医师当前状态：" + me.getDocStatusName());
            if (type == 2) {
                qualificationLayout.setVisibility(View.GONE);
                addressQualificationLayout.setVisibility(View.GONE);
                businessLicenseLayout.setVisibility(View.VISIBLE);
            }
            // The ids used by the department picker and by submit come from the cached doctor.
            // consultprice is assigned again below when the price is non-zero.
            hospitalId = me.getHospitalId();
            departmentId = me.getDepartmentId();
            consultprice = me.getConsultPrice();

            nameText.setText(me.getName());
            // Sex code "1" shows 男, and any other value, null included, shows 女. Submit maps it
            // back: 女 sends "0" and anything else sends "1".
            sexText.setText("1".equals(me.getSex()) ? "男" : "女");
            mobile.setText(me.getMobile());


            // The cached age is treated as a birth year. Date.getYear() counts from 1900, so
            // adding 1900 gives the current year, and the difference is the age shown. A birth
            // year 35 below the current year shows 35; a null value shows 0. Submit converts back
            // the same way.
            int age = 0;
            Date now = new Date();
            if (me.getAge() != null) {
                age = now.getYear() + 1900 - me.getAge();
            }

            ageEditText.setText(age + "");
            hospitalEditText.setText(me.getHospitalName());
            skillEditText.setText(me.getSkill());
            emailEditText.setText(me.getEmail());
            titleEditText.setText(me.getTitle());

            // The hospital object's name wins over the plain hospital name, and whichever is used
            // also seeds hospitalName.
            if (me.getHospital() != null) {
                hospitalName = me.getHospital().getName();
            } else {
                hospitalName = me.getHospitalName();
            }
            hospitalEditText.setText(hospitalName);
            officeEditText.setText(me.getDepartmentName());

            // This skill text is replaced below by diseaseStr. Email and title are set a second
            // time with the same values.
            skillEditText.setText(getSkilledIllNames(me));
            emailEditText.setText(me.getEmail());
            titleEditText.setText(me.getTitle());
            teachEditText.setText(me.getTeacher());
            schoolEditText.setText(me.getUniversity());
            specialEditText.setText(me.getSpeciality());

            // A missing working life is shown as 0, which the practice-time watcher accepts.
            pacticeEditText.setText((me.getWorkingLife() == null ? 0 : me.getWorkingLife()) + "");
            qualificationIdText.setText(me.getQualificationCode());
            eductionEditText.setText(me.getDegree());
            // A null or zero price leaves the default price text in place.
            if (me.getConsultPrice() != null && me.getConsultPrice() != 0.0) {
                consultpriceEditText.setText(me.getConsultPrice() + "元/次");
                consultprice = me.getConsultPrice();
            }
            // Builds the skill text from the cached disease ids while also restoring
            // selectedDiseases and catalogs. The disease picker then starts from the saved
            // choices, and submit resends them.
            StringBuffer diseaseStr = new StringBuffer();
            // 设置默认值
            List<Long> diseaseIds = me.getSkilledIllness();
            if (diseaseIds != null) {
                // Only the first ten ids are used. Each is looked up in the local Disease table by
                // its value column, and ids with no row are skipped.
                for (int i = 0; i < diseaseIds.size() && i < 10; i++) {
                    Long id = diseaseIds.get(i);
                    // ActiveAndroid query; executeSingle gives one matching row or null.
                    Disease disease = new Select().from(Disease.class).where("value=?", id + "").executeSingle();
                    if (disease != null) {
                        selectedDiseases.add(disease);
                        catalogs.add(disease.getCatlogId());
                        diseaseStr.append("" + disease.getText());
                        // A comma follows every found name except at the last id or the tenth. Ids
                        // [a, b, c], all found, give A,B,C. With twelve ids the text stops after
                        // the tenth name with no trailing comma.
                        if (i != diseaseIds.size() - 1 && i != 9) {
                            diseaseStr.append(",");
                        }
                    }
                }
            }
            // Overwrites the text from getSkilledIllNames with this capped list.
            skillEditText.setText(diseaseStr.toString());


            // sumEmpty becomes false only for a non-empty cached description, which is then shown
            // unchanged.
            if (!(me.getDescription() == null || "".equals(me.getDescription()))) {
                sumEmpty = false;
            }

            if (!sumEmpty) {
                readmeEditText.setText(me.getDescription());
            }

            // Attached after every prefill setText call so the initial values do not trigger a
            // description rebuild.
            sexText.addTextChangedListener(textWatcher);
            hospitalEditText.addTextChangedListener(textWatcher);
            officeEditText.addTextChangedListener(textWatcher);
            skillEditText.addTextChangedListener(textWatcher);
            titleEditText.addTextChangedListener(textWatcher);
            teachEditText.addTextChangedListener(textWatcher);
            schoolEditText.addTextChangedListener(textWatcher);
            specialEditText.addTextChangedListener(textWatcher);
            eductionEditText.addTextChangedListener(textWatcher);
            pacticeEditText.addTextChangedListener(textWatcher);
        }


        // These lookups return the same views as hospitalEditText and officeEditText.
        EditText hospitalText = (EditText) contentView.findViewById(R.id.field_hospital);
        EditText text = (EditText) contentView.findViewById(R.id.field_specialty);
        EditText officeText = (EditText) contentView.findViewById(R.id.field_office);

        // Picker fields react to touch rather than click. onTouchListener consumes the touch in
        // all but one path, so the EditText does not handle it itself.
        hospitalText.setOnTouchListener(onTouchListener);
        officeText.setOnTouchListener(onTouchListener);
        skillEditText.setOnTouchListener(onTouchListener);
        eductionEditText.setOnTouchListener(onTouchListener);
        titleEditText.setOnTouchListener(onTouchListener);

        // The upload rows and the submit button share onClickListener, which dispatches on the
        // view id.
        fieldPhotoQualification.setOnClickListener(onClickListener);
        fieldQualification.setOnClickListener(onClickListener);
        fieldAddressQualification.setOnClickListener(onClickListener);
        fieldIdentifyQualification.setOnClickListener(onClickListener);
        fieldOtherQualification.setOnClickListener(onClickListener);
        submitBtn.setOnClickListener(onClickListener);
        consultpriceEditText.setOnTouchListener(onTouchListener);
        sexText.setOnTouchListener(onTouchListener);
        fieldBusinessLicense.setOnClickListener(onClickListener);
        // Second watcher on the department field, separate from textWatcher; it keeps departmentId
        // in step with pending picker choices.
        officeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the initial department text (set in onCreateView) and the text watcher
                // below are set up before this point, so only later edits reach here. With no
                // pending choice, the current id resets to "0". Otherwise the newly chosen id
                // becomes the current one and the pending choice is cleared.
                if ("0".equals(newDepartmentId)) {
                    departmentId = "0";
                } else {
                    departmentId = newDepartmentId;
                    newDepartmentId = "0";
                }
            }
        });

        // The listener is set before toggling. Checking and then unchecking makes it run twice,
        // ending in the read-only branch. A single setChecked(false) on an unchecked button would
        // not call it, because the listener fires only on a change.
        editStatusView.setOnCheckedChangeListener(onCheckedChangeListener);
        //分别设置开启和关闭，使输入框按钮在一开始就不可编辑
        editStatusView.setChecked(true);
        editStatusView.setChecked(false);
        return contentView;
    }

    /**
     * Joins the names of the cached doctor's skilled diseases with commas, looking each id up in
     * the local Disease table. Unlike the loop in onCreateView, it has no ten-item limit and
     * leaves selectedDiseases and catalogs untouched.
     */
    private String getSkilledIllNames(TcmRegDoctor me) {
        StringBuffer illNames = new StringBuffer();
        List<Long> ids = me.getSkilledIllness();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                String id = String.valueOf(ids.get(i)) + "";
                // Several rows may share a value; the first row's name is used, and ids with no
                // row add nothing.
                List<Disease> diseases = new Select().from(Disease.class).where("value=?", id).execute();
                if (diseases != null && !diseases.isEmpty()) {
                    illNames.append(diseases.get(0).getText());
                    // The comma is skipped only at the last index, so ids [a, b], both found, give
                    // A,B.
                    if (i != ids.size() - 1) {
                        illNames.append(",");
                    }
                }
            }
        }

        return illNames.toString();
    }


    /**
     * Opens the picker for the touched field, reusing each window once it is built. Choosing an
     * option writes its text into the touched field. Cases also log an analytics event.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        // The event's action is not checked, so every motion event of a touch (down, move, up)
        // runs this code.
        public boolean onTouch(View view, MotionEvent event) {
            // Used by the title, education and price cases to hide the soft keyboard before
            // showing a list.
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (view.getId()) {
                case R.id.field_sex:
                    // Sex options are fixed: value "0" is 女 and "1" is 男, matching the codes used
                    // in prefill and submit.
                    final List<Option> sexList = new ArrayList<Option>();
                    Option female = new Option("0", "女");
                    Option male = new Option("1", "男");
                    sexList.add(female);
                    sexList.add(male);
                    // Later touches reuse the window built on the first touch.
                    if (sexDropWin != null) {
                        sexDropWin.showAsDropDown(view);
                    } else {
                        // The window width follows the field width; its height wraps its content.
                        sexDropWin = new DropSpinnerWindow(getActivity(), sexList, view.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
                        sexDropWin.prepareToShow();
                        sexDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
                            @Override
                            public void onSelect(int selectedPosition, Option selectedItem) {
                                ((EditText) view).setText(selectedItem.getText());
                            }
                        });
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event161");
                    break;
                // The hospital window is built once and keeps its listener. A pick writes the name
                // into the field and updates hospitalId and hospitalName.
                case R.id.field_hospital:
                    if (hospitalSelectWindow == null) {
                        hospitalSelectWindow = new HospitalSelectWindow(getActivity());
                        hospitalSelectWindow.setOnSelectListener(new com.valvalio.tcm.view.HospitalSelectWindow.OnSelectListener() {
                            @Override
                            public void onSelect(int selectedPosition, TcmHospital selectedItem, String oldAddress) {
                                ((EditText) view).setText(selectedItem.getName());
                                // Only the hospital changes here; departmentId keeps its value
                                // until the department text changes.
                                hospitalId = "" + selectedItem.getHospitalId();
                                hospitalName = selectedItem.getName();
                                // The picker closes itself after a choice.
                                if (hospitalSelectWindow != null && hospitalSelectWindow.isShowing())
                                    hospitalSelectWindow.dismiss();
                            }
                        });
                    }
                    hospitalSelectWindow.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event155");
                    break;
                // Department picker. It refuses to open without a hospital id, then shows the
                // departments of the current hospitalId.
                case R.id.field_office:
                    if (hospitalId == null) {
                        Toast.makeText(getActivity(), getString(R.string.tip_select_hospital), Toast.LENGTH_SHORT).show();
                        // Returning false leaves this touch unconsumed; every other path returns
                        // true.
                        return false;
                    }
                    if (departmentSelectWindow == null) {
                        departmentSelectWindow = new DepartmentSelectWindow(getActivity());
                    }
                    // The hospital id is set on every open, so a hospital changed since the last
                    // open is taken into account.
                    departmentSelectWindow.setHospitalId(hospitalId);
                    departmentSelectWindow.show();
                    // The select listener is replaced on each open; only the newest one receives
                    // choices.
                    departmentSelectWindow.setOnSelectDepartmentListener(new DepartmentSelectWindow.onSelectDepartmentListener() {
                        @Override
                        public void selected(Department department) {
                            // Only newDepartmentId is set here, before the text: the text change
                            // runs the watcher that copies it into departmentId.
                            newDepartmentId = department.getValue();
                            officeEditText.setText(department.getText());
                            departmentSelectWindow.dismiss();
                        }
                    });
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event157");
                    break;
                // The disease window is built on first touch and shown on every touch.
                case R.id.field_skill:
                    if (diseaseSelectWindow != null) {
                        diseaseSelectWindow.show();
                    } else {
                        // The window receives the skill field and the same selectedDiseases list
                        // and catalogs set that submit reads, so any changes it makes to them
                        // reach submit.
                        diseaseSelectWindow = new DiseaseSelectWindow(getActivity(), skillEditText, selectedDiseases, catalogs);
                        diseaseSelectWindow.show();
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event158");
                    break;
                case R.id.field_title:
                    //隐藏输入法
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // The title list is fetched from the server only while titleDropWin is null;
                    // after that the built window is reused.
                    if (titleDropWin != null) {
                        titleDropWin.showAsDropDown(view);
                    } else {
                        // Fetched asynchronously; the window is built when the response arrives.
                        StaticDataModel.getTitleList(new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                // On failure, the server message is shown if there is one, and
                                // titleDropWin stays null so the next touch fetches again.
                                if (responseObject.isSuccess()) {
                                    titleDropWin = new DropSpinnerWindow(getActivity(), responseObject.getArrayData(Option.class), view.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
                                    titleDropWin.prepareToShow();
                                    titleDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            ((EditText) view).setText(selectedItem.getText());
                                        }
                                    });
                                } else {
                                    if (responseObject.getMessage() != null)
                                        Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event160");
                    break;
                case R.id.field_education:
                    //隐藏输入法
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Unlike title and price, the education list is fetched on every touch. Once
                    // educationDropWin exists, the fetched list goes unused and the existing
                    // window is shown.
                    StaticDataModel.getEducationList(new OnResponseListener() {
                        @Override
                        public void onResponse(ResponseObject responseObject) {
                            if (responseObject.isSuccess()) {
                                List<Option> educationList = responseObject.getArrayData(Option.class);
                                if (educationDropWin != null) {
                                    educationDropWin.showAsDropDown(view);
                                } else {
                                    educationDropWin = new DropSpinnerWindow(getActivity(), educationList, view.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
                                    educationDropWin.prepareToShow();
                                    educationDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            ((EditText) view).setText(selectedItem.getText());

                                        }
                                    });
                                    educationDropWin.showAsDropDown(view);
                                }
                            } else {
                                if (responseObject.getMessage() != null)
                                    Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event159");
                    break;
                //咨询价格选择框
                case R.id.field_consultprice:
                    //隐藏输入法
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Price options are fetched only while consultpriceDropWin is null; later
                    // touches reuse the window.
                    if (consultpriceDropWin != null) {
                        consultpriceDropWin.showAsDropDown(view);
                    } else {
                        StaticDataModel.getConsultPriceList(new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    consultpriceDropWin = new DropSpinnerWindow(getActivity(), responseObject.getArrayData(Option.class), view.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
                                    consultpriceDropWin.prepareToShow();
                                    consultpriceDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            ((EditText) view).setText(selectedItem.getText());
                                            // The option's value is parsed as a Double and becomes
                                            // the price sent on submit, while the field shows the
                                            // option's label.
                                            consultprice = Double.valueOf(selectedItem.getValue());
                                        }
                                    });
                                } else {
                                    if (responseObject.getMessage() != null)
                                        Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event162");

                    break;
            }
            // Apart from the missing-hospital return, the touch is consumed, so the EditText's own
            // touch handling does not run.
            return true;
        }
    };

    /**
     * Handles the submit button and the certificate upload rows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // A fresh dialog builder is made on each click; only the upload cases use it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            switch (view.getId()) {
                case R.id.field_office:
                    if (hospitalId == null) {
                        Toast.makeText(getActivity(), getString(R.string.tip_select_hospital), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (officeDropWin != null) {
                        officeDropWin.showAsDropDown(view);
                    } else {
                        StaticDataModel.getDepartmentList(hospitalId, new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    officeDropWin = new DropSpinnerWindow(getActivity(), responseObject.getArrayData(Option.class), view.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
                                    officeDropWin.prepareToShow();
                                    officeDropWin.setOnSelectListener(new DropSpinnerWindow.OnSelectListener() {
                                        @Override
                                        public void onSelect(int selectedPosition, Option selectedItem) {
                                            newDepartmentId = selectedItem.getValue();
                                            ((EditText) view).setText(selectedItem.getText());
                                        }
                                    });
                                    officeDropWin.showAsDropDown(view);
                                } else {
                                    if (responseObject.getMessage() != null)
                                        Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event157");
                    break;
                case R.id.btn_commit:
                    // Checks run in order and only the first failure is reported: name, mobile,
                    // hospital, department, skills, then qualification id. The profile is sent
                    // only when all of them pass.
                    if (nameText.getText().toString() == null || "".equals(nameText.getText().toString())) {
                        Toast.makeText(getActivity(), "名字不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!(mobile.getText().toString() != null && !"".equals(mobile.getText().toString()) && mobile.getText().toString().length() == 11)) {
                        // Reached when the mobile text is not exactly 11 characters; its content
                        // is not checked beyond that.
                        Toast.makeText(getActivity(), "手机号输入有误", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(hospitalId) || TextUtils.isEmpty(hospitalEditText.getText())) {
                        // Both a hospital id and hospital text are required.
                        Toast.makeText(MyApplication.getInstance(), "医院必填,不能为空", Toast.LENGTH_SHORT).show();
                    } else if (officeEditText.getText().toString() == null || "".equals(officeEditText.getText().toString()) || "".equals(departmentId)) {
                        // Needs department text and a departmentId other than the empty string.
                        // "0", as set by the department watcher, passes.
                        Toast.makeText(getActivity(), "科室必填,不能为空", Toast.LENGTH_SHORT).show();
                    } else if (selectedDiseases.size() == 0 && me != null && (me.getSkilledDepartment() == null || me.getSkilledDepartment().isEmpty()) && (me.getSkilledIllness() == null || me.getSkilledIllness().isEmpty())) {
                        // Fails only when no disease is selected and a cached doctor exists whose
                        // skilled departments and illnesses are both empty. With no cached doctor
                        // this check is skipped.
                        Toast.makeText(getActivity(), "擅长必填,不能为空", Toast.LENGTH_SHORT).show();
                    } else if (me != null && (("4".equals(me.getStatus()) || "3".equals(me.getStatus())) && (qualificationIdText.getText() == null || "".equals(qualificationIdText.getText().toString())))) {
                        // For a cached doctor with status "3" or "4", the qualification id must be
                        // filled in.
                        Toast.makeText(getActivity(), "您的医师资格证号尚未审核通过，请填写您的医师资格证号", Toast.LENGTH_SHORT).show();
                    } else {
                        // These lists are final because the save callback copies them into the
                        // cached doctor.
                        final List<Long> departments = new ArrayList<Long>();
                        final List<Long> diseaseIds = new ArrayList<Long>();
                        final StringBuffer skills = new StringBuffer();
                        // Disease values are parsed as Long ids, and their names are concatenated
                        // with no separator into the skill text.
                        for (Disease disease : selectedDiseases) {
                            diseaseIds.add(Long.valueOf(disease.getValue()));
                            skills.append(disease.getText());
                        }
                        // Each catalog id, already deduplicated by the set, becomes one skilled
                        // department. The set's iteration order is not defined.
                        for (String catalog : catalogs) {
                            departments.add(Long.valueOf(catalog));
                        }
                        final TcmRegDoctor doctor = new TcmRegDoctor();
                        // Age is sent as a birth year: a typed 40 becomes the current year minus
                        // 40. Empty or non-numeric text leaves it at 0, since the parse throws
                        // before the assignment.
                        int age = 0;
                        if (!TextUtils.isEmpty(ageEditText.getText())) {
                            try {
                                age = Integer.parseInt(ageEditText.getText().toString());
                                Date now = new Date();
                                // 由年龄换算出生年份
                                age = now.getYear() + 1900 - age;
                            } catch (NumberFormatException e) {

                            }
                        }
                        // Copy kept for the callback, which needs an effectively final value.
                        final int finalBirthYear = age;
                        doctor.setAge(age);
                        // 女 is sent as "0"; any other text, including empty, is sent as "1".
                        doctor.setSex("女".equals(sexText.getText().toString()) ? "0" : "1");
                        doctor.setConsultPrice(consultprice);
                        doctor.setDegree(eductionEditText.getText().toString());
                        doctor.setDepartmentId(departmentId);
                        doctor.setDepartmentName(officeEditText.getText().toString());
                        doctor.setDescription(readmeEditText.getText().toString());
                        doctor.setEmail(emailEditText.getText().toString());
                        doctor.setHospitalId(hospitalId);
                        doctor.setHospitalName(hospitalEditText.getText().toString());
                        doctor.setMobile(mobile.getText().toString());
                        doctor.setName(nameText.getText().toString());
                        doctor.setSkill(skills.toString());
                        doctor.setSkilledIllness(diseaseIds);
                        doctor.setSpeciality(specialEditText.getText().toString());
                        doctor.setTeacher(teachEditText.getText().toString());
                        doctor.setTitle(titleEditText.getText().toString());
                        doctor.setUniversity(schoolEditText.getText().toString());
                        // Empty practice time is sent as 0; any other text is parsed as an
                        // Integer.
                        doctor.setWorkingLife("".equals(pacticeEditText.getText().toString()) ? 0 : Integer.valueOf(pacticeEditText.getText().toString()));
                        doctor.setSkilledDepartment(departments);
                        doctor.setQualificationCode(qualificationIdText.getText().toString());
                        // Saves asynchronously. The callback may run after the fragment is
                        // detached, which is why it checks getActivity() for null.
                        AuthModel.saveExtendsInfo(doctor, new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                // The success toast is skipped when the fragment is no longer
                                // attached, but the cache update below still runs.
                                if (responseObject.isSuccess()) {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_LONG).show();
                                    // After a successful save, the shared cached doctor is updated
                                    // field by field from the form. This local shadows the
                                    // fragment's own me field. Skilled departments are not copied
                                    // into the cache, and with no cached doctor nothing is.
                                    TcmRegDoctor me = UserCache.me;
                                    if (me == null)
                                        return;
                                    // Most values are read again from the fields and form state
                                    // when the response arrives, so edits made in the meantime
                                    // land in the cache. The birth year, disease ids and skill
                                    // text are the ones that were submitted.
                                    me.setSex("女".equals(sexText.getText().toString()) ? "0" : "1");
                                    me.setAge(finalBirthYear);
                                    me.setConsultPrice(consultprice);
                                    me.setDegree(eductionEditText.getText().toString());
                                    me.setDepartmentId(departmentId);
                                    me.setDepartmentName(officeEditText.getText().toString());
                                    me.setDescription(readmeEditText.getText().toString());
                                    me.setEmail(emailEditText.getText().toString());
                                    me.setHospitalId(hospitalId);
                                    me.setHospitalName(hospitalEditText.getText().toString());
                                    me.setMobile(mobile.getText().toString());
                                    me.setName(nameText.getText().toString());
                                    me.setSkill(skills.toString());
                                    me.setSkilledIllness(diseaseIds);
                                    me.setSpeciality(specialEditText.getText().toString());
                                    me.setTeacher(teachEditText.getText().toString());
                                    me.setTitle(titleEditText.getText().toString());
                                    me.setUniversity(schoolEditText.getText().toString());
                                    me.setWorkingLife("".equals(pacticeEditText.getText().toString()) ? 0 : Integer.valueOf(pacticeEditText.getText().toString()));
                                    me.setQualificationCode(qualificationIdText.getText().toString());


                                } else {
                                    // On failure the server message is shown when present, and the
                                    // cache is left unchanged.
                                    if (responseObject.getMessage() != null && getActivity() != null)
                                        Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event168");
                    }
                    break;
                // Each upload row first asks for confirmation in a warning dialog. Confirming
                // calls uploadImage with that row's image type and check icon; cancelling only
                // closes the dialog.
                case R.id.field_qualification:
                    builder.setMessage("新提交的证件需要重新审核，请谨慎修改");
                    builder.setTitle("警告");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // upload Image
                                    uploadImage("img_qualification", uploadQualificationRightIcon);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event163");
                    break;
                case R.id.field_address_qualification:
                    builder.setMessage("新提交的证件需要重新审核，请谨慎修改");
                    builder.setTitle("警告");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The registration-place type is also used by the
                                    // business-license row below.
                                    dialog.dismiss();
                                    // upload Image
                                    uploadImage("img_registration_place", uploadAddressQualificationRightIcon);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event164");

                    break;
                case R.id.field_identify_qualification:
                    builder.setMessage("新提交的证件需要重新审核，请谨慎修改");
                    builder.setTitle("警告");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This row and the other-qualification row both upload with
                                    // the img_other type and differ only in the icon they update.
                                    dialog.dismiss();
                                    // upload Image
                                    uploadImage("img_other", uploadIdentityQualificationRightIcon);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event166");

                    break;
                case R.id.field_photo_qualification:
                    builder.setMessage("新提交的证件需要重新审核，请谨慎修改");
                    builder.setTitle("警告");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // upload Image
                                    uploadImage("img_icon", uploadPhotoQualificationRightIcon);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event167");
                    break;
                case R.id.field_other_qualification:
                    // add check
                    if ("".equals(otherQualificationName.getText()+"")) {
                        // An empty other-qualification name puts an error on that field and skips
                        // the dialog.
                        otherQualificationName.setError(getString(R.string.error_no_blank));
                        break;
                    }
                    builder.setMessage("新提交的证件需要重新审核，请谨慎修改");
                    builder.setTitle("警告");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // upload Image
                                    uploadImage("img_other", uploadOtherQualificationRightIcon);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event239");

                    break;
                case R.id.field_business_license:
                    builder.setMessage("新提交的证件需要重新审核，请谨慎修改");
                    builder.setTitle("警告");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // upload Image
                                    uploadImage("img_registration_place", rightIconBusinessLicense);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    MobclickAgent.onEvent(MyApplication.getInstance(), "event165");

                    break;
            }
        }
    };

    /**
     * The lifecycle overrides only delegate to the superclass; the fragment does no work of its
     * own here.
     */
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Opens an image picker dialog. When an image is chosen, it uploads the image under the given
     * certificate type and uses rightIconView to reflect progress and success.
     */
    private void uploadImage(final String type, final View rightIconView) {
        // A new picker dialog is made per call; its listener captures type and rightIconView for
        // this upload.
        final ImageSelectDialog isd = new ImageSelectDialog();
        isd.setOnImageSelectedListener(new ImageSelectDialog.OnImageSelectedListener() {
            @Override
            public void onImageSelected(ImageSelectDialog.ImagePackage imagePackage) {
                // A null package, or one without a URI, shows the select-image error without
                // uploading.
                if (imagePackage != null && imagePackage.getUri() != null) {
                    try {
                        // The icon is hidden before the upload and reappears only on success, so
                        // after a failed upload it stays hidden.
                        rightIconView.setVisibility(View.GONE);
                        pd.show();
                        // The file at the chosen path goes through
                        // BitmapUtil.compressImageByResize with 960 by 960, then
                        // compressImageByQuality with 100, before upload. Without a cached doctor,
                        // the doctor id "1" is sent.
                        AuthModel.uploadDertificateImage(type, BitmapUtil.compressImageByQuality(BitmapUtil.compressImageByResize(imagePackage.getPath(), 960, 960), 100), UserCache.me == null ? "1" : UserCache.me.getDoctorId(), new OnResponseListener() {
                            @Override
                            public void onResponse(ResponseObject responseObject) {
                                // The progress dialog is hidden before either result branch runs.
                                pd.hide();
                                if (responseObject.isSuccess()) {
                                    rightIconView.setVisibility(View.VISIBLE);
                                    Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (responseObject.getMessage() != null)
                                        Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                    } catch (FileNotFoundException e) {
                        // Reached when the chosen file cannot be opened. The progress dialog is
                        // hidden, and the icon stays hidden.
                        pd.hide();
                        Toast.makeText(getActivity(), getString(R.string.error_select_image), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Shows the same error message as the unreadable-file case.
                    Toast.makeText(getActivity(), getString(R.string.error_select_image), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The picker is shown through the fragment manager with no tag.
        isd.show(getFragmentManager(), null);
    }

}
