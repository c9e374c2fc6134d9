/*
 * Shows an inflated pull-down panel layout as a system-level window drawn over other apps for as
 * long as this started service lives. onCreate reads the screen size in pixels and calls
 * setupOverlay. setupOverlay prepares several window layout variants, loads one background
 * drawable into two image views and adds the root view full screen with touchParams. Touching the
 * toolbar switches the window back to touchParams, and a panel slide offset of 0 shrinks it to the
 * 30dp top strip of topParams. If adding the window fails on API 23 or later without overlay
 * permission, the system overlay settings screen opens; onDestroy removes the window only if it is
 * attached.
 */
package com.calrinia.inotifyos11.notificationos11.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel.ToolbarPanelLayout;
import com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel.ToolbarPanelListener;
import com.calrinia.inotifyos11.notificationos11.R;

public class ShowNotifyServiceTest extends Service {
    /**
     * Found inside rootView; its touch listener decides when the window grows to full screen.
     */
    Toolbar toolbar;

    private WindowManager windowManager;
    int screenWidth;
    int screenHeight;
    /**
     * touchParams and topParams are applied to rootView by the listeners below; which one is
     * active depends on the last updateViewLayout call.
     */
    WindowManager.LayoutParams touchParams;
    WindowManager.LayoutParams overlayParams;
    WindowManager.LayoutParams bottomParams;
    WindowManager.LayoutParams fullParams;
    WindowManager.LayoutParams topOverlayParams;
    WindowManager.LayoutParams topParams;
    private ToolbarPanelLayout toolbarPanelLayout;
    /**
     * Inflated and added to the window manager only in setupOverlay, so setupOverlay must run
     * before onDestroy can check its parent.
     */
    private View rootView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = ((WindowManager) getSystemService(Service.WINDOW_SERVICE));
        // Read once from system resources, so several params keep the size found at creation;
        // onConfigurationChanged only calls super and does not rebuild them after rotation.
        screenWidth=Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight=Resources.getSystem().getDisplayMetrics().heightPixels;
        setupOverlay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and so rebuilds the window.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The panel's window goes with the service; it has a parent only once addView succeeded.
        if (rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    public void setupOverlay(){
        // Strip as wide as the screen and 24dp high, anchored to the bottom; FLAG_NOT_FOCUSABLE
        // with FLAG_NOT_TOUCH_MODAL lets key input and touches outside the window reach the
        // windows below.
        bottomParams=new WindowManager.LayoutParams(screenWidth,
                (int) dpToPx(24,this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING|
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        bottomParams.gravity= Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        bottomParams.x=0;
        bottomParams.y=0;

        // MATCH_PARENT width and 30dp height at the top: the size the window returns to when the
        // panel listener reports offset 0.
        topParams=new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) dpToPx(30,this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING|
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        topParams.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        topParams.x=0;
        topParams.y=0;

        // Non-touchable TYPE_SYSTEM_OVERLAY covering the stored screen size from the top-left.
        fullParams=new WindowManager.LayoutParams(
                screenWidth,
                screenHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        fullParams.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        fullParams.x=0;
        fullParams.y=0;

        // Same overlay type as fullParams but only 24dp high.
        topOverlayParams = new WindowManager.LayoutParams(
                screenWidth,
                (int) dpToPx(24,this),
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        topOverlayParams.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        topOverlayParams.x=0;
        topOverlayParams.y=0;

        overlayParams=new WindowManager.LayoutParams(
                screenWidth,
                screenHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        overlayParams.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        overlayParams.x=0;
        overlayParams.y=0;

        // Full-screen window without FLAG_NOT_FOCUSABLE, so while active it takes focus and all
        // touches; it is the window's starting size and the size used while the toolbar is
        // touched.
        touchParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        touchParams.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        touchParams.x=0;
        touchParams.y=0;

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the window manager, not a view group, becomes its
        // parent in addView.
        rootView = layoutInflater.inflate(R.layout.activity_sample, null);
        toolbarPanelLayout=rootView.findViewById(R.id.sliding_down_toolbar_layout);
        toolbar=rootView.findViewById(R.id.toolbar);
        final ImageView background=rootView.findViewById(R.id.iv_notify_background);
        final ImageView background_2=rootView.findViewById(R.id.iv_notify_background_2);
        // Both image views get the same drawable through Glide, which loads it asynchronously into
        // each view.
        Glide.with(this).load(R.drawable.background_full).into(background);
        Glide.with(this).load(R.drawable.background_full).into(background_2);
        final int[] depth = new int[1];
        depth[0]=0;
        boolean state[] = new boolean[1];
        state[0]=false;
        final float lastYStart[] = new float[1];
        lastYStart[0]=0;
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every action except ACTION_UP re-applies full-screen params so the panel can be
                // dragged over the whole screen; ACTION_UP leaves the size as it is.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    windowManager.updateViewLayout(rootView, touchParams);
                }
                Log.e("setOnTouchListener", "event: "+event.getAction()+", "+v.getBottom());
                // Returning false leaves the event unconsumed, so the toolbar and the panel layout
                // still handle the drag.
                return false;
            }
        });
        toolbarPanelLayout.setToolbarPanelListener(new ToolbarPanelListener() {
            @Override
            public void onPanelSlide(View toolbar, View panel, float slideOffset) {
                // Exact float comparison: only an offset of exactly 0 shrinks the window; for
                // example 0.01 leaves it full screen.
                if (slideOffset==0){
                    windowManager.updateViewLayout(rootView, topParams);
                }
            }
        });

        try {
            Log.e("viewNotify", "viewNotify: "+rootView);
            // TYPE_SYSTEM_ERROR windows need the overlay permission; without it addView throws
            // BadTokenException (or SecurityException), and the permission screen opens.
            windowManager.addView(rootView, touchParams);
        } catch (SecurityException | WindowManager.BadTokenException e) {
            // Settings.canDrawOverlays exists only from API 23, so on older versions the failure
            // is dropped and no window is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        }
    }
    /**
     * Multiplies by the display density; for example 24dp at density 2.0 gives 48.0, and the (int)
     * casts above truncate, so 30dp at 1.5 gives 45.
     */
    public static float dpToPx(float dp, Context context){
        return dp * context.getResources().getDisplayMetrics().density;
    }

}
