/*
 * Fetches static reference data from the server and replaces local tables with it in a single
 * database transaction, then reports the outcome through the Handler. startUpdate asks the server
 * which data sets changed since the last stored update time and records their keys in updateSet.
 * It then issues one request per key and starts a DbThread. Each response goes through handleData,
 * which queues a table delete plus the returned rows, removes its key from updateSet and wakes the
 * thread. The thread drains the queue and stops once both the queue and updateSet are empty. It
 * commits only if no request failed, and sends what 1 on success or 0 on failure with the
 * collected error messages.
 */
package com.valvalio.tcm.activity.entrance;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.valvalio.tcm.cache.ClassicPresYaowei;
import com.valvalio.tcm.cache.ClassicPrescription;
import com.valvalio.tcm.cache.Department;
import com.valvalio.tcm.cache.Disease;
import com.valvalio.tcm.cache.DiseaseType;
import com.valvalio.tcm.cache.Symptom;
import com.valvalio.tcm.cache.SymptomZh;
import com.valvalio.tcm.cache.SysMessage;
import com.valvalio.tcm.cache.SysUsefulExps;
import com.valvalio.tcm.cache.TreatMethod;
import com.valvalio.tcm.cache.UpdateInfo;
import com.valvalio.tcm.cache.Yaopin;
import com.valvalio.tcm.cache.YaopinType;
import com.valvalio.tcm.cache.YaopinUnit;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.model.StaticDataModel;
import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 加载静态数据的的接口，从网络获取数据，并存入数据库
 */
public class StaticDataController {

    /**
     * =======================服务器请求 任务标识===============================
     */
    private static final String CLASSIC_FANGJI = "tcm_prescription_patent";
    private static final String CLASSIC_FANGJI_YAOWEI = "tcm_prescription_detail";
    private static final String DISEASE = "tcm_reg_disease_catlog";
    private static final String SKILLED = "tcm_reg_skilled_illness";
    /**
     * No getter checks this key: startUpdate replaces it with the department, useful-experience,
     * unit and type keys, then removes it.
     */
    private static final String STATIC_CODE = "tcm_static_code";
    private static final String STATIC_CODE_DEPARTMENT = "tcm_static_code_department";
    private static final String STATIC_CODE_USEFUL_EXP = "static_code_useful_exp";
    private static final String SYSTEM_INFO = "system_info";
    /**
     * startUpdate always removes this key from the set, so no request is made for it.
     */
    private static final String XIANG_KE_YAO_WEI = "tcm_static_conflict_herbal";
    private static final String YAO_WEI = "tcm_static_herbal_list";
    private static final String YAO_WEI_DAN_WEI = "yao_wei_dan_wei";
    private static final String YAO_WEI_TYPE = "yao_wei_type";
    private static final String ZHENG_ZHUANG = "tcm_static_symptom";
    private static final String ZHENT_HOU = "tcm_static_root_symptom";
    private static final String ZHI_FA = "tcm_static_treatment_method";


    // =======================数据库保存==================================
    /**
     * 用于操作数据库的线程，可以支持分批次保存入库操作
     */
    private DbThread dbThread;
    // 处理回调
    private final Handler handler;
    // 记录更新情况
    private final Set<String> updateSet;
    // 记录错误信息
    private final List<String> errMessage;
    // 时间格式
    private final SimpleDateFormat dateFormater = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    // 记录是否成功
    private boolean isError = false;

    /**
     * 加载静态数据的的接口
     *
     * @param handler 观察者
     */
    public StaticDataController(Handler handler) {
        // Receives one Message per run: what is 1 on success and 0 on failure, and obj is the
        // errMessage list.
        this.handler = handler;
        // Keys of data sets whose response has not been handled yet; the response callbacks remove
        // keys and DbThread reads the set, and its emptiness is the thread's exit condition.
        this.updateSet = new HashSet<String>();
        // Collects the server message of every failed response; this same list object is the
        // payload of the result message.
        this.errMessage = new ArrayList<String>();
    }

    /**
     * Consumer side of the update: run opens one transaction and writes whatever handleData
     * queues, until nothing is queued and no key is pending.
     */
    private class DbThread extends Thread {

        /**
         * Holds raw SQL strings and Model objects in arrival order; a table's delete is queued
         * before its rows, so the new rows are not wiped.
         */
        private final Queue<Object> saveQueue = new ConcurrentLinkedQueue<Object>();

        private SQLiteDatabase database;

        private final Lock lock = new ReentrantLock();

        /**
         * The thread waits on this while the queue is empty but keys are still pending; notifySave
         * signals it.
         */
        private final Condition empty = lock.newCondition();

        /**
         * No lock is taken because the queue is concurrent; the thread sees the new entry on its
         * next loop pass or after notifySave.
         */
        void addModel(Model model) {
            saveQueue.add(model);
        }

        void addSql(String sql) {
            saveQueue.add(sql);
        }

        /**
         * Called after every response, success or failure. The queue and set are changed before
         * this lock is taken, and the thread checks them under the same lock before awaiting, so a
         * signal cannot fall between that check and the await.
         */
        void notifySave() {
            lock.lock();
            try {
                empty.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            // Every write of the run goes through this one handle and transaction, so tables from
            // different responses are committed or rolled back together.
            database = ActiveAndroid.getDatabase();
            database.beginTransaction();

            while (true) {
                if (saveQueue.isEmpty()) {
                    lock.lock();
                    try {
                        // Stops only when nothing is queued and every requested key has been
                        // handled. With pending keys {symptom, yaopin} and only symptom answered,
                        // the thread waits again until yaopin's response removes the last key. If
                        // the server listed no changes, the set is empty from the start and the
                        // loop ends at once.
                        if (saveQueue.isEmpty() && updateSet.isEmpty()) {
                            break;
                        }
                        if (saveQueue.isEmpty()) {
                            // await releases the lock while sleeping; after waking, the loop
                            // re-examines the queue and the set from the top.
                            empty.await();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                } else {
                    Object obj = saveQueue.poll();
                    if (obj != null) {


                        // Strings are the per-table delete statements; a statement that throws is
                        // only logged and does not set isError.
                        if (obj instanceof String) {
                            String sql = (String) obj;
                            try {
                                database.execSQL(sql);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else if (obj instanceof Model) {
                            Model model = (Model) obj;
                            if (model != null) {

                                // Passes the thread's handle, the one holding the open
                                // transaction.
                                model.save(database);
                            }
                        }
                    }
                }
            }

            // If any response failed, the transaction is left unmarked, so endTransaction rolls
            // back every delete and insert of this run and the old tables stay.
            if (!isError) {
                database.setTransactionSuccessful();
            }
            database.endTransaction();
            database.close();
            if (!isError) {
                // Only after a successful run is the UpdateInfo row with nid 1 created if missing
                // and stamped with the current time. startUpdate sends this time next run, so
                // after a failed run the same data sets are requested again.
                UpdateInfo ui = new Select().from(UpdateInfo.class)
                        .where("nid = 1").executeSingle();
                if (ui == null) {
                    ui = new UpdateInfo();
                    ui.setNid(1);
                }
                ui.setLastUpdate(new Date());
                ui.save();
            }
            // obj is errMessage, which holds the messages added by failed responses.
            Message msg = handler.obtainMessage(isError ? 0 : 1, errMessage);
            msg.sendToTarget();
        }
    }


    /**
     * 开启静态数据更新请求
     */
    public void startUpdate() {
        // Reads the stored last-update time; when no row exists yet, null is sent as the date.
        UpdateInfo ui = new Select().from(UpdateInfo.class).where("nid = 1")
                .executeSingle();
        final String updateDate = ui == null ? null : dateFormater.format(ui
                .getLastUpdate());
        StaticDataModel.getUpdateList(updateDate, new OnResponseListener() {

            @Override
            public void onResponse(ResponseObject responseObject) {
                if (responseObject.isSuccess()) {
                    JSONArray json = responseObject.getArrayData();
                    // No list (data null) means nothing to update.
                    int count = json == null ? 0 : json.size();
                    for (int i = 0; i < count; i++) {
                        // Each element is cast to String; the values are the data-set keys
                        // matching the constants above.
                        String v = (String) json.get(i);
                        updateSet.add(v);
                    }

                    // Example: a server list of tcm_static_code, tcm_static_symptom and
                    // tcm_static_conflict_herbal becomes yao_wei_dan_wei, yao_wei_type,
                    // tcm_static_code_department, static_code_useful_exp and tcm_static_symptom,
                    // so five requests follow.
                    if (updateSet.contains("tcm_static_code")) {
                        updateSet.add("yao_wei_dan_wei");
                        updateSet.add("yao_wei_type");
                        updateSet.add("tcm_static_code_department");
                        updateSet.add("static_code_useful_exp");
                        updateSet.remove("tcm_static_code");
                    }
                    updateSet.remove("tcm_static_conflict_herbal");// 不在需要请求这个数据
                } else {
                    // When the change list itself fails, no thread is created and the handler gets
                    // what 0 right away.
                    errMessage.add(responseObject.getMessage());
                    Message msg = handler.obtainMessage(0, errMessage);
                    msg.sendToTarget();
                    return;
                }

                // Created before the getters because their callbacks call addSql, addModel and
                // notifySave on it; it is started only after all requests are issued, and
                // responses arriving earlier just fill the queue.
                dbThread = new DbThread();

                // Each getter sends a request only if its key is in updateSet; this order sets
                // request order, while write order follows response arrival.
                getClassicFangji();// 经典方剂

                getClassicFangjiYw();// 经典方剂药味

                getDisease();// 疾病

                getDiseaseType();// 疾病分类

                getSymptom();// 症状

                getSymptomZh();// 证候

                getTreatMethod();// 治法

                getYaopinUnit();// 药味单位

                getYaopinType();// 药味类型

                getYaopin();// 药物

                getDepartmentAtAllHospital();// 科室信息

                getUsefulExps();// 拟方常用的经验

                getMessage();// 系统通知

                dbThread.start();
            }
        });
    }


    /**
     * 处理服务器发送数据，保存到数据库的操作
     *
     * @param type      服务类型
     * @param tableName 表名
     * @param itemClazz 某张表对应的数据结构
     * @param r         服务器返回结果
     */
    private <T extends Model> void handleData(String type, String tableName,
                                              Class<T> itemClazz, ResponseObject r) {

        // A type that is listed in updateSet but has no getter called in startUpdate stays in the
        // set, so the thread keeps waiting.
        if (r.isSuccess()) {
            // Parses the response array into instances of itemClazz, one per row of the target
            // table.
            List<T> ms = r.getArrayData(itemClazz);
            // A null or empty list leaves the table untouched, without a delete, yet the key still
            // counts as handled below.
            if (ms != null && ms.size() > 0) {
                // 先执行删除语句
                dbThread.addSql("delete from " + tableName);
                // 插入数据
                for (T m : ms) {
                    dbThread.addModel(m);
                }
            }
        } else {
            // Marks the whole run as failed; other responses are still queued and written but
            // rolled back at the end.
            isError = true;
            errMessage.add(r.getMessage());
        }
        // Removed in both branches so that a failed response still lets the thread reach its exit
        // condition.
        updateSet.remove(type);
        Log.i("mytest", "handle " + type + ", shengyu: " + updateSet.size());
        dbThread.notifySave();

    }

    /**
     * 获取经典方剂
     */
    private void getClassicFangji() {
        // The key checked here must equal the key passed to handleData, or that key never leaves
        // updateSet.
        if (updateSet.contains(CLASSIC_FANGJI)) {
            StaticDataModel.getClassicYangfang(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(
                            CLASSIC_FANGJI, "classic_pres",
                            ClassicPrescription.class, r);
                }
            });
        }
    }

    /**
     * 获取经典方剂药味信息
     */
    private void getClassicFangjiYw() {
        if (updateSet.contains(CLASSIC_FANGJI_YAOWEI)) {
            StaticDataModel.getClassicYaofangYaowei(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(
                            CLASSIC_FANGJI_YAOWEI,
                            "classic_pres_yaowei", ClassicPresYaowei.class, r);
                }
            });
        }
    }

    /**
     * 获取疾病信息
     */
    private void getDisease() {
        if (updateSet.contains(DISEASE)) {
            StaticDataModel.getDiseaseInfo(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(DISEASE, "disease", Disease.class, r);
                }
            });
        }
    }

    /**
     * 获取疾病类型信息
     */
    private void getDiseaseType() {
        // The SKILLED key, not a disease-type key, gates this request and fills the disease_type
        // table.
        if (updateSet.contains(SKILLED)) {
            StaticDataModel.getCatalogs(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(SKILLED, "disease_type", DiseaseType.class, r);
                }
            });
        }
    }

    /**
     * 获取静态代码 - 科室信息
     */
    private void getDepartmentAtAllHospital() {
        // Requested when the server listed this key or listed tcm_static_code, which startUpdate
        // expands into it.
        if (updateSet.contains(STATIC_CODE_DEPARTMENT)) {
            StaticDataModel.getDepartments(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(STATIC_CODE_DEPARTMENT, "departments",
                            Department.class, r);
                }
            });
        }
    }

    /**
     * 获取药味单位信息
     */
    private void getYaopinUnit() {
        // Like departments, this key can also come from the tcm_static_code expansion.
        if (updateSet.contains(YAO_WEI_DAN_WEI)) {
            StaticDataModel.getYaopinUnit(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(YAO_WEI_DAN_WEI, "yaopin_unit",
                            YaopinUnit.class, r);
                }
            });
        }
    }

    /**
     * 获取症状信息
     */
    private void getSymptom() {
        if (updateSet.contains(ZHENG_ZHUANG)) {
            StaticDataModel.getSymptom(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(ZHENG_ZHUANG, "symptom", Symptom.class, r);
                }
            });
        }
    }

    /**
     * 获取证候信息
     */
    private void getSymptomZh() {
        if (updateSet.contains(ZHENT_HOU)) {
            StaticDataModel.getSymptomZh(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(ZHENT_HOU, "symptom_zh", SymptomZh.class, r);
                }
            });
        }
    }

    /**
     * 获取治法信息
     */
    private void getTreatMethod() {
        if (updateSet.contains(ZHI_FA)) {
            StaticDataModel.getTreatMethod(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(ZHI_FA, "treat_method", TreatMethod.class, r);
                }
            });
        }
    }

    /**
     * 获取药味类型信息
     */
    private void getYaopinType() {
        // Also reached through the tcm_static_code expansion in startUpdate.
        if (updateSet.contains(YAO_WEI_TYPE)) {
            StaticDataModel.getYaopinType(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(YAO_WEI_TYPE, "yaopin_type", YaopinType.class, r);
                }
            });
        }
    }

    /**
     * 获取药品信息
     */
    private void getYaopin() {
        if (updateSet.contains(YAO_WEI)) {
            StaticDataModel.getYaopin(new OnResponseListener() {

                @Override
                public void onResponse(ResponseObject r) {
                    handleData(YAO_WEI, "yaopin", Yaopin.class, r);
                }
            });
        }
    }

    /**
     * 获取系统通知
     */
    private void getMessage() {
        // A non-empty response replaces the whole message table, since handleData deletes all of
        // its rows first.
        if (updateSet.contains(SYSTEM_INFO)) {
            StaticDataModel.getMessage(new OnResponseListener() {
                @Override
                public void onResponse(ResponseObject r) {
                    handleData(SYSTEM_INFO, "message", SysMessage.class, r);
                }
            });
        }
    }

    /**
     * 获取方剂常用的经验的信息
     */
    private void getUsefulExps() {
        // Also reached through the tcm_static_code expansion; rows go to the sys_useful_exps
        // table.
        if (updateSet.contains(STATIC_CODE_USEFUL_EXP)) {
            StaticDataModel.getUsefulExps(new OnResponseListener() {
                @Override
                public void onResponse(ResponseObject r) {
                    handleData(STATIC_CODE_USEFUL_EXP, "sys_useful_exps", SysUsefulExps.class, r);
                }
            });
        }
    }


    /**
     * 回调接口，用于异步返回结果
     */
    public interface Callback {
        /**
         * 结果回调
         *
         * @param isSuccess 是否成功
         * @param message   错误信息
         */
        void onResult(boolean isSuccess, List<String> message);
    }
}
