package com.lanvaro.tolimolishop;

/**
 * Called by the WebView clients when a page starts and finishes loading.
 */
public interface WebViewLoadingListener {
    void onStartLoading();

    void onFinishLoading();
}
