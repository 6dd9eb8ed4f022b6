/*
 * The FrameLayout stacks a WebView that fills it and a progress bar added after it, so the bar
 * draws on top at the upper edge. A WebChromeClient set in init drives the bar from load progress.
 * The remaining public methods pass settings, a WebViewClient and URLs straight to the inner
 * WebView, which is private.
 */
package com.valvalio.tcm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin horizontal progress bar across its top that follows page loading: the
 * bar shows while a page loads and hides when it is complete. Both children are built in code.
 */
public class LJWebView extends FrameLayout {

    private WebView webView;
    private ProgressBar progressBar;

    public LJWebView(Context context) {
        super(context);
        init(context);
    }

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LJWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        webView = new WebView(context);
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // The horizontal style gives a determinate bar; a maximum of 100 matches WebView's
        // progress range. It stays GONE until the first report below 100.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        // 3dp by default, until setBarHeight changes it.
        int barHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        // Added after the WebView so it is drawn above it, pinned to the top by Gravity.TOP.
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight,
                Gravity.TOP));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 hides the bar, and any lower value shows it with that value, so
                // each new page load brings it back.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /** Sets the progress bar's height in pixels. */
    public void setBarHeight(int height) {
        // The cast holds because init added the bar with FrameLayout.LayoutParams; setLayoutParams
        // makes the new height take effect on the next layout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        lp.height = height;
        progressBar.setLayoutParams(lp);
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        webView.getSettings().setBuiltInZoomControls(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    /** One of the WebSettings.LOAD_* cache modes. */
    public void setCacheMode(int mode) {
        webView.getSettings().setCacheMode(mode);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
