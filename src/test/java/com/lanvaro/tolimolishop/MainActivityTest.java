package com.lanvaro.tolimolishop;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = (WebView) activity.findViewById(R.id.web_view);
    }

    @Test
    public void mainScreenShowsToolbarAndTopPage() {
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
        Thread script = new Thread(new Runnable() {
            public void run() {
                bridge.onInjectionFinish("<p>Sale</p>");
            }
        });
        script.start();
        script.join();
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals(Config.BASE_URL, page.baseUrl);
        assertEquals("<p>Sale</p>", page.data);
    }
}
