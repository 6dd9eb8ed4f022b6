/*
 * Shows a short toast, and does nothing when the message is null.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
	public static void shortToast(Context context,String message){
		if(message!=null)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
