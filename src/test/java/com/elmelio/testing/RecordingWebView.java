package com.elmelio.testing;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every URL and javascript: call the app loads into a WebView, in order (Robolectric's own
 * shadow keeps only the last). Going back refuses any thread but the main one, as a WebView does.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public static final List<String> LOADED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        LOADED.add(url);
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        checkThread();
        return super.canGoBack();
    }

    @Implementation
    @Override
    protected void goBack() {
        checkThread();
        super.goBack();
    }

    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }
    }
}
