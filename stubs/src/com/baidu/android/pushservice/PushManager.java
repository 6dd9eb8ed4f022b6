/*
 * Stand-in for the Baidu push service, written for this app from its calls (BdPushUtil). There is
 * no push server: startWork "binds" this device by answering at once with the bind broadcast
 * (PushConstants.ACTION_RECEIVE, METHOD_BIND) to the app. The app id, user id and channel id it
 * reports are a device-local identity, made once and kept in the stand-in's own preferences file
 * (PREFS_NAME), not a server's answer.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {

    /** The stand-in's own preferences file, holding the device's push identity. */
    public static final String PREFS_NAME = "baidu_push_stand_in";

    private static final String KEY_APP_ID = "appid";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private static final SecureRandom random = new SecureRandom();

    private PushManager() {}

    /**
     * Binds this device for the app named by apiKey and sends the result to the app as a
     * broadcast: error code 0 with the identity, or ERROR_NO_API_KEY when no key is given (or the
     * login type is not LOGIN_TYPE_API_KEY).
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext();
        Intent bind = new Intent(PushConstants.ACTION_RECEIVE);
        bind.setPackage(app.getPackageName());
        bind.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        bind.putExtra(PushConstants.EXTRA_REQUEST_ID, newNumber(10));
        if (loginType != PushConstants.LOGIN_TYPE_API_KEY || apiKey == null
                || apiKey.length() == 0) {
            bind.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_NO_API_KEY);
        } else {
            SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            bind.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
            bind.putExtra(PushConstants.EXTRA_APP_ID, identity(prefs, KEY_APP_ID, 7));
            bind.putExtra(PushConstants.EXTRA_USER_ID, identity(prefs, KEY_USER_ID, 18));
            bind.putExtra(PushConstants.EXTRA_CHANNEL_ID, identity(prefs, KEY_CHANNEL_ID, 19));
        }
        app.sendBroadcast(bind);
    }

    /** The kept value of key, made (digits long) and kept on first use. */
    private static synchronized String identity(SharedPreferences prefs, String key, int digits) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = newNumber(digits);
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }

    /** A random decimal number of this many digits, without a leading zero. */
    private static String newNumber(int digits) {
        StringBuilder number = new StringBuilder();
        number.append((char) ('1' + random.nextInt(9)));
        while (number.length() < digits) {
            number.append((char) ('0' + random.nextInt(10)));
        }
        return number.toString();
    }
}
