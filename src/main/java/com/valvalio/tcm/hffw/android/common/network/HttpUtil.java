/*
 * Extends the FinalHttp client so each instance sends two fixed headers, and all instances share
 * one cookie state held in static fields. The constructor installs two interceptors. One hands the
 * shared cookie store to each request, and the other saves the store back along with the latest
 * Set-Cookie value. post(String) sends a string body as UTF-8 JSON, synCookies copies the saved
 * cookie into the WebView cookie manager, and clearCookie drops both saved values. The static
 * formatters render dates in the day and day-plus-time patterns that the string constants also
 * expose.
 */
package com.valvalio.tcm.hffw.android.common.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valvalio.tcm.hffw.android.common.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpUtil extends FinalHttp {
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Cookie store read from the HttpClient context after each response and passed back unchanged
     * through the same context attribute on the next request.
     */
    private static Object cookies;
    /**
     * Raw value of the first Set-Cookie header from the latest response that carried one;
     * responses without the header leave it as it was.
     */
    private static String sCookie;

    public HttpUtil() {
        this.addHeader("client-type", "AP");
        this.addHeader("device-id", MyApplication.getDeviceId_2());
        final DefaultHttpClient client = (DefaultHttpClient) this.getHttpClient();
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                // Before any response has arrived, or after clearCookie, the request keeps the
                // context's own store.
                if (cookies != null) {
                    context.setAttribute("http.cookie-store", cookies);
                }
            }
        });
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                // Overwritten on every response, even one that sets no cookie, so the store from
                // the latest exchange wins across all instances.
                cookies = context.getAttribute("http.cookie-store");
                Header cookie = response.getFirstHeader("Set-Cookie");
                if (cookie != null) {
                    sCookie = cookie.getValue();
                }
            }
        });
    }

    public static String formatDate(Date date) {
        return dateFormater.format(date);
    }

    public static String formatDateTime(Date date) {
        return dateTimeFormater.format(date);
    }

    /**
     * Encodes the body as UTF-8 bytes and posts it with a JSON content type; if the encoding is
     * unsupported, the stack trace is printed and no request is sent.
     */
    public void post(String url, String data, AjaxCallBack<? extends Object> callBack) {
        try {
            post(url, new ByteArrayEntity(data.getBytes("UTF-8")), "application/json;utf-8", callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * This drops the HttpClient cookie store and sCookie, so synCookies pushes nothing until a
     * new response sets a cookie.
     */
    public void clearCookie() {
        cookies = null;
        sCookie = null;
    }

    /**
     * Copies the last Set-Cookie value into the WebView cookie store for the given url, replacing
     * its session cookies. Does nothing until a response has set a cookie, or after clearCookie.
     */
    public void synCookies(Context context, String url) {
        if (sCookie != null) {
            // createInstance has to run before the getInstance().sync() call below, which needs an
            // existing sync manager.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, sCookie);
            CookieSyncManager.getInstance().sync();
        }
    }

}
