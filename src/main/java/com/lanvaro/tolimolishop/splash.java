/*
 * Shows a fading-in image for SPLASH_TIME_MILLIS, then opens MainActivity and finishes itself. A
 * CountDownTimer drives the wait, and the mIsSplashEnd flag gates the switch so that a splash
 * destroyed before the timer ends does not start the main screen.
 */
package com.lanvaro.tolimolishop;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class splash extends AppCompatActivity {
    private boolean mIsSplashEnd;
    private CountDownTimer mTimer;
    ImageView Img_splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mIsSplashEnd = false;
        Img_splashView = findViewById(R.id.image_view);
        // The tick interval equals the whole duration, so onTick has no work and onFinish fires
        // once after 2500 ms.
        mTimer = new CountDownTimer(Config.SPLASH_TIME_MILLIS, Config.SPLASH_TIME_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mIsSplashEnd = true;
                startNextActivity();
            }
        }.start();
        Animation myanim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Img_splashView.startAnimation(myanim);

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from running, and the cleared flag also blocks
        // startNextActivity, if the splash is left early.
        mIsSplashEnd = false;
        mTimer.cancel();
        super.onDestroy();
    }

    private void startNextActivity() {
        if (mIsSplashEnd) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP and finish keep the splash out of the back stack, so back from
            // MainActivity does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
