/*
 * Replacement for afinal's AjaxCallBack, written for this app from its uses: OnResponseListener
 * (onSuccess(String), onFailure), StaticDataModel and VersionModel (onSuccess, onFailure, and
 * onLoading for the update download). FinalHttp calls every method on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Before the request is sent. */
    public void onStart() {
    }

    /** Download progress: current of count bytes (count is -1 when the size is unknown). */
    public void onLoading(long count, long current) {
    }

    /** The reply body as a String, or the downloaded File. */
    public void onSuccess(T t) {
    }

    /**
     * The request failed: errorNo is the HTTP status of a non-2xx reply, 0 for a transport failure
     * (strMsg then is the exception's message, or "user stop download thread" after
     * HttpHandler.stop()).
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
