/*
 * Replacement for afinal's FinalHttp, written for this app from its calls (all through HttpUtil,
 * MyApplication and VersionModel): addHeader, getHttpClient (cast to DefaultHttpClient for the
 * cookie interceptors), configTimeout, configSoTimeout, get, post with AjaxParams / with no body /
 * with an HttpEntity, and download with a stoppable HttpHandler. Requests run on a small thread
 * pool through one Apache DefaultHttpClient; callbacks arrive on the main thread.
 */
package net.tsz.afinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class FinalHttp {

    private static final int POOL_SIZE = 5;

    /** Worker threads shared by all instances. */
    private static final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE,
            new ThreadFactory() {
                private int count;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FinalHttp-" + (++count));
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final DefaultHttpClient httpClient;
    /**
     * Carries the cookie store under "http.cookie-store" (first the client's own). Each request
     * runs in a child of it, and the store a request ends with is kept here for the next one.
     */
    private final HttpContext httpContext = new BasicHttpContext();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public FinalHttp() {
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
        connectionManager.setDefaultMaxPerRoute(POOL_SIZE);
        connectionManager.setMaxTotal(POOL_SIZE * 2);
        // Unlike afinal's FinalHttp, no default timeouts, gzip handling or retry handler are set
        // up here. The client keeps Apache's defaults, where a zero timeout means waiting without
        // limit.
        httpClient = new DefaultHttpClient(connectionManager);
        httpContext.setAttribute(HttpClientContext.COOKIE_STORE, httpClient.getCookieStore());
    }

    /** The client every request goes through (a DefaultHttpClient). */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** A header sent with every request; adding a name again replaces its value. */
    public void addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }

    /** Connect timeout in milliseconds. */
    public void configTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
    }

    /** Read (socket) timeout in milliseconds. */
    public void configSoTimeout(int timeout) {
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
    }

    /** GET; the reply body arrives as a String. */
    public void get(String url, AjaxCallBack<String> callBack) {
        send(new HttpGet(url), null, callBack, null, false);
    }

    /** POST with an empty body. */
    public void post(String url, AjaxCallBack<String> callBack) {
        send(new HttpPost(url), null, callBack, null, false);
    }

    /** POST of the params as a form (multipart when a file part is present). */
    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send(new HttpPost(url), params, callBack, null, false);
    }

    /** POST of a ready body with the given content type; the reply arrives as a String. */
    public void post(String url, HttpEntity entity, String contentType,
            AjaxCallBack<? extends Object> callBack) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        send(post, null, callBack, null, false);
    }

    /**
     * Downloads url into the file target, reporting progress through onLoading. With resume, a
     * partial target is continued with a Range request. The returned handler's stop() cancels it.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume,
            AjaxCallBack<File> callBack) {
        return send(new HttpGet(url), null, callBack, target, isResume);
    }

    private <T> HttpHandler<T> send(HttpUriRequest request, AjaxParams params,
            AjaxCallBack<T> callBack, String target, boolean resume) {
        synchronized (headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        HttpHandler<T> handler = new HttpHandler<T>(httpClient, httpContext, request, params,
                callBack, target, resume);
        executor.execute(handler);
        return handler;
    }
}
