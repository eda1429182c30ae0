/*
 * Shows the shop in one main WebView with a row of tabs, each tab loading a fixed address from
 * Config. Pages opened by script as new windows go to a single pop-up WebView, which is stacked
 * full-size in the same container and shown in place of the main view. Both views report page
 * starts and finishes back to the activity, which toggles both progress bars together. Back
 * navigation, tab clicks and resume all move visibility between the pop-up and the main view, and
 * the pop-up is rebuilt each time a page asks for a new window.
 */
package com.lanvaro.tolimolishop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Serves as click handler for the tabs, as the script bridge that receives injected HTML, and as
 * the load listener for both web views.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, HtmlInjectionListener, WebViewLoadingListener {
    private WebView mWebView;
    /**
     * Replaced with a new instance on every new-window request, so it may be detached from the
     * container or destroyed while still referenced here.
     */
    private WebView mWebviewPop;

    private View mProgressBar;
    /**
     * Spinner shown over the pop-up; it is recreated together with the pop-up view.
     */
    ProgressBar mPopupProgressBar;
    private FrameLayout mContainer;
    private View mNotificationInfoView;

    private CustomWebViewClient mWebViewClient;

    private Context mContext;
    private static final String target_url = "http://www.blog.example/";
    private static final String target_url_prefix = "http://www.blog.example/";


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final View mTabTop = findViewById(R.id.tab_top);
        final View mTabMypage = findViewById(R.id.tab_mypage);
        final View mTabAllItems = findViewById(R.id.tab_all_items);
        final View mTabCart = findViewById(R.id.tab_cart);
        final View mTabFav = findViewById(R.id.tab_fav);

        mTabTop.setOnClickListener(this);
        mTabMypage.setOnClickListener(this);
        mTabAllItems.setOnClickListener(this);
        mTabCart.setOnClickListener(this);
        mTabFav.setOnClickListener(this);

        mContainer = findViewById(R.id.container);
        mNotificationInfoView = findViewById(R.id.notification_info);
        mProgressBar = findViewById(R.id.progress);

        mPopupProgressBar = new ProgressBar(this);

        mWebView = findViewById(R.id.web_view);

        WebSettings webSettings = mWebView.getSettings();
        // Created up front so that onResume, onBack and onDestroy can touch the pop-up before any
        // page has opened a window; this first instance is never added to the container.
        mWebviewPop = new WebView(this);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // These two settings make script calls such as window.open go through
        // UriChromeClient.onCreateWindow instead of loading in the main view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);


        mWebViewClient = new CustomWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new UriChromeClient(this, this));
        // Exposes this activity to page script under the name HtmlInjectionListener; only methods
        // marked @JavascriptInterface, here onInjectionFinish, are callable from it.
        mWebView.addJavascriptInterface(this, "HtmlInjectionListener");

        mWebView.loadUrl(Config.TAB_URL_TOP);

         mNotificationInfoView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();

        // Resuming always returns to the main view; a pop-up stays in the container but hidden.
        mWebviewPop.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity so page timers stop while it is still
        // attached.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The pop-up is destroyed first; it may already have been destroyed and replaced, in which
        // case this releases the current instance.
        mWebviewPop.destroy();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any tab click hides the pop-up and the notification view without removing the pop-up,
        // then loads the tab's address in the main view; for example tab_mypage loads BASE_URL +
        // "portfolio/".
        mWebView.setVisibility(View.VISIBLE);
        mWebviewPop.setVisibility(View.GONE);
        mNotificationInfoView.setVisibility(View.GONE);

        if (id == R.id.tab_top) {
            mWebView.loadUrl(Config.TAB_URL_TOP);
        } else if (id == R.id.tab_mypage) {
            mWebView.loadUrl(Config.TAB_PORTFOLIO);
        } else if (id == R.id.tab_all_items) {
            mWebView.loadUrl(Config.TAB_BLOG);
        } else if (id == R.id.tab_cart) {
            mWebView.loadUrl(Config.TAB_CART);
        } else if (id == R.id.tab_fav) {
            mWebView.loadUrl(Config.TAB_URL_FAV);
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // While the pop-up is showing the main view is GONE, so back closes the pop-up instead of
        // walking the main history; only when neither applies does the activity finish.
        if ((mWebView.getVisibility() == View.VISIBLE) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mWebviewPop.getVisibility() == View.VISIBLE) {
            mWebviewPop.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }



    @Override
    @JavascriptInterface
    public void onInjectionFinish(final String newHtml) {
        // Script-bridge calls arrive off the UI thread, so the WebView load is posted to it.
        runOnUiThread(new Runnable() {
            public void run() {
                // Using BASE_URL as the base lets relative links and resources in the injected
                // HTML resolve against the shop site.
                mWebView.loadDataWithBaseURL(Config.BASE_URL, newHtml, "text/html; charset=utf-8;", "utf-8", null);
            }
        });
    }

    @Override
    public void onStartLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Both spinners are toggled together because the main and pop-up clients report to this
        // same listener.
        mPopupProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishLoading() {
        mProgressBar.setVisibility(View.GONE);
        mPopupProgressBar.setVisibility(View.GONE);
    }


    /**
     * Forwards page start and finish to the listener and sends certain links outside the app.
     */
    class CustomWebViewClient extends WebViewClient {
        private boolean mClearHistory;
        private final WebViewLoadingListener mListener;

        CustomWebViewClient(WebViewLoadingListener listener) {
            mListener = listener;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mListener.onStartLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mListener.onFinishLoading();
        }

        public void setClearHistory(boolean clearHistory) {
            mClearHistory = clearHistory;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are never ignored; the default handling cancels the load.
            super.onReceivedSslError(view, handler, error);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            if (url.contains("www.m.me")) {
                mPopupProgressBar.setVisibility(View.GONE);
                Uri webpage = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
                    return true;


            } else {
                System.out.println("start url**"+url);

                // Returning false lets the WebView load every other address itself.
                return false;
            }
        }

    }

    /**
     * Builds and shows the pop-up WebView when a page requests a new window.
     */
    class UriChromeClient extends WebChromeClient {
        Context context;
        private final WebViewLoadingListener mListener;

        UriChromeClient(Context context, WebViewLoadingListener listener) {
            this.context = context;
            mListener = listener;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            try {
               // A new window replaces the last pop-up, so that one is taken out and released.
               mContainer.removeView(mWebviewPop);
               mContainer.removeView(mPopupProgressBar);
               mWebviewPop.destroy();
               mWebviewPop = new WebView(context);
               mPopupProgressBar = new ProgressBar(context);
                // The pop-up takes the main view's place on screen, and onBack then closes it
                // before anything else.
                mWebviewPop.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);

               mWebviewPop.setVerticalScrollBarEnabled(false);
               mWebviewPop.setHorizontalScrollBarEnabled(false);

               // The pop-up gets its own client but reports to the same listener, so its loads
               // drive both spinners.
               mWebviewPop.setWebViewClient(new CustomWebViewClient(mListener));
               mWebviewPop.getSettings().setJavaScriptEnabled(true);
               mWebviewPop.getSettings().setSavePassword(false);
               // A window.close from the pop-up's page arrives on this client, not on the outer
               // onCloseWindow, and removes the pop-up.
               mWebviewPop.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        handleCloseWebWindowRequest();
                    }
                });

               mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The spinner is centred over the full-size pop-up.
                params.gravity = Gravity.CENTER;

               mPopupProgressBar.setLayoutParams(params);
               mContainer.addView(mWebviewPop);
               mContainer.addView(mPopupProgressBar);


                // Handing the new WebView back through the transport and sending the message is
                // what lets the requesting page's window load into the pop-up.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mWebviewPop);
                resultMsg.sendToTarget();
            } catch (Exception e) {
                // On any failure the error is printed and true is still returned, with the views
                // possibly half set up.
                System.out.println("_error message " + e.getMessage());
            }
            // True tells the WebView a window was created for the request.
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            System.out.println("_error message " + consoleMessage.message());

            return super.onConsoleMessage(consoleMessage);

        }

        @Override
        public void onCloseWindow(WebView window) {
            // Only logs; closing the pop-up is done by the pop-up's own chrome client.
            Log.d("onCloseWindow", "called");
        }

        /**
         * Detaches and hides the pop-up without destroying it; release happens on the next
         * new-window request or in onDestroy.
         */
        private void handleCloseWebWindowRequest() {
            System.out.println("Handle_close***");
            mContainer.removeView(mWebviewPop);
            mContainer.removeView(mPopupProgressBar);
            mWebviewPop.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

        }
    }
}
