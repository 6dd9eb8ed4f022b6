/*
 * Application subclass that, when the process starts, prepares the download directories, rebuilds
 * the static base URLs from the stored server host and port, and sets up the shared HTTP client,
 * the afinal database and bitmap loader, Umeng analytics, ActiveAndroid, and Baidu location and
 * push. Other code reaches these through static fields and getInstance(), so they are usable only
 * after onCreate has run init(). Activities report their lifecycle through the onActivity methods,
 * which keep a list of live activities and the foreground one and feed Umeng page tracking. exit()
 * finishes that list and releases the shared SoundPool.
 */
package com.valvalio.tcm.hffw.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.activeandroid.ActiveAndroid;
import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.message.LocalSession;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.utils.UriUtil;
import com.valvalio.tcm.hffw.android.utils.location.BaiDuLocationManager;
import com.valvalio.tcm.hffw.android.utils.location.LocationUtil;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.display.Displayer;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

/**
 * Android应用程序自定义类
 *
 */
public class MyApplication extends FrontiaApplication {
    public static final String PROTOCOL = "http";
    public static final String PREFIX = "";
    /**
     * These are the defaults; init() overwrites them from the diaobao_host and diaobao_port
     * preferences.
     */
    public static String SERVER = "www.healthapp.example";
    public static int PORT = 80;

    /**
     * Built from the default SERVER and PORT at class load, with no trailing slash; init() rebuilds
     * it the same way from the stored host and port.
     */
    public static String BASE_URL = PROTOCOL +"://" +  SERVER + ":"
        + PORT;

    /**
     * Computed at class load and rebuilt by init() with BASE_URL.
     */
    public static String UPDATE_URL = PROTOCOL + "://" + SERVER + ":"
        + PORT + "/app/doctor/";

    public static HttpUtil httpUtil;
    public static FinalBitmap imageLoader;
    public String DOWNLOAD_STORE_PATH;                     //下载文件存放目录
    public String DOWNLOAD_IMAGES_STORE_PATH;              //接收的图片内容文件存放目录
    public static FinalDb finalDb;
    /**
     * Screen density scale; it stays at -1 until init() reads it from the display metrics, so
     * readers before onCreate see that sentinel.
     */
    public static float density = -1f;
    private static SharedPreferences globalPreference;
    private static Displayer imageDisplayer = new SimpleDisplayer();
    /**
     * Assigned at the start of init(), so getInstance() returns null before Application.onCreate
     * has run.
     */
    private static MyApplication instance = null;

    public BaiDuLocationManager baiDuManager;   //百度地图定位管理类

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // close db connection
        ActiveAndroid.dispose();
    }

    private void init() {
        instance = this;

        // DOWNLOAD_STORE_PATH ends with a slash, so callers such as the update download append a
        // file name directly; mkdirs on the images subfolder also creates the parent tcm_download
        // folder.
        DOWNLOAD_STORE_PATH = UriUtil.getDataPath(this) + "/tcm_download/";
        DOWNLOAD_IMAGES_STORE_PATH = DOWNLOAD_STORE_PATH + "images/";      //图片的相关地址
        File imagefile = new File(DOWNLOAD_IMAGES_STORE_PATH);
        imagefile.mkdirs();

        //初始化百度地图设置
        SDKInitializer.initialize(this);
        baiDuManager = new BaiDuLocationManager();
        //获取密度
        density = getResources().getDisplayMetrics().density;
        //偏好设置
        globalPreference = getSharedPreferences(MyApplication.class.getPackage().getName(),
                Context.MODE_PRIVATE);
        try {
            SERVER = getPreference("diaobao_host");
            PORT = Integer.parseInt(getPreference("diaobao_port"));
            BASE_URL = PROTOCOL +"://" +  SERVER + ":" + PORT;
            UPDATE_URL = BASE_URL + "/app/doctor/";
        } catch (Exception e) {}
        //初始化函数调用
        httpUtil = new HttpUtil();
        // Both timeouts are in milliseconds: 5 s to connect and 30 s for socket reads.
        httpUtil.configTimeout(5 * 1000);
        httpUtil.configSoTimeout(30 * 1000);
        initFinalDb();
        imageLoader = FinalBitmap.create(this);
        imageLoader.configBitmapLoadThreadSize(3);
        imageLoader.configDiskCachePath(this.getFilesDir().toString());
        // The image disk cache is capped at 20 * 1024 * 1024 = 20971520 bytes and lives in the
        // app's private files directory, with three threads loading bitmaps.
        imageLoader.configDiskCacheSize(20 * 1024 * 1024);
        imageLoader.configLoadingImage(R.drawable.default_img);
        imageLoader.configLoadfailImage(R.drawable.error_img);
        imageLoader.configDisplayer(imageDisplayer);
        initUmeng();

        //初始化自定义的数据库连接信息
        try {
            ActiveAndroid.initialize(this);
        } catch (Exception e){}

        //初始化百度云推送功能
        FrontiaApplication.initFrontiaApplication(this);
    }

    private void initFinalDb() {
        try {
            // Opens the database named after the package at schema version 3 with debug on; the
            // listener upgrades older schemas step by step.
            finalDb = FinalDb.create(this, this.getPackageName(), true, 3, new FinalDb.DbUpdateListener() {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The two checks are cumulative, not exclusive. A database at version 1 gets
                    // the attribute column and the four principal columns, while one at version 2
                    // gets only the principal columns. Each block catches SQLException on its own,
                    // so a failure in the first block does not stop the second. Within the second
                    // block, a failure skips the remaining ALTER statements.
                    if (oldVersion <= 1) {
                        try {
                            db.execSQL("ALTER TABLE " + FinalDb.getTableName(Message.class)
                                    + " ADD COLUMN attribute");
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    if (oldVersion <= 2) {
                        try {
                            db.execSQL("ALTER TABLE " + FinalDb.getTableName(Message.class)
                                    + " ADD COLUMN principalId");
                            db.execSQL("ALTER TABLE " + FinalDb.getTableName(Message.class)
                                    + " ADD COLUMN principalName");
                            db.execSQL("ALTER TABLE " + FinalDb.getTableName(LocalSession.class)
                                    + " ADD COLUMN principalId");
                            db.execSQL("ALTER TABLE " + FinalDb.getTableName(LocalSession.class)
                                    + " ADD COLUMN principalName");
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startLocation(){
        // Needs init() to have created baiDuManager; closeLocation stops the same monitor.
        baiDuManager.startMonitor();
    }

    /**
     * Reads the location through LocationUtil with the application context, not from baiDuManager.
     */
    public BDLocation getLocation(){
        return LocationUtil.getLocationInfo(getApplicationContext());
    }

    public void closeLocation(){
        baiDuManager.stopMonitor();
    }
    
    /**
     * Umeng runs in debug mode, and its automatic activity duration tracking is off because
     * onActivityResume and onActivityPause report pages by class name themselves.
     */
    private void initUmeng() {
        // 测试模式
        MobclickAgent.setDebugMode(true);
        // activity的自动收集器
        MobclickAgent.openActivityDurationTrack(false);
        // 从服务器更新配置信息
        MobclickAgent.updateOnlineConfig(this);
    }

    /** 存活的Activity列表 */
    private List<Activity> aliveActivities = new ArrayList<Activity>();
    /** 当前活动的Activity */
    private Activity currentActivity;

    public void onActivityCreate(Activity activity) {
        addActivity(activity);
    }

    public void onActivityDestroy(Activity activity) {
        removeActivity(activity);
    }

    /**
     * Must be paired with onActivityPause from the same activity. onPageStart and onPageEnd are
     * keyed by the activity's class name, while onResume and onPause are reported against the
     * application.
     */
    public void onActivityResume(Activity activity) {
        setCurrentActivity(activity);
        //添加统计信息
        MobclickAgent.onPageStart(activity.getClass().getName());
        MobclickAgent.onResume(this);
    }
    /**
     * Clears the current activity, so getCurrentActivity returns null between one activity's pause
     * and the next one's resume.
     */
    public void onActivityPause(Activity activity) {
        //添加统计信息
        setCurrentActivity(null);
        MobclickAgent.onPageEnd(activity.getClass().getName());
        MobclickAgent.onPause(this);
    }

    private void addActivity(Activity activity) {
        // The list holds strong references, and an activity stays in it until onActivityDestroy
        // removes it. Adding the same activity twice keeps two entries, and remove drops only the
        // first.
        aliveActivities.add(activity);
    }

    private void removeActivity(Activity activity) {
        aliveActivities.remove(activity);
    }

    private void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Returns an iterator over the live list itself, not a copy, so adding or removing activities
     * while iterating makes it throw ConcurrentModificationException.
     */
    public Iterator<Activity> getAliveActivities() {
        return aliveActivities.iterator();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** 结束所有打开的Activity */
    public void finishAllActivity() {
        // finish() does not remove entries here; removal happens later through onActivityDestroy.
        // Each finish is guarded so that one failing activity does not stop the rest.
        for (Activity activity : aliveActivities) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a missing key, and it depends on init() having assigned globalPreference.
     */
    public static String getPreference(String name) {
        return globalPreference.getString(name, null);
    }

    public static void setPreference(String name, String value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        globalPreference.edit().putString(name, value).commit();
    }

    private static final String PRE_DEVICE_ID = "pre_device_id";

    /**
     * 获得设备id
     * 
     * 优先获取IMEI，取不到则生成一个唯一的id，保存下次使用
     */
    public static String getDeviceId_2() {
        // Falls back in order from the telephony device id to the stored pre_device_id preference,
        // then to a new random UUID. The UUID is saved so later calls return the same value. Needs
        // init() to have run, since it uses getInstance() and the preference store.
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        if (null == deviceId) {
            deviceId = getPreference(PRE_DEVICE_ID);
            if (null == deviceId) {
                deviceId = UUID.randomUUID().toString();
                setPreference(PRE_DEVICE_ID, deviceId);
            }
        }

        return deviceId;
    }

    /**
     * 退出程序
     */
    public void exit() {
        // 结束所有的活动
        finishAllActivity();
        // 回收播放声音资源
        try {
            // Releases the static SoundPool shared by MyAudioManager; after this, its loaded
            // sounds no longer play in this process.
            MyAudioManager.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
