/*
 * Stand-in for the Baidu push SDK, written for this app from its calls (BdPushUtil,
 * PushMessageReceiver). This is the one place that names the broadcasts the push service sends to
 * the app and their extras, so a test can build the same intents.
 */
package com.baidu.android.pushservice;

/**
 * Actions and extras of the push broadcasts. FrontiaPushMessageReceiver reads them:
 * <ul>
 * <li>ACTION_MESSAGE: EXTRA_MESSAGE_STRING, EXTRA_CUSTOM_CONTENT &rarr; onMessage.</li>
 * <li>ACTION_RECEIVE with EXTRA_METHOD and EXTRA_ERROR_CODE (int, 0 = success, the default):
 * METHOD_BIND (EXTRA_APP_ID, EXTRA_USER_ID, EXTRA_CHANNEL_ID, EXTRA_REQUEST_ID) &rarr; onBind;
 * METHOD_UNBIND (EXTRA_REQUEST_ID) &rarr; onUnbind; METHOD_SET_TAGS / METHOD_DEL_TAGS
 * (EXTRA_SUCCESS_TAGS, EXTRA_FAIL_TAGS as string array lists, EXTRA_REQUEST_ID) &rarr;
 * onSetTags / onDelTags; METHOD_LIST_TAGS (EXTRA_TAGS, EXTRA_REQUEST_ID) &rarr; onListTags.</li>
 * <li>ACTION_NOTIFICATION_CLICK: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_DESCRIPTION,
 * EXTRA_CUSTOM_CONTENT &rarr; onNotificationClicked.</li>
 * </ul>
 */
public final class PushConstants {

    /** startWork's login type: the app is named by its API key. */
    public static final int LOGIN_TYPE_API_KEY = 0;

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK =
            "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_MESSAGE_STRING = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";

    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_list_tags";

    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_DESCRIPTION = "notification_description";

    /** Error code of a successful call. */
    public static final int ERROR_SUCCESS = 0;
    /** Error code of a bind without an API key (or with another login type). */
    public static final int ERROR_NO_API_KEY = 10001;

    private PushConstants() {}
}
