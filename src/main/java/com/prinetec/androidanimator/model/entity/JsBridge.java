package com.prinetec.androidanimator.model.entity;

import android.webkit.JavascriptInterface;

import com.prinetec.androidanimator.ui.activity.PreviewActivity;

/**
 * The page's "ani" object. The page calls it on the WebView's own thread, so everything but the
 * draft list is handed to the activity's main thread.
 */
@SuppressWarnings("deprecation")
public class JsBridge {
    private final PreviewActivity activity;

    public JsBridge(PreviewActivity activity) {
        this.activity = activity;
    }

    /** Starts a new work from {"name": ..., "type": "1".."3", "screen": true for landscape}. */
    @JavascriptInterface
    public void loadConfigFromJson(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadConfigFromJson(content);
            }
        });
    }

    /** The drafts as a JSON array of {id, name, date, preview}. */
    @JavascriptInterface
    public String getCaches() {
        return activity.getCaches();
    }

    @JavascriptInterface
    public void openCache(final String cid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openCache(cid);
            }
        });
    }

    @JavascriptInterface
    public void deleteCache(final String cid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.deleteCache(cid);
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.clearCache();
            }
        });
    }

    @JavascriptInterface
    public void shareFile(final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.shareFile(path);
            }
        });
    }

    @JavascriptInterface
    public void openVideo(final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openVideo(path);
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showToast(msg);
            }
        });
    }
}
