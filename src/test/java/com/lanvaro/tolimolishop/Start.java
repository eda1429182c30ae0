/*
 * Opens the app's launcher activity, lets the splash delay run out, and then opens whatever
 * activity the splash started. It prints which activity is in front and the last URL its WebView
 * loaded, then draws that activity's window into a PNG file. NATIVE graphics mode lets drawing
 * produce real pixels.
 */
package com.lanvaro.tolimolishop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: README's start command runs it. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        shadowOf(activity.getMainLooper()).idleFor(Config.SPLASH_TIME_MILLIS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // next is null if the launcher activity started nothing within the delay. In that case the
        // launcher activity itself is reported and drawn.
        if (next != null) {
            activity = launch(next);
        }
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        System.out.println("In front: " + activity.getClass().getName()
                + (webView == null ? "" : ", loaded " + shadowOf(webView).getLastLoadedUrl()));

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view after layout. Bitmap.createBitmap throws if the width
        // or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws. try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getComponent() returns null. asSubclass
        // throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
