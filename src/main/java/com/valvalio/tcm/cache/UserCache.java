/*
 * Process-wide session state for the signed-in doctor and the prescription being composed. Static
 * fields hold the doctor (me) and a cached PopularizeInfo that is mirrored to app preferences
 * under a key containing the doctor id. getInstance lazily creates one shared instance holding
 * per-day booking counts, the current prescription's selections and assorted screen data. Each
 * selection category pairs a Set of keys for duplicate checks with a List that keeps insertion
 * order. clearZxcf resets the selections for a new prescription, while clear resets only the
 * static doctor data.
 */
package com.valvalio.tcm.cache;

import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.entity.vo.BookLog;
import com.valvalio.tcm.entity.vo.PopularizeInfo;
import com.valvalio.tcm.entity.vo.PrescriptionInfo;
import com.valvalio.tcm.entity.vo.TreatmentInfo;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCache {

    /**
     * Prefix for the preference key; the current doctor's id is appended, so each doctor's
     * PopularizeInfo JSON lives under its own entry.
     */
    private static final String PREFRENCE_POPULARIZE_INFO = "PREFRENCE_POPULARIZE_INFO";
    /**
     * Day-level pattern used by both setBookNums and getBookNum so they build the same map key;
     * the time of day is dropped, so any time on a day maps to that day.
     */
    private final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Signed-in doctor; while it is null, getPopularizeInfo returns null and setPopularizeInfo
     * does nothing.
     */
    public static TcmRegDoctor me;

    private static UserCache instance;
    /**
     * In-memory copy of the preference entry; null means not loaded yet, absent from preferences,
     * or reset by clear.
     */
    private static PopularizeInfo popularizeInfo;
    /**
     * Lookup from formatted day to count, rebuilt by setBookNums; it stays null until the first
     * setBookNums call, and getBookNum treats that as no bookings.
     */
    private Map<String, Integer> bookNumsMap;
    private List<BookNum> bookNums;
    /**
     * Sid keys for selSymptomZh, used for duplicate checks; the select, delete and clear methods
     * change both collections together.
     */
    private final Set<String> selSymptomZhSids = new HashSet<String>();
    private final List<SymptomZh> selSymptomZh = new LinkedList<SymptomZh>();


    private final Set<String> selTreatMethodMids = new HashSet<String>();
    private final List<TreatMethod> selTreatMethod = new LinkedList<TreatMethod>();

    // 当前处方的中医症候症状
    private final Set<String> selSymptomSids = new HashSet<String>();
    /**
     * Each entry is keyed in selSymptomSids by its sid, or by its name when the sid is "0".
     */
    private final List<Symptom> selSymptom = new LinkedList<Symptom>();
    // 当前处方的脉象
    private final Set<String> selMaixiang = new HashSet<String>();
    /**
     * Keeps insertion order, while selMaixiang holds the same strings for fast membership checks.
     */
    private final List<String> selMaixiangList = new LinkedList<String>();
    // 当前处方的药方
    private final Set<String> selFangjiIds = new HashSet<String>();
    private final List<PrescriptionInfo> selFangji = new LinkedList<PrescriptionInfo>();
    // 当前处方的药品
    private final Set<Long> selYaopinIds = new HashSet<Long>();
    private final List<Yaopin> selYaopin = new LinkedList<Yaopin>();
    //每次开新开方时，保存当前处方的父预约id
    private Long currentZxcfBookId;

    /**
     * Resets the doctor and the doctor's cached promoter record; the instance and selections remain.
     */
    public static void clear() {
        UserCache.me = null;
        popularizeInfo = null;
    }

    /**
     * Loads lazily. With a doctor set and nothing cached, it parses the JSON stored under the
     * prefix plus the doctor id; a null or empty string leaves the result null. A parse failure is
     * printed and null is returned, so the next call tries again. The cached copy is not checked
     * against the doctor id, so switching doctors needs clear() first.
     */
    public static PopularizeInfo getPopularizeInfo() {
        if (null == me) {
            return null;
        }
        if (null == popularizeInfo) {
            String jsonPopularizeInfo = MyApplication.getPreference(PREFRENCE_POPULARIZE_INFO + me.getDoctorId());
            try {
                if (null != jsonPopularizeInfo && !"".equals(jsonPopularizeInfo)) {
                    popularizeInfo = JSON.parseObject(jsonPopularizeInfo, PopularizeInfo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return popularizeInfo;
    }

    /**
     * Does nothing without a doctor. Otherwise it updates both the memory copy and the preference;
     * null is written as an empty string, which getPopularizeInfo reads as absent.
     */
    public static void setPopularizeInfo(PopularizeInfo popularizeInfo) {
        if (null != me) {
            UserCache.popularizeInfo = popularizeInfo;
            if (null != popularizeInfo) {
                MyApplication.setPreference(PREFRENCE_POPULARIZE_INFO + me.getDoctorId(), JSON.toJSONString(popularizeInfo));
            } else {
                MyApplication.setPreference(PREFRENCE_POPULARIZE_INFO + me.getDoctorId(), "");
            }
        }
    }

    private UserCache() {
    }

    private static final Object LOCK = new Object();

    /**
     * The outer check skips locking once the instance exists; the inner check under LOCK stops two
     * threads that both saw null from creating two instances.
     */
    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new UserCache();
                }

            }
        }
        return instance;
    }

    /**
     * Month is zero-based as Calendar expects, so month 0 and day 5 give a key ending in -01-05. A
     * lenient Calendar rolls out-of-range values over, so day 32 of month 0 formats as -02-01.
     * Returns 0 when no counts were set or the day has no entry.
     */
    public int getBookNum(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        String key = dateFormater.format(cal.getTime());
        if (bookNumsMap != null && bookNumsMap.containsKey(key)) {
            return bookNumsMap.get(key);
        }
        return 0;
    }

    public List<BookNum> getBookNums() {
        return this.bookNums;
    }

    /**
     * Keeps the list reference and rebuilds the existing map from scratch. A null list leaves the
     * map empty, so every day then reports 0. Two entries on the same day share one key, and the
     * later entry's num wins.
     */
    public void setBookNums(List<BookNum> bookNums) {
        this.bookNums = bookNums;
        if (null == bookNumsMap) {
            bookNumsMap = new HashMap<String, Integer>();
        } else {
            bookNumsMap.clear();
        }
        if (this.bookNums != null) {
            for (BookNum bn : bookNums) {
                bookNumsMap.put(dateFormater.format(bn.getBookDate()), bn.getNum());
            }
        }
    }

    public Long getCurrentZxcfBookId() {
        return currentZxcfBookId;
    }

    public void setCurrentZxcfBookId(Long currentZxcfBookId) {
        this.currentZxcfBookId = currentZxcfBookId;
    }

    /**
     * Returns the live list, unlike getSelSymptom, which returns a copy; changing it directly
     * bypasses selSymptomZhSids and leaves the two collections out of step.
     */
    public List<SymptomZh> getSelSymptomZh() {
        return this.selSymptomZh;
    }

    /**
     * Does nothing unless the sid is in the set; otherwise it removes the first list entry with
     * the same sid together with its key.
     */
    public void delSelectSymptomZh(SymptomZh s) {
        if (isSelectedSymptomZh(s)) {
            Iterator<SymptomZh> i = selSymptomZh.iterator();
            while (i.hasNext()) {
                SymptomZh sz = i.next();
                if (sz.getSid().equals(s.getSid())) {
                    selSymptomZhSids.remove(sz.getSid());
                    i.remove();
                    break;
                }
            }

        }
    }

    /**
     * Ignores a SymptomZh whose sid is already selected, so the first instance added stays in the
     * list.
     */
    public void selectedSymptomZh(SymptomZh sz) {
        if (!isSelectedSymptomZh(sz)) {
            selSymptomZhSids.add(sz.getSid());
            selSymptomZh.add(sz);
        }
    }

    public boolean isSelectedSymptomZh(SymptomZh s) {
        return selSymptomZhSids.contains(s.getSid());
    }

    public void removeAllSymptomZh() {
        selSymptomZhSids.clear();
        selSymptomZh.clear();
    }


    /**
     * Live list, like getSelSymptomZh; change it only through the methods below so
     * selTreatMethodMids stays in step.
     */
    public List<TreatMethod> getSelTreatMethod() {
        return this.selTreatMethod;
    }

    /**
     * Matches by mid and removes only the first list entry with that mid, together with its key.
     */
    public void delSelectTreatMethod(TreatMethod treatMethod) {
        if (isSelectedTreatMethod(treatMethod)) {
            Iterator<TreatMethod> i = selTreatMethod.iterator();
            while (i.hasNext()) {
                TreatMethod tm = i.next();
                if (tm.getMid().equals(treatMethod.getMid())) {
                    selTreatMethodMids.remove(treatMethod.getMid());
                    i.remove();
                    break;
                }
            }

        }

    }

    public void selTreatMethod(TreatMethod treatMethod) {
        if (!isSelectedTreatMethod(treatMethod)) {
            selTreatMethod.add(treatMethod);
            selTreatMethodMids.add(treatMethod.getMid());
        }
    }

    public boolean isSelectedTreatMethod(TreatMethod treatMethod) {
        return selTreatMethodMids.contains(treatMethod.getMid());
    }

    public void removeAllTreatMethod() {
        selTreatMethod.clear();
        selTreatMethodMids.clear();
    }

    /**
     * Returns a fresh ArrayList copy that callers may change freely; the Symptom objects
     * themselves are shared.
     */
    public List<Symptom> getSelSymptom() {
        List<Symptom> result = new ArrayList<Symptom>();
        result.addAll(selSymptom);
        return result;
    }

    /**
     * A sid of "0" keys the symptom by its name. For example, sid-"0" symptoms named A and B are
     * both added, while a second one named A is ignored.
     */
    public void selectSymptom(Symptom s) {
        if (!isSelectedSymptom(s)) {
            if ("0".equals(s.getSid())) {
                selSymptomSids.add(s.getName());
            } else {
                selSymptomSids.add(s.getSid());
            }

            selSymptom.add(s);
        }
    }

    /**
     * Uses the same key rule as selectSymptom. For sid "0", a list entry must match both sid and
     * name; otherwise the first entry with the same sid is removed.
     */
    public void deSelectSymptom(Symptom s) {
        if (isSelectedSymptom(s)) {
            Iterator<Symptom> iter = selSymptom.iterator();
            while (iter.hasNext()) {
                Symptom ss = iter.next();
                if ("0".equals(s.getSid())) {
                    if (ss.getSid().equals(s.getSid()) && ss.getName().equals(s.getName())) {
                        selSymptomSids.remove(s.getName());
                        iter.remove();
                        break;
                    }
                } else {
                    if (ss.getSid().equals(s.getSid())) {
                        selSymptomSids.remove(ss.getSid());
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }

    public boolean isSelectedSymptom(Symptom s) {
        if ("0".equals(s.getSid())) {
            return selSymptomSids.contains(s.getName());
        }
        return selSymptomSids.contains(s.getSid());
    }

    private void removeAllSymptem() {
        selSymptomSids.clear();
        selSymptom.clear();
    }

    public List<String> getSelMaixiang() {
        List<String> result = new ArrayList<String>();
        result.addAll(selMaixiangList);
        return result;
    }

    public void addMaixiang(String maixiang) {
        if (!selMaixiang.contains(maixiang)) {
            selMaixiang.add(maixiang);
            selMaixiangList.add(maixiang);
        }
    }

    /**
     * List.remove(Object) drops only the first equal string; the set check in addMaixiang ensures
     * the list holds each string at most once.
     */
    public void removeMaixiang(String maixiang) {
        if (selMaixiang.contains(maixiang)) {
            selMaixiang.remove(maixiang);
            selMaixiangList.remove(maixiang);
        }
    }

    private void removeAllMaixiang() {
        selMaixiang.clear();
        selMaixiangList.clear();
    }

    public List<PrescriptionInfo> getSelYaofang() {
        List<PrescriptionInfo> result = new ArrayList<PrescriptionInfo>();
        result.addAll(selFangji);
        return result;
    }

    public void selectFangji(PrescriptionInfo pi) {
        if (!isFangjiSelected(pi)) {
            selFangjiIds.add(pi.getPrescriptionId());
            selFangji.add(pi);
        }
    }

    /**
     * Removes the id from the set first, then the first list entry with the same prescriptionId.
     */
    public void deselectFangji(PrescriptionInfo pi) {
        if (isFangjiSelected(pi)) {
            selFangjiIds.remove(pi.getPrescriptionId());
            Iterator<PrescriptionInfo> iter = selFangji.iterator();
            while (iter.hasNext()) {
                PrescriptionInfo pii = iter.next();
                if (pii.getPrescriptionId().equals(pi.getPrescriptionId())) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    public boolean isFangjiSelected(PrescriptionInfo pi) {
        return selFangjiIds.contains(pi.getPrescriptionId());
    }

    public void removeAllFangji() {
        selFangjiIds.clear();
        selFangji.clear();
    }

    public List<Yaopin> getSelYaopin() {
        List<Yaopin> result = new ArrayList<Yaopin>();
        result.addAll(selYaopin);
        return result;
    }

    /**
     * One overload reads the hid from a Yaopin and the other takes the id directly; both check the
     * same Long set.
     */
    public boolean isYaopinSelected(Yaopin yp) {
        return selYaopinIds.contains(yp.getHid());
    }

    public boolean isYaopinSelected(Long ypId) {
        return selYaopinIds.contains(ypId);
    }

    public void selectYaopin(Yaopin yp) {
        if (!isYaopinSelected(yp)) {
            selYaopinIds.add(yp.getHid());
            selYaopin.add(yp);
        }
    }

    public void deselectYaopin(Yaopin yp) {
        if (isYaopinSelected(yp)) {
            selYaopinIds.remove(yp.getHid());
            Iterator<Yaopin> iter = selYaopin.iterator();
            while (iter.hasNext()) {
                Yaopin y = iter.next();
                if (y.getHid().equals(yp.getHid())) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Works like the Yaopin overload but compares list entries to the given id with Long.equals,
     * so an equal value matches even when it is a different Long object.
     */
    public void deselectYaopin(Long ypId) {
        if (isYaopinSelected(ypId)) {
            selYaopinIds.remove(ypId);
            Iterator<Yaopin> iter = selYaopin.iterator();
            while (iter.hasNext()) {
                Yaopin y = iter.next();
                if (y.getHid().equals(ypId)) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    public void removeAllYaopin() {
        selYaopinIds.clear();
        selYaopin.clear();
    }


    /**
     * Empties every selection list and its key set and drops the Zlbg details; currentZxcfBookId,
     * the booking counts, and the patient, booking and treatment info are left unchanged.
     */
    public void clearZxcf() {
        removeAllSymptem();
        removeAllMaixiang();
        removeAllFangji();
        removeAllSymptomZh();
        removeAllTreatMethod();
        removeAllYaopin();
        zlbg = null;
    }

    private Zlbg zlbg;

    public Zlbg getZlbg() {
        return zlbg;
    }

    public void setZlbg(Zlbg zlbg) {
        this.zlbg = zlbg;
    }

    /**
     * Extra details for the prescription being composed; clearZxcf drops them, and
     * prescriptionCount starts at 1.
     */
    public static class Zlbg {
        private String boilType;
        private String diagnosis;
        private String takingMethod;
        private Integer prescriptionCount = 1;
        private String foodAvoid;

        public String getBoilType() {
            return boilType;
        }

        public void setBoilType(String boilType) {
            this.boilType = boilType;
        }

        public String getTakingMethod() {
            return takingMethod;
        }

        public void setTakingMethod(String takingMethod) {
            this.takingMethod = takingMethod;
        }

        public Integer getPrescriptionCount() {
            return prescriptionCount;
        }

        public void setPrescriptionCount(Integer prescriptionCount) {
            this.prescriptionCount = prescriptionCount;
        }

        public String getFoodAvoid() {
            return foodAvoid;
        }

        public void setFoodAvoid(String foodAvoid) {
            this.foodAvoid = foodAvoid;
        }

        public String getDiagnosis() {
            return diagnosis;
        }

        public void setDiagnosis(String diagnosis) {
            this.diagnosis = diagnosis;
        }
    }

    private List<SysMessage> recvedNewInterativeMessages;

    public List<SysMessage> getRecvedNewInterativeMessages() {
        return this.recvedNewInterativeMessages;
    }

    public void setRecvedNewInterativeMessages(List<SysMessage> recvedNewInterativeMessages) {
        this.recvedNewInterativeMessages = recvedNewInterativeMessages;
    }

    private boolean isShowInterativeFragment;

    public boolean isShowInterativeFragment() {
        return this.isShowInterativeFragment;
    }

    public void setShowInterativeFragment(boolean isShowInterativeFragment) {
        this.isShowInterativeFragment = isShowInterativeFragment;
    }

    private ClinicInfoModel.PatientInfo patientInfo;

    public ClinicInfoModel.PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(ClinicInfoModel.PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    private BookLog bookInfo;

    public BookLog getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookLog bookInfo) {
        this.bookInfo = bookInfo;
    }

    private TreatmentInfo treatmentInfo;

    public TreatmentInfo getTreatmentInfo() {
        return treatmentInfo;
    }

    public void setTreatmentInfo(TreatmentInfo treatmentInfo) {
        this.treatmentInfo = treatmentInfo;
    }
}
