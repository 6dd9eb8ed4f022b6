/*
 * Stand-in for the Baidu Frontia push receiver, written for this app from its subclass
 * services/PushMessageReceiver. onReceive hands the push broadcasts (actions and extras named in
 * com.baidu.android.pushservice.PushConstants) on to the abstract callbacks, so a push message is
 * delivered by sending such a broadcast to the app.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context,
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_DESCRIPTION),
                    intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
        } else if (PushConstants.ACTION_RECEIVE.equals(action)) {
            onMethodResult(context, intent);
        }
    }

    /** A RECEIVE broadcast: the result of a push service call, named by its method extra. */
    private void onMethodResult(Context context, Intent intent) {
        String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
        int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE,
                PushConstants.ERROR_SUCCESS);
        String requestId = intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID);
        if (PushConstants.METHOD_BIND.equals(method)) {
            onBind(context, errorCode, intent.getStringExtra(PushConstants.EXTRA_APP_ID),
                    intent.getStringExtra(PushConstants.EXTRA_USER_ID),
                    intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), requestId);
        } else if (PushConstants.METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if (PushConstants.METHOD_SET_TAGS.equals(method)) {
            onSetTags(context, errorCode,
                    intent.getStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS),
                    intent.getStringArrayListExtra(PushConstants.EXTRA_FAIL_TAGS), requestId);
        } else if (PushConstants.METHOD_DEL_TAGS.equals(method)) {
            onDelTags(context, errorCode,
                    intent.getStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS),
                    intent.getStringArrayListExtra(PushConstants.EXTRA_FAIL_TAGS), requestId);
        } else if (PushConstants.METHOD_LIST_TAGS.equals(method)) {
            onListTags(context, errorCode,
                    intent.getStringArrayListExtra(PushConstants.EXTRA_TAGS), requestId);
        }
    }

    /** Result of binding: errorCode 0 means bound, with the ids the app registers. */
    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    /** A pass-through message and its custom content (null or JSON). */
    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title,
            String description, String customContentString);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags,
            String requestId);
}
