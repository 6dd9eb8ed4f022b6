/*
 * Replacement for afinal's HttpHandler, written for this app from its calls: FinalHttp.download
 * returns one and VersionModel calls stop() on it to cancel the update download. It runs one
 * request of FinalHttp on a worker thread and reports to the AjaxCallBack on the main thread.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request. With a target path the reply body is written to that file (appended to a
 * partial file when resuming) and the File is delivered; otherwise the body is delivered as a
 * String (UTF-8 unless the reply names a charset).
 */
public class HttpHandler<T> implements Runnable {

    /** strMsg of the failure reported after {@link #stop()}. */
    private static final String STOP_MESSAGE = "user stop download thread";
    /** Shortest gap between two onLoading calls, in milliseconds. */
    private static final long LOADING_INTERVAL = 200;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HttpClient client;
    private final HttpContext sharedContext;
    private final HttpUriRequest request;
    private final AjaxParams params;
    private final AjaxCallBack<T> callBack;
    private final String target;
    private final boolean resume;

    private volatile boolean stopped;
    private boolean finished;

    /**
     * @param sharedContext the FinalHttp's context; each request runs in a child context of it,
     *                      and the cookie store the request ends with is kept in it
     * @param params        body of a POST, built on the worker thread (null for none)
     * @param target        file to download to, or null for a String reply
     */
    public HttpHandler(HttpClient client, HttpContext sharedContext, HttpUriRequest request,
            AjaxParams params, AjaxCallBack<T> callBack, String target, boolean resume) {
        this.client = client;
        this.sharedContext = sharedContext;
        this.request = request;
        this.params = params;
        // A request sent with no callback (e.g. a fire-and-forget bind) still runs.
        this.callBack = callBack != null ? callBack : new AjaxCallBack<T>() {
        };
        this.target = target;
        this.resume = resume;
    }

    /** Ends the request; the callback then gets onFailure with "user stop download thread". */
    public void stop() {
        stopped = true;
        request.abort();
    }

    @Override
    public void run() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        if (stopped) {
            failure(new IOException(STOP_MESSAGE), 0, STOP_MESSAGE);
            return;
        }
        File file = target == null ? null : new File(target);
        long existing = 0;
        if (file != null && resume && file.isFile() && file.length() > 0) {
            existing = file.length();
            request.setHeader("Range", "bytes=" + existing + "-");
        }
        HttpContext context = new BasicHttpContext(sharedContext);
        try {
            if (params != null) {
                ((HttpEntityEnclosingRequest) request).setEntity(params.getEntity());
            }
            HttpResponse response = client.execute(request, context);
            // Keeps the cookie store the interceptors left in the context for the next request.
            Object cookieStore = context.getAttribute(HttpClientContext.COOKIE_STORE);
            if (cookieStore != null) {
                sharedContext.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
            }
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
                EntityUtils.consumeQuietly(entity);
                failure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
                        status.getStatusCode(), status.getReasonPhrase());
                return;
            }
            Object result;
            if (file == null) {
                result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            } else {
                // 206 carries the rest of a partial file; any other success replaces the file.
                boolean append = status.getStatusCode() == 206 && existing > 0;
                saveTo(entity, file, append ? existing : 0);
                result = file;
            }
            if (stopped) {
                failure(new IOException(STOP_MESSAGE), 0, STOP_MESSAGE);
            } else {
                success(result);
            }
        } catch (Exception e) {
            if (stopped) {
                failure(e, 0, STOP_MESSAGE);
            } else {
                failure(e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    /** Writes the body to the file after its first offset bytes, reporting progress. */
    private void saveTo(HttpEntity entity, File file, long offset) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        long length = entity == null ? -1 : entity.getContentLength();
        long count = length < 0 ? -1 : offset + length;
        long current = offset;
        OutputStream out = new FileOutputStream(file, offset > 0);
        try {
            if (entity != null) {
                InputStream in = entity.getContent();
                try {
                    byte[] buffer = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= LOADING_INTERVAL) {
                            lastReport = now;
                            loading(count, current);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        if (!stopped) {
            loading(count, current);
        }
    }

    private void loading(final long count, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    callBack.onLoading(count, current);
                }
            }
        });
    }

    private void success(final Object result) {
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                finished = true;
                callBack.onSuccess((T) result);
            }
        });
    }

    private void failure(final Throwable t, final int errorNo, final String strMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finished = true;
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
