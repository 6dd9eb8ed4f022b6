/*
 * Posts status-bar notifications that, when tapped, start an activity, start a service or send a
 * broadcast. Each notify2 method wraps the optional intent in a matching one-shot PendingIntent
 * and passes it to notification(), which builds and posts the notice. All notices share one id and
 * are told apart by the from tag, so a new notice with the same from replaces the earlier one.
 */
package com.valvalio.tcm.hffw.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valvalio.tcm.R;

/**
 * 自定义通知管理器
 *
 * 此类可封装指向Activity、Service、Broadcast的通知
 *
 *
 */
public class MyNotificationManager {
    /**
     * This counter is static, so it is shared by all instances and increases for each wrapped
     * intent. Every PendingIntent therefore gets a distinct request code and is not merged with an
     * earlier one. Example: three calls give codes 0, 1 and 2.
     */
    private static int INTENT_REQUEST_CODE = 0;
    private static final int NOTIFY_ID = 11987; // 通知id

    private Context context;
    private NotificationManager notificationManager;

    public MyNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 执行一个界面
     *
     * @param from       哪个模块推送过来
     * @param title      通知标题
     * @param content    通知内容
     * @param intent     通知界面
     */
    public void notify2Activity(String from,
                                String title,
                                String content,
                                Intent intent) {
        PendingIntent pendingIntent = null;
        // A null intent gives a notice with no tap action; the same holds in the other two notify2
        // methods.
        if (intent != null) {
            pendingIntent = PendingIntent.getActivity(context,
                    INTENT_REQUEST_CODE++, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        notification(from, title, content, pendingIntent);
    }

    /**
     * 执行一个Service
     *
     * @param from       哪个模块推送过来
     * @param title      通知标题
     * @param content    通知内容
     * @param intent     通知界面
     */
    public void notify2Service(String from,
                               String title,
                               String content,
                               Intent intent) {
        PendingIntent pendingIntent = null;
        if (intent != null) {
            pendingIntent = PendingIntent.getService(context,
                    INTENT_REQUEST_CODE++, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        notification(from, title, content, pendingIntent);
    }

    /**
     * 执行广播
     * @param from       哪个模块推送过来
     * @param title      通知标题
     * @param content    通知内容
     * @param intent     通知界面
     */
    public void notify2Broadcast(String from,
                               String title,
                               String content,
                               Intent intent) {
        PendingIntent pendingIntent = null;
        if (intent != null) {
            pendingIntent = PendingIntent.getBroadcast(context,
                    INTENT_REQUEST_CODE++, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        notification(from, title, content, pendingIntent);
    }

    /**
     * 消息提醒
     */
    @SuppressWarnings("deprecation")
    public void notification(String from,
                             String title,
                             String content,
                             PendingIntent pendingIntent) {
        // The ticker text is the app name followed by the get_notification string; title and
        // content appear in the expanded view.
        Notification notice = new Notification(R.drawable.ic_launcher,
                context.getString(R.string.app_name)
                        + context.getString(R.string.get_notification),
                System.currentTimeMillis());
        notice.setLatestEventInfo(context, title, content, pendingIntent);
        // Plain assignment replaces any earlier flags, and FLAG_AUTO_CANCEL removes the notice
        // once it is tapped.
        notice.flags = Notification.FLAG_AUTO_CANCEL;
        // 使用系统默认声音
        notice.defaults |= Notification.DEFAULT_SOUND;
        // 发出通知
        notificationManager.notify(from, NOTIFY_ID, notice);
    }

}
