/*
 * Robolectric tests that run MainActivity and check its shop screen, which is built on a WebView:
 * the start settings and first page, the JavaScript bridge, the tab buttons, back and up handling,
 * popup windows opened by pages, progress indicators, and how links and SSL errors are handled.
 * setUp builds a new resumed activity for each test, and assertions read what the WebView recorded
 * through its Robolectric shadow. openPopup plays the part of a page calling window.open, and
 * several tests use the WebView it returns to check that popups stack over and hide the main view.
 */
package com.lanvaro.tolimolishop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        // setup() runs create, start, postCreate, resume and visible, so the activity has already
        // asked the WebView to load its first page before any test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = (WebView) activity.findViewById(R.id.web_view);
    }

    @Test
    public void mainScreenShowsToolbarAndTopPage() {
        // The title is set through the support action bar and read back from the Toolbar view, so
        // this passes only if the Toolbar was installed as the action bar.
        activity.getSupportActionBar().setTitle("Shop");
        assertEquals("Shop", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().supportMultipleWindows());
        assertEquals(Config.TAB_URL_TOP, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.notification_info).getVisibility());
    }

    @Test
    public void pageScriptHandsHtmlToLoadOnTheUiThread() throws InterruptedException {
        final HtmlInjectionListener bridge =
                (HtmlInjectionListener) shadowOf(web).getJavascriptInterface("HtmlInjectionListener");
        // The bridge is called from a separate thread, as WebView does with JavaScript interfaces.
        // join() makes sure the call has returned before the assertions run.
        Thread script = new Thread(new Runnable() {
            public void run() {
                bridge.onInjectionFinish("<p>Sale</p>");
            }
        });
        script.start();
        script.join();
        // Nothing has loaded yet, so the bridge must post its work to the main thread rather than
        // call the WebView directly.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

        // Running the main looper's queued tasks carries out the posted load, which must use
        // Config.BASE_URL as its base.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals(Config.BASE_URL, page.baseUrl);
        assertEquals("<p>Sale</p>", page.data);
    }

    @Test
    public void tabsLoadTheirPagesAndShowTheMainView() {
        // The three arrays are parallel: index i pairs a tab button with the URL it must load and
        // the exact text it must show.
        int[] tabs = {R.id.tab_mypage, R.id.tab_all_items, R.id.tab_cart, R.id.tab_fav, R.id.tab_top};
        String[] urls = {Config.TAB_PORTFOLIO, Config.TAB_BLOG, Config.TAB_CART, Config.TAB_URL_FAV, Config.TAB_URL_TOP};
        String[] labels = {"Portfolio", "Blog", "Wishlist", "Cart", "Top"};
        for (int i = 0; i < tabs.length; i++) {
            Button tab = (Button) activity.findViewById(tabs[i]);
            assertEquals(labels[i], tab.getText().toString());
            tab.performClick();
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }

        // Opening a popup hides the main WebView. Any tab click must bring that view back, hide
        // the notification panel and hide the popup.
        WebView pop = openPopup();
        activity.findViewById(R.id.notification_info).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.tab_cart).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notification_info).getVisibility());
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    public void backUsesHistoryThenClosesPopupThenFinishes() {
        // Two history entries let the WebView go back, so pressing back must call goBack once and
        // must not finish the activity.
        shadowOf(web).pushEntryToHistory(Config.TAB_URL_TOP);
        shadowOf(web).pushEntryToHistory(Config.TAB_BLOG);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        WebView pop = openPopup();
        // The toolbar's up button follows the back rules. With a popup open, it closes the popup
        // first and leaves the activity running.
        toolbarUpButton().performClick();
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(activity.isFinishing());

        // Now there is no popup and the history has been stepped back, so the next press must
        // finish the activity.
        toolbarUpButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupStacksOverTheMainViewUntilThePageClosesIt() {
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.container);
        // The child count is taken before the popup opens. The popup and then its own progress bar
        // are added at indexes views and views + 1.
        int views = container.getChildCount();
        WebView pop = openPopup();
        assertSame(pop, container.getChildAt(views));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, pop.getLayoutParams().height);
        ProgressBar bar = (ProgressBar) container.getChildAt(views + 1);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        assertEquals(View.GONE, web.getVisibility());

        // When the page closes itself through onCloseWindow, both added views must be removed and
        // the main view shown again.
        shadowOf(pop).getWebChromeClient().onCloseWindow(pop);
        assertEquals(views, container.getChildCount());
        assertEquals(View.VISIBLE, web.getVisibility());
        // With no popup and no history left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        pop = openPopup();
        // Pausing and resuming with a popup open must hide the popup and show the main view again.
        controller.pause().resume();
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void progressFollowsPageLoadsOfMainViewAndPopup() {
        View progress = activity.findViewById(R.id.progress);
        // The main client's page callbacks drive the shared progress view: finished hides it,
        // started shows it.
        shadowOf(web).getWebViewClient().onPageFinished(web, Config.TAB_URL_TOP);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, Config.TAB_URL_TOP, null);
        assertEquals(View.VISIBLE, progress.getVisibility());

        WebView pop = openPopup();
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.container);
        // The popup's own progress bar is the last child of the container, as the stacking test
        // shows.
        View bar = container.getChildAt(container.getChildCount() - 1);
        // The popup's client must update both the shared progress view and the popup's own bar.
        shadowOf(pop).getWebViewClient().onPageFinished(pop, Config.TAB_BLOG);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(pop).getWebViewClient().onPageStarted(pop, Config.TAB_BLOG, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void messengerLinksGoToAnAppAndNeverLoadInTheWebView() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = "https://www.m.me/shop";
        // A Messenger link is always claimed by the client. When no app can handle it, nothing is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a handler is registered for the ACTION_VIEW intent, the same link must start that
        // intent with the link as its data.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.viewer";
        app.activityInfo.name = "com.example.viewer.View";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, app);
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());

        // An ordinary shop URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, Config.TAB_BLOG));

        // The one-element array lets the anonymous handler record the call. The error is passed as
        // null, so the client has to cancel without reading it.
        final boolean[] cancelled = {false};
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    /** Does what a page's window.open makes the WebView do. */
    private WebView openPopup() {
        // The transport belongs to the main WebView. onCreateWindow is expected to put the new
        // WebView into it, and getWebView returns that view, or null if none was set.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = new Handler(Looper.getMainLooper()).obtainMessage(0, transport);
        // The arguments are isDialog false and isUserGesture true, as for a window opened by a tap
        // on a link.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
        return transport.getWebView();
    }

    /**
     * Returns the first ImageButton child of the Toolbar, which is where Toolbar draws its
     * navigation (up) icon. Returns null if no such child exists.
     */
    private View toolbarUpButton() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
