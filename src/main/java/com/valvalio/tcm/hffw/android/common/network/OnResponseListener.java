/*
 * Turns both AjaxCallBack outcomes of a string request into one ResponseObject, handed to the
 * subclass's onResponse. A failure becomes an unsuccessful response whose user-facing message
 * depends on connectivity and the error number. A successful body is parsed as JSON, and a parse
 * failure also yields an unsuccessful response.
 */
package com.valvalio.tcm.hffw.android.common.network;

import android.util.Log;

import com.valvalio.tcm.hffw.android.utils.NetworkUtil;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class OnResponseListener extends AjaxCallBack<String> {

    public static final boolean DEUBUG = true;

    public abstract void onResponse(ResponseObject response);

    @Override
    public final void onFailure(Throwable t, int errorNo, String strMsg) {
        ResponseObject response = new ResponseObject();
        response.setSuccess(false);
        Log.w(OnResponseListener.class.getName(), strMsg == null ? "ERROR NUMBER:"
                + errorNo : strMsg);
        // Without a connection the error number is ignored and a general network message is used.
        if (!NetworkUtil.isNetworkConnected()) {
            response.setMessage("您的网络有问题");
        } else {
            // Integer division groups errors by hundreds. 404 gives 4 and the not-found text, 302
            // gives 3, and 503 gives 5. Numbers below 100, including negatives such as -1 (which
            // divides to 0), fall into case 0.
            switch (errorNo / 100) {
                case 0: {
                    response.setMessage("您的网络可能有问题，请稍后重试");
                }
                break;
                case 3: {
                    response.setMessage("请求被重定向(" + errorNo + ")");
                }
                break;
                case 4: {
                    if (errorNo == 404) {
                        response.setMessage("找不到请求地址");
                    } else {
                        response.setMessage("请求错误(" + errorNo + ")");
                    }
                }
                break;
                case 5: {
                    response.setMessage("服务器错误(" + errorNo + ")");
                }
                break;
                default: {
                    response.setMessage("未知错误(" + errorNo + ")");
                }
                break;
            }
        }
        // A runtime exception from onResponse is printed and swallowed, so it never propagates
        // back into the HTTP library's callback.
        try {
            onResponse(response);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void onSuccess(String data) {
        ResponseObject response;
        try {
            // A malformed body is logged and reported to onResponse as a failed response.
            response = new ResponseObject(data);
        } catch (Exception e) {
            if (DEUBUG) {
                e.printStackTrace();
            }
            response = new ResponseObject();
            response.setSuccess(false);
            response.setMessage("数据解析错误");
        }
        try {
            onResponse(response);
        } catch (RuntimeException e) {
            if (DEUBUG) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
