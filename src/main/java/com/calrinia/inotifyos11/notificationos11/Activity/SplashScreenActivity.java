/*
 * Starts the app: it calls AppInitializer.init, records a "p_start" event and plays the splash
 * animation while SplashHelper loads. On first use, the start text waits for a tap that clears
 * "FirstUse" and opens the intro. Otherwise the text is hidden and MainActivity opens after 4
 * seconds, setting the "p_start" flag. onDestroy cancels the delayed launch.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.SplashHelper;
import com.calrinia.inotifyos11.notificationos11.core.AppInitializer;
import com.calrinia.inotifyos11.notificationos11.core.TriggerHelper;
import com.calrinia.inotifyos11.notificationos11.textView.CustomTextView;

public class SplashScreenActivity extends AppCompatActivity {

    LottieAnimationView animationView;
    ImageView blurImage;
    TextView startText;
    SplashHelper helper;
    boolean firstUse;
    /**
     * Created on the main thread, so the delayed launch runs there. onDestroy clears its pending
     * messages.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any other setup in this method.
        AppInitializer.init(this);
        TriggerHelper.recordEvent(this, "p_start");
        setContentView(R.layout.activity_splash_screen);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        blurImage = (ImageView) findViewById(R.id.iv_to_blur);
        startText = (CustomTextView) findViewById(R.id.tv_start);

        // Defaults to true when the key is unset, so a fresh install shows the start text.
        firstUse = Hawk.get("FirstUse", true);

        helper = new SplashHelper();

        if (!firstUse) {
            startText.setVisibility(View.GONE);
        }

        animationView.playAnimation();

        // Returning users go straight to the main screen after the animation
        if (!firstUse)

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    TriggerHelper.setFlag(SplashScreenActivity.this, "p_start");
                    finish();
                }
            }, 4000);

        // The listener is attached in both cases, but a GONE view receives no taps, so only
        // first-time users reach it.
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before leaving, so the next launch takes the timed path.
                Hawk.put("FirstUse", false);
                SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, SlideIntroActivity.class));
                SplashScreenActivity.this.finish();
            }
        });

        final Context activity = this;
        // load runs on a new thread while prepare and start run right away on the main thread, so
        // nothing here waits for load to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.load(activity);
            }
        }).start();

        helper.prepare();
        helper.start();
    }

    @Override
    protected void onDestroy() {
        // Closed within the delay (back press): the main screen is not opened from here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
