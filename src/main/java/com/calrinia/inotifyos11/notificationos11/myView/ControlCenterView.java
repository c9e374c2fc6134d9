/*
 * Runs an overlay control center: a sliding panel of system toggles, volume and brightness
 * sliders, app shortcuts and a remote music controller, drawn in a window the caller has already
 * added to the WindowManager. Calls go in a set order: the constructor reads stored preferences
 * and screen size, bindViews looks up every widget, setupControls syncs tiles with system state
 * and wires listeners, receivers and observers, and unregisterReceivers tears down what
 * setupControls registered. The boolean toggle fields are shared by click handlers, isXxx queries
 * and broadcast receivers, and any of them may overwrite the others. Night shift, flashlight and
 * the chosen music app persist through Hawk keys that other screens also read.
 */
package com.calrinia.inotifyos11.notificationos11.myView;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyos11.notificationos11.Activity.ChooseMusicActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.calrinia.inotifyos11.notificationos11.Layout.SquareLinearLayout;
import com.calrinia.inotifyos11.notificationos11.R;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.ANCHORED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.DRAGGING;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN;

/**
 * Registered as its own MediaPlayer completion listener in the constructor; beyond that callback,
 * the class only coordinates views, system services and broadcasts.
 */
public class ControlCenterView implements MediaPlayer.OnCompletionListener {

    /**
     * Used for system services, settings access, broadcasts and activity starts; most starts
     * through it add FLAG_ACTIVITY_NEW_TASK, which Android requires whenever the context is not an
     * Activity.
     */
    Context context;

    WindowManager windowManager;
    AudioManager audioManager;
    /**
     * Only listenDataConnection uses this instance; the other telephony methods fetch their own
     * TelephonyManager from the context.
     */
    TelephonyManager telephonyManager;

    /**
     * Cached toggle states. The click listener flips one before calling its setter, and the isXxx
     * queries, loadAirplaneModeState and receivers overwrite them from the real system state, so a
     * value can lag until the next refresh.
     */
    boolean airModeOn;
    boolean mobileDataOn;
    boolean bluetoothOn;
    boolean wifiOn;
    boolean rotationLocked;
    boolean doNotDisturbOn;
    boolean nightShiftOn;
    boolean locationOn;
    boolean flashlightOn;

    /**
     * Pixel size from readScreenMetrics; screenHeight is the denominator of the slide fraction and
     * screenWidth the width of the collapsed overlay window.
     */
    int screenWidth;
    int screenHeight;
    // view declare
    private View controlCenterLayout;
    /**
     * Supplies the three blurred background images and, in landscape night shift, gets its
     * background colour replaced.
     */
    private View notificationView;
    private View statusBarView;
    /**
     * Looked up in controlCenterLayout under the same id that backgroundImage has in
     * notificationView; fades with the panel and is shown only while landscape night shift is on.
     */
    ImageView mainBackground;
    ImageView backgroundImage;
    ImageView backgroundImage2;
    ImageView backgroundImage3;
    LinearLayout volumeLayout;
    LinearLayout brightnessLayout;
    ImageView statusBarBackground;
    /**
     * Each seek bar takes touch input and copies its progress into the matching ProgressBar, which
     * shows the level and is also updated by the settings observers.
     */
    VerticalSeekBar volumeSeekBar;
    VerticalSeekBar brightnessSeekBar;
    ProgressBar volumeProgress;
    ProgressBar brightnessProgress;


    LinearLayout rowOne;
    ImageView volumeIcon;
    ImageView brightnessIcon;
    ImageView slideDownButton;
    ImageView nightShiftIcon;
    TextView nightShiftText;
    ImageView musicSettingButton;

    // music player
    TextView songNameText;
    TextView playingTimeText;
    ImageView playButton;
    ImageView nextButton;
    ImageView prevButton;
    ImageView pauseButton;

    // sliding layout
    SlidingUpPanelLayout slidingPanel;
    PanelPlaceholder playerHolder;

    // airplane,data,wifi,bluetooth
    SquareLinearLayout airModeLayout;
    SquareLinearLayout dataConnectionLayout;
    SquareLinearLayout wifiConnectionLayout;
    SquareLinearLayout bluetoothLayout;

    // do not disturb, rotation, night shift, gps
    SquareLinearLayout lockRotationLayout;
    SquareLinearLayout doNotDisturbLayout;
    SquareLinearLayout nightShiftArea;
    RelativeLayout nightShiftLayout;
    RelativeLayout nightShiftBoundLayout;
    SquareLinearLayout locationLayout;

    // flash light, alarm clock, calculator, camera
    SquareLinearLayout flashLightLayout;
    SquareLinearLayout alarmClockLayout;
    SquareLinearLayout calculatorLayout;
    SquareLinearLayout cameraLayout;

    // connection area, music area
    SquareLinearLayout connectionArea;
    SquareLinearLayout musicPlayerArea;

    // broadcast receivers
    BroadcastReceiver musicReceiver;
    BroadcastReceiver wifiReceiver;
    BroadcastReceiver bluetoothReceiver;
    BroadcastReceiver airModeReceiver;
    BroadcastReceiver locationReceiver;
    BroadcastReceiver musicAppReceiver;
    BroadcastReceiver interruptionReceiver;

    // flash light
    Camera camera;
    private final String TAG = "ControlCenterView";

    /**
     * Package and service class of the chosen music app from Hawk keys DefaultMusicApp and
     * ServiceName; null means nothing has been chosen, and the MUSIC_APP local broadcast makes
     * registerMusicAppReceiver read them again.
     */
    String defaultMusicPackage;
    String defaultMusicService;

    boolean stateFlagN = false;
    boolean stateFlagO = false;
    boolean stateFlagP = false;


    /**
     * Created in the constructor and released in unregisterReceivers; no playback is started on it
     * here.
     */
    MediaPlayer mediaPlayer = null;
    boolean playbackStarted = false;

    /**
     * Exists only when both music keys held non-empty values at construction time; later choices
     * update the strings but do not rebuild it.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Selects the landscape variants: a different night shift layout and press effect, and a
     * landscape blur background.
     */
    boolean isLandscape = false;
    int connectionMode = 2;
    /**
     * From Hawk key useBackupBG; when true, setupControls loads the bundled blur image instead of
     * the stored blurred background.
     */
    boolean useBackupBackground = false;


    /**
     * Touches no widget, so bindViews and then setupControls must follow; the views passed in are
     * kept by reference for the life of the object.
     */
    public ControlCenterView(Context appContext, View controlCenterLayout, View notificationView, View statusBar, boolean landscape) {
        this.context = appContext;
        this.controlCenterLayout = controlCenterLayout;
        this.notificationView = notificationView;
        this.statusBarView = statusBar;
        this.isLandscape = landscape;

        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Starting values only; setupControls replaces most of them from the system before the
        // user sees a tile.
        airModeOn = false;
        mobileDataOn = false;
        bluetoothOn = false;
        wifiOn = false;
        rotationLocked = false;
        doNotDisturbOn = false;
        nightShiftOn = false;
        locationOn = false;
        flashlightOn = false;

        stateFlagN = false;
        stateFlagO = false;
        stateFlagP = false;


        if (camera != null) {
            camera.release();
            camera = null;
            camera = Camera.open();
        }

        // connectionCallback is an instance field initializer, and Java runs those before the
        // constructor body, so it is already non-null when passed here.
        defaultMusicPackage = Hawk.get("DefaultMusicApp", null);
        defaultMusicService = Hawk.get("ServiceName", null);
        // TextUtils.isEmpty treats null and "" alike, so the browser is built only when both keys
        // are present and non-empty.
        if (!TextUtils.isEmpty(defaultMusicPackage) && !TextUtils.isEmpty(defaultMusicService)) {
            mediaBrowser = new MediaBrowserCompat(context,
                    new ComponentName(defaultMusicPackage, defaultMusicService), connectionCallback, null);
            mediaBrowser.connect();
        }

        // The player is created up front because unregisterReceivers releases it unconditionally.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        useBackupBackground = Hawk.get("useBackupBG", false);
        // Must run after windowManager is assigned above, since it reads the default display
        // through it.
        readScreenMetrics();

    }

    /**
     * Returns null until bindViews has run.
     */
    public SlidingUpPanelLayout getSlidingPanel() {
        return slidingPanel;
    }

    /**
     * Three roots are searched: the background images come from notificationView, the status bar
     * background from statusBarView and the rest from controlCenterLayout. A wrong root gives
     * null, which fails later in setupControls.
     */
    public void bindViews() {
        backgroundImage = (ImageView) notificationView.findViewById(R.id.iv_background);
        backgroundImage2 = (ImageView) notificationView.findViewById(R.id.iv_background_2);
        backgroundImage3 = (ImageView) notificationView.findViewById(R.id.iv_background_3);
        volumeSeekBar = (VerticalSeekBar) controlCenterLayout.findViewById(R.id.seekbar_volume);
        volumeLayout = (LinearLayout) controlCenterLayout.findViewById(R.id.ll_volume);
        brightnessSeekBar = (VerticalSeekBar) controlCenterLayout.findViewById(R.id.seekbar_bright_ness);
        brightnessLayout = (LinearLayout) controlCenterLayout.findViewById(R.id.ll_bright_ness);

        volumeProgress = (ProgressBar) controlCenterLayout.findViewById(R.id.progress_bar_volume);
        brightnessProgress = (ProgressBar) controlCenterLayout.findViewById(R.id.progress_bar_bright_ness);
        volumeIcon = (ImageView) controlCenterLayout.findViewById(R.id.iv_volume);
        brightnessIcon = (ImageView) controlCenterLayout.findViewById(R.id.iv_bright_ness);
        slidingPanel = (SlidingUpPanelLayout) controlCenterLayout.findViewById(R.id.sliding_layout_control_center);
        mainBackground = (ImageView) controlCenterLayout.findViewById(R.id.iv_background);

        airModeLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.air_mode);
        dataConnectionLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.data_connection);
        wifiConnectionLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.wifi_connection);
        bluetoothLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.bluetooth_connection);
        connectionArea = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.connection_area);

        nightShiftArea = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.night_shift);
        nightShiftLayout = (RelativeLayout) controlCenterLayout.findViewById(R.id.rl_night_shift);
        nightShiftBoundLayout = (RelativeLayout) controlCenterLayout.findViewById(R.id.rl_night_shift_bound);
        nightShiftIcon = (ImageView) controlCenterLayout.findViewById(R.id.iv_night_shift);
        nightShiftText = (TextView) controlCenterLayout.findViewById(R.id.tv_night_shift);

        lockRotationLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.lock_rotation);
        doNotDisturbLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.donot_disturb);
        locationLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.location);

        flashLightLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.flash_light);
        alarmClockLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.alarm_clock);

        calculatorLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.caculator);
        cameraLayout = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.camera);
        playingTimeText = (TextView) controlCenterLayout.findViewById(R.id.tv_time_playing_song);
        songNameText = (TextView) controlCenterLayout.findViewById(R.id.tv_name_song);
        playButton = (ImageView) controlCenterLayout.findViewById(R.id.iv_play);
        prevButton = (ImageView) controlCenterLayout.findViewById(R.id.iv_prev);
        nextButton = (ImageView) controlCenterLayout.findViewById(R.id.iv_next);
        pauseButton = (ImageView) controlCenterLayout.findViewById(R.id.iv_pause);
        musicSettingButton = (ImageView) controlCenterLayout.findViewById(R.id.iv_music_setting);
        musicPlayerArea = (SquareLinearLayout) controlCenterLayout.findViewById(R.id.music_player_area);

        rowOne = (LinearLayout) controlCenterLayout.findViewById(R.id.row_1);

        slideDownButton = (ImageView) controlCenterLayout.findViewById(R.id.iv_slide_down);
        // Taken from the status bar root, not the overlay, yet it is scaled like the panel
        // backgrounds in setupControls.
        statusBarBackground = (ImageView) statusBarView.findViewById(R.id.iv_bg_status_bar2);


    }

    /**
     * Requires bindViews first. Loads the background, then wires panel, sliders, tiles and
     * receivers; the click listener is attached only after the initial state sync, so the sync
     * cannot fire click handlers.
     */
    public void setupControls() {
        // The stored blurred background is used unless the useBackupBG preference asked for the
        // bundled image.
        if (useBackupBackground) {
            loadBlurImage();
        } else {
            loadBlurBackground();
        }
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        statusBarBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Start state: panel opaque, main background invisible; slide and state callbacks change
        // these alphas later.
        slidingPanel.setAlpha(1f);
        mainBackground.setAlpha(0f);
        // One-element arrays let the anonymous listener change captured locals, which Java
        // requires to be effectively final.
        final int[] openPosition = {0};
        // A latch: set once the panel sits in the bottom fifth, cleared only on COLLAPSED, so
        // backgrounds keep tracking the slide even after it passes 20 percent.
        final boolean[] backgroundFollowsSlide = {false};
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // The fraction is the share of the screen above the panel's top edge counted from
                // the bottom. Example: screenHeight 2000, top 1700 gives 300/2000 = 0.15, so row
                // one hides and the latch sets; top 1000 gives 0.5 and every background alpha
                // becomes 0.5.
                int top = panel.getTop();
                int height = screenHeight;

                float percentOfHeight = (float) (height - top) / height;

                // At 20 percent or less the first row and the slide-down button hide, so they do
                // not show through a nearly closed panel.
                if (percentOfHeight <= 0.2) {
                    rowOne.setVisibility(View.INVISIBLE);
                    slideDownButton.setVisibility(View.INVISIBLE);
                    backgroundFollowsSlide[0] = true;
                } else {
                    rowOne.setVisibility(View.VISIBLE);
                    slideDownButton.setVisibility(View.VISIBLE);
                }
                if (backgroundFollowsSlide[0]) {
                    mainBackground.setAlpha(percentOfHeight);
                    backgroundImage.setAlpha(percentOfHeight);
                    backgroundImage2.setAlpha(percentOfHeight);
                    backgroundImage3.setAlpha(percentOfHeight);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Uses the system display height instead of screenHeight; a panel whose bottom
                // reaches that height gets fully opaque backgrounds.
                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                WindowManager.LayoutParams params = null;
                if (panel.getBottom() == height) {
                    backgroundImage.setAlpha(1f);
                    backgroundImage2.setAlpha(1f);
                    backgroundImage3.setAlpha(1f);
                    mainBackground.setAlpha(1f);
                }
                // Re-reads the chosen app on every state change so a choice made in
                // ChooseMusicActivity shows on the music button the next time the panel moves.
                String defaultMusicApp = Hawk.get("DefaultMusicApp", null);
                showAppIcon(defaultMusicApp);
                Log.e("onPanelStateChanged", "state: " + newState);
                // Collapsed: the window shrinks to a strip one screen wide and 20 dp tall at the
                // bottom, with a 15 dp grab area. NOT_FOCUSABLE plus NOT_TOUCH_MODAL pass touches
                // outside the strip to apps underneath.
                if (newState.equals(COLLAPSED)) {
                    openPosition[0] = 0;
                    params = new WindowManager.LayoutParams(screenWidth,
                            (int) dpToPx(20, context),
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            PixelFormat.TRANSLUCENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    params.x = 0;
                    params.y = 0;
                    // The panel height is smaller than the 20 dp strip, so the grab area fits
                    // inside the shrunken window.
                    slidingPanel.setPanelHeight((int) dpToPx(15, context));
                    backgroundImage.setAlpha(0f);
                    backgroundImage2.setAlpha(0f);
                    backgroundImage3.setAlpha(0f);
                    mainBackground.setAlpha(0f);
                    // Clears the latch so the next drag starts with hidden backgrounds until the
                    // panel is again in the bottom fifth.
                    backgroundFollowsSlide[0] = false;

                    rowOne.setVisibility(View.INVISIBLE);
                    slideDownButton.setVisibility(View.INVISIBLE);
                    // Without this update the window would stay full screen and keep taking
                    // touches meant for the apps below.
                    windowManager.updateViewLayout(controlCenterLayout, params);

                } else if (newState.equals(HIDDEN) || newState.equals(ANCHORED)) {
                    slidingPanel.setPanelState(COLLAPSED);
                } else if (newState.equals(DRAGGING)) {
                    params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            PixelFormat.TRANSLUCENT);

                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    params.x = 0;
                    params.y = 0;
                    windowManager.updateViewLayout(controlCenterLayout, params);

                } else if (newState.equals(EXPANDED)) {
                    backgroundImage.setAlpha(1f);
                    backgroundImage2.setAlpha(1f);
                    backgroundImage3.setAlpha(1f);
                    mainBackground.setAlpha(1f);
                    refreshStates();
                }
            }
        });
        // Progress is used as-is as the STREAM_MUSIC volume index, not a percentage: progress 7
        // asks AudioManager for index 7.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Log.e("ControlCenterView", "onProgressChanged: " + progress);
                volumeProgress.setProgress(progress);
                // The icon tint is chosen by whether progress is zero.
                if (progress > 0) {
                    volumeIcon.setColorFilter(Color.parseColor(""));
                } else {
                    volumeIcon.setColorFilter(Color.parseColor(""));
                }
                setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("ControlCenterView", "onStartTrackingTouch: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("ControlCenterView", "onStopTrackingTouch: " + seekBar.getProgress());
            }

        });

        // Progress here is a percentage; setBrightness scales it to the 0 to 255 system range, so
        // 40 becomes 102.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brightnessProgress.setProgress(progress);
                if (progress > 0) {
                    brightnessIcon.setColorFilter(Color.parseColor(""));
                } else {
                    brightnessIcon.setColorFilter(Color.parseColor(""));
                }
                setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // Re-tints the volume icon after each layout of the progress bar, choosing by whether
        // progress is zero, so observer-driven changes also reach the icon.
        volumeProgress.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.e("OnLayoutChangeListener", "OnLayoutChangeListener");
                if (volumeProgress.getProgress() > 0) {
                    volumeIcon.setColorFilter(Color.parseColor(""));
                } else {
                    volumeIcon.setColorFilter(Color.parseColor(""));
                }
            }
        });

        // Logs the volume layout's screen position on every global layout pass; the listener is
        // never removed, so it runs for the life of the view tree.
        brightnessLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                volumeLayout.getLocationOnScreen(location);
                Log.e("ControlCenterView", "onGlobalLayout: " + location[0] + ", " + location[1]);
            }
        });

        brightnessProgress.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (brightnessProgress.getProgress() > 0) {
                    brightnessIcon.setColorFilter(Color.parseColor(""));
                } else {
                    brightnessIcon.setColorFilter(Color.parseColor(""));
                }
            }
        });
        // Long presses open the matching settings screen and collapse the panel; returning true
        // consumes the gesture so the tap toggle does not also fire.
        wifiConnectionLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                slidingPanel.setPanelState(COLLAPSED);
                return true;
            }
        });


        bluetoothLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                slidingPanel.setPanelState(COLLAPSED);
                return true;
            }
        });

        doNotDisturbLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Guarded because a device may have no sound settings activity; the panel
                // collapses either way.
                try {
                    context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Sound Setting not found", Toast.LENGTH_LONG).show();
                }
                slidingPanel.setPanelState(COLLAPSED);
                return true;
            }
        });

        // One listener serves every tile and button, dispatching on view id. Toggles flip their
        // cached flag first and pass the new value to the setter; wifi, bluetooth, rotation and do
        // not disturb also mark the tile at once, and receivers correct it if the change fails.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // hide
                    case R.id.iv_slide_down:
                        slidingPanel.setPanelState(COLLAPSED);
                        break;

                    // The airplane tile is not marked here; setAirplaneMode marks it only when it
                    // writes the setting itself.
                    case R.id.air_mode:
                        airModeOn = !airModeOn;
                        setAirplaneMode(airModeOn);
                        break;
                    case R.id.wifi_connection:
                        wifiOn = !wifiOn;
                        wifiConnectionLayout.setSelected(wifiOn);
                        setWifiEnabled(wifiOn);
                        break;
                    case R.id.data_connection:
                        mobileDataOn = !mobileDataOn;
                        setMobileData(mobileDataOn);
                        break;
                    case R.id.bluetooth_connection:
                        bluetoothOn = !bluetoothOn;
                        bluetoothLayout.setSelected(bluetoothOn);
                        setBluetooth(bluetoothOn);
                        break;

                    // music player
                    case R.id.iv_music_setting:
                        String defaultMusicApp = Hawk.get("DefaultMusicApp", null);
                        Intent launchIntent = null;
                        if (defaultMusicApp == null || defaultMusicApp.isEmpty()) {
                            launchIntent = new Intent(context, ChooseMusicActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        } else {
                            PackageManager manager = context.getPackageManager();
                            showAppIcon(defaultMusicApp);
                            launchIntent = manager.getLaunchIntentForPackage(defaultMusicApp);
                            if (launchIntent != null) {
                                context.startActivity(launchIntent);
                            } else {
                                launchIntent = new Intent(context, ChooseMusicActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }
                        }
                        slidingPanel.setPanelState(COLLAPSED);
                        break;
                    // Commands go out as the legacy music service command broadcast, with the
                    // command extra and the chosen app as target package.
                    case R.id.iv_prev:
                        Intent iPrev = new Intent("com.android.music.musicservicecommand");
                        iPrev.putExtra("command", "previous");
                        iPrev.setPackage(defaultMusicPackage);
                        context.sendBroadcast(iPrev);
                        break;
                    // ensureMusicServiceRunning returns whether the service was already running
                    // before it starts it. If it was, play is sent at once; otherwise play waits
                    // 1500 ms for the service just started.
                    case R.id.iv_play:
                        if (ensureMusicServiceRunning()) {
                            if (defaultMusicPackage != null) {
                                Intent iPlay = new Intent("com.android.music.musicservicecommand");
                                iPlay.putExtra("command", "play");
                                iPlay.setPackage(defaultMusicPackage);
                                context.sendBroadcast(iPlay);
                                Log.e("running", "running");
                            }
                        } else {
                            // If no app was chosen, ensureMusicServiceRunning opened the chooser
                            // and returned false; this runnable then sees a null package and sends
                            // nothing unless MUSIC_APP refreshed the field within 1.5 s.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (defaultMusicPackage != null) {
                                        Log.e("postDelayed", "postDelayed");
                                        Intent iPlay = new Intent("com.android.music.musicservicecommand");
                                        iPlay.putExtra("command", "play");
                                        iPlay.setPackage(defaultMusicPackage);
                                        context.sendBroadcast(iPlay);
                                    }
                                }
                            }, 1500);
                        }

                        break;
                    case R.id.iv_pause:
                        Intent iPause = new Intent("com.android.music.musicservicecommand");
                        iPause.putExtra("command", "pause");
                        iPause.setPackage(defaultMusicPackage);
                        context.sendBroadcast(iPause);
                        break;
                    case R.id.iv_next:
                        Intent iNext = new Intent("com.android.music.musicservicecommand");
                        iNext.putExtra("command", "next");
                        iNext.setPackage(defaultMusicPackage);
                        context.sendBroadcast(iNext);
                        break;

                    // The tile is marked immediately; setRotationLock also swaps its background
                    // when it may write the setting.
                    case R.id.lock_rotation:
                        rotationLocked = !rotationLocked;
                        lockRotationLayout.setSelected(rotationLocked);
                        setRotationLock(rotationLocked);
                        break;
                    // Every night shift id flips the same flag; setNightShift persists it and
                    // redraws the portrait or landscape variant.
                    case R.id.night_shift:
                        nightShiftOn = !nightShiftOn;
                        setNightShift(nightShiftOn);
                        break;
                    case R.id.donot_disturb:
                        doNotDisturbOn = !doNotDisturbOn;
                        doNotDisturbLayout.setSelected(doNotDisturbOn);
                        setDoNotDisturb(doNotDisturbOn);
                        break;
                    // locationOn is flipped, but setLocation only opens the location settings
                    // screen; the tile follows the setting through the location receiver.
                    case R.id.location:
                        locationOn = !locationOn;
                        setLocation(locationOn);
                        break;

                    case R.id.flash_light:
                        flashlightOn = !flashlightOn;
                        setFlashlight(flashlightOn);
                        break;
                    case R.id.alarm_clock:
                        openAlarmClock();
                        break;

                    case R.id.caculator:
                        openCalculator();
                        break;
                    case R.id.camera:
                        openCamera();
                        break;
                    case R.id.iv_night_shift:
                        nightShiftOn = !nightShiftOn;
                        setNightShift(nightShiftOn);
                        break;
                    case R.id.tv_night_shift:
                        nightShiftOn = !nightShiftOn;
                        setNightShift(nightShiftOn);
                        break;
                    case R.id.rl_night_shift:
                        nightShiftOn = !nightShiftOn;
                        setNightShift(nightShiftOn);
                        break;
                }
            }
        };

        // Initial sync from the system; each isXxx call also refreshes its cached flag, so the
        // booleans match the tiles before any click.
        wifiConnectionLayout.setSelected(isWifiOn());
        bluetoothLayout.setSelected(isBluetoothOn());
        airModeLayout.setSelected(isAirplaneModeOn());
        dataConnectionLayout.setSelected(isMobileDataOn());
        // Writes the current rotation setting back unchanged, which also draws the tile background
        // for that state.
        setRotationLock(isRotationLocked());
        updateLocationState();
        updateDndState();

        // Night shift and flashlight have no system setting to read, so their last values come
        // from Hawk; restoring the flashlight opens the camera even when the stored value is off.
        loadAirplaneModeState();
        setNightShift(Hawk.get("onOffNightShift", false));
        setFlashlight(Hawk.get("onOffFlashLight", false));

        // Order does not matter among these, but unregisterReceivers expects each of the seven
        // BroadcastReceivers registered here. The phone listener and content observers are
        // registered with Handlers created on this thread, so setupControls must run on a thread
        // with a Looper.
        registerWifiReceiver();
        registerBluetoothReceiver();
        registerAirModeReceiver();
        listenDataConnection();
        observeRotation();
        registerLocationReceiver();
        observeVolume();
        observeBrightness();
        registerMusicAppReceiver();
        registerMusicReceiver();
        registerInterruptionReceiver();

        // Volume is an index and brightness a percentage: a system brightness of 255 shows as 100.
        volumeProgress.setProgress((int) getVolume());
        brightnessProgress.setProgress((int) getBrightness());

        airModeLayout.setOnClickListener(listener);
        dataConnectionLayout.setOnClickListener(listener);
        wifiConnectionLayout.setOnClickListener(listener);
        bluetoothLayout.setOnClickListener(listener);

        lockRotationLayout.setOnClickListener(listener);
        doNotDisturbLayout.setOnClickListener(listener);
        nightShiftArea.setOnClickListener(listener);
        // nightShiftLayout is wired only in landscape, where it is the tappable night shift
        // control.
        if (isLandscape) {
            nightShiftLayout.setOnClickListener(listener);
        }
        locationLayout.setOnClickListener(listener);

        flashLightLayout.setOnClickListener(listener);
        alarmClockLayout.setOnClickListener(listener);
        calculatorLayout.setOnClickListener(listener);
        cameraLayout.setOnClickListener(listener);

        playButton.setOnClickListener(listener);
        pauseButton.setOnClickListener(listener);
        prevButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        slideDownButton.setOnClickListener(listener);
        musicSettingButton.setOnClickListener(listener);

        // Press effects add touch listeners that return false, so the click and long-click
        // listeners set above still run.
        attachPressEffect(lockRotationLayout);
        if (isLandscape) {
            // In landscape the touch is caught on nightShiftLayout but the scaling is applied to
            // its bound layout.
            attachPressEffectWithTarget(nightShiftLayout, nightShiftBoundLayout);
        } else {
            attachPressEffect(nightShiftArea);
        }
        attachPressEffect(doNotDisturbLayout);
        attachPressEffect(locationLayout);
        attachPressEffect(flashLightLayout);
        attachPressEffect(alarmClockLayout);
        attachPressEffect(calculatorLayout);
        attachPressEffect(cameraLayout);

        // Connection tiles scale their shared container rather than themselves.
        attachConnectionAreaPressEffect(wifiConnectionLayout);
        attachConnectionAreaPressEffect(dataConnectionLayout);
        attachConnectionAreaPressEffect(bluetoothLayout);
        attachConnectionAreaPressEffect(airModeLayout);

        attachMusicAreaPressEffect(playButton);
        attachMusicAreaPressEffect(nextButton);
        attachMusicAreaPressEffect(prevButton);
        attachMusicAreaPressEffect(pauseButton);
        attachMusicAreaPressEffect(musicSettingButton);

        // Sliders scale their surrounding layout while the seek bar keeps its own drag handling.
        attachSliderPressEffect(brightnessSeekBar, brightnessLayout);
        attachSliderPressEffect(volumeSeekBar, volumeLayout);

    }

    /**
     * Same sync as the start of setupControls without registering anything; runs on each EXPANDED
     * state so tiles match the current system state.
     */
    private void refreshStates() {

        wifiConnectionLayout.setSelected(isWifiOn());
        bluetoothLayout.setSelected(isBluetoothOn());
        airModeLayout.setSelected(isAirplaneModeOn());
        dataConnectionLayout.setSelected(isMobileDataOn());
        setRotationLock(isRotationLocked());
        updateLocationState();
        updateDndState();

        loadAirplaneModeState();
        setNightShift(Hawk.get("onOffNightShift", false));
        setFlashlight(Hawk.get("onOffFlashLight", false));
    }

    /**
     * Converts a 0 to 100 percentage to the 0 to 255 system range (100 × 2.55 = 255, 50 gives
     * 127). Manual mode is set first so adaptive brightness does not override the written level.
     */
    public void setBrightness(float progress) {

        float brightnessPercent = progress * 2.55f;

        ContentResolver contentResolver = context.getContentResolver();
        try {

            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (int) brightnessPercent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            slidingPanel.setPanelState(COLLAPSED);
            Toast.makeText(context, "Please allows iNotify can write settings", Toast.LENGTH_LONG).show();
        }

        // The icon tint is chosen from the progress bar, which the seek bar listener updated just
        // before this call.
        if (brightnessProgress.getProgress() > 0) {
            brightnessIcon.setColorFilter(Color.parseColor(""));
        } else {
            brightnessIcon.setColorFilter(Color.parseColor(""));
        }
    }

    /**
     * No FLAG_SHOW_UI is passed, so the system volume panel does not appear over the control
     * center.
     */
    public void setVolume(float progress) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Returns the raw STREAM_MUSIC index as a float; callers cast it back to int for the progress
     * bar.
     */
    public float getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float phoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return phoneVolume;
    }

    /**
     * Reverses setBrightness: 128 / 2.55 = 50.19, shown as 50. A missing setting is logged and
     * gives 0.
     */
    public float getBrightness() {
        float brightnessPercent = 0;
        try {
            brightnessPercent = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 2.55f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightnessPercent;
    }

    /**
     * Writes the global airplane setting only before Android M and only with MODIFY_PHONE_STATE;
     * every other case, including a SecurityException, opens the airplane mode settings screen
     * instead.
     */
    public void setAirplaneMode(boolean airplaneModeOn) {
        try {
            if (hasModifyPhoneStatePermission()) {
                // 1 turns airplane mode on and 0 turns it off, as the global setting stores it.
                int mode = 0;
                if (airplaneModeOn) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent myIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myIntent);
                    slidingPanel.setPanelState(COLLAPSED);
                } else {
                    Settings.Global.putString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                            String.valueOf(mode));
                    Log.e("", mode + "");
                    airModeLayout.setSelected(airplaneModeOn);
                }

            } else {
                Intent myIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
                slidingPanel.setPanelState(COLLAPSED);
            }


        } catch (SecurityException e) {
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Any nonzero global value counts as on; a missing value defaults to 0, which means off.
     */
    private void loadAirplaneModeState() {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            airModeOn = true;
        } else {
            airModeOn = false;
        }
    }


    /**
     * setWifiEnabled runs on a new thread for each call, so the UI thread does not wait on the
     * call; the tile follows through the wifi state receiver.
     */
    public void setWifiEnabled(final boolean wifiOn) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(wifiOn);
            }
        }).start();
    }

    /**
     * From Android M on, data usage settings open instead. Before M, with the permission and a SIM
     * present, the hidden TelephonyManager method is called by reflection and the tile is re-read
     * from the system; errors are only logged.
     */
    public void setMobileData(boolean mobileDataEnabled) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openDataUsageSettings();
            slidingPanel.setPanelState(COLLAPSED);
        } else if (hasModifyPhoneStatePermission()) {
            final TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyService.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                try {
                    Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
                    if (null != setDataEnabled) {
                        Log.e("onOffMobileData", "onOffMobileData: " + mobileDataEnabled);
                        setDataEnabled.invoke(telephonyService, mobileDataEnabled);
                        dataConnectionLayout.setSelected(isMobileDataOn());
                    }
                } catch (Exception e) {
                    Log.e("MOBILE_DATA", "Error setting mobile data state", e);
                }
            }
        } else {
            openDataUsageSettings();
        }
    }

    /**
     * MODIFY_PHONE_STATE is normally held only by system apps, so ordinary installs take the
     * settings-screen branches of the airplane and data toggles.
     */
    private boolean hasModifyPhoneStatePermission() {
        return (context.checkCallingOrSelfPermission("android.permission.MODIFY_PHONE_STATE") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Targets the data usage activity of the Settings app by explicit component; if it is absent
     * the exception is logged and nothing opens.
     */
    private void openDataUsageSettings() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.v("onOffMobileData", "Data settings usage Activity is not present");
        }
    }

    /**
     * Locked maps to ACCELEROMETER_ROTATION 0 and unlocked to 1. From Android M on, without the
     * write-settings grant, neither the setting nor the tile background changes.
     */
    public void setRotationLock(boolean islock) {
        int state = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // need change permission
            if (Settings.System.canWrite(context)) {
                if (islock) {
                    lockRotationLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_on);
                } else {
                    lockRotationLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_off);
                }
                state = islock ? 0 : 1;
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, state);
            }
        } else {
            if (islock) {
                lockRotationLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_on);
            } else {
                lockRotationLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_off);
            }
            state = islock ? 0 : 1;
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, state);
        }
    }

    /**
     * On a device without Bluetooth getDefaultAdapter gives null, the call throws, and the catch
     * opens Bluetooth settings and collapses the panel.
     */
    public void setBluetooth(boolean enable) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (enable) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        } catch (Exception ex) {
            context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            slidingPanel.setPanelState(COLLAPSED);
        }
    }

    /**
     * On keeps only alarms through (INTERRUPTION_FILTER_ALARMS) and off restores ALL. Without
     * notification policy access a SecurityException sends the user to grant it; on platforms
     * lacking the method the sound settings open instead.
     */
    public void setDoNotDisturb(boolean onDnd) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (onDnd) {
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_on);
            } else {
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_off);
            }
        } catch (NoSuchMethodError ndme) {
            try {
                context.startActivity(new Intent("android.settings.SOUND_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                slidingPanel.setPanelState(COLLAPSED);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, "Your device not support", Toast.LENGTH_SHORT).show();
                slidingPanel.setPanelState(COLLAPSED);
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            slidingPanel.setPanelState(COLLAPSED);
        }
    }

    /**
     * Persists the choice before drawing, so refreshStates and the next setupControls restore it.
     * Portrait changes only the tile background; landscape changes the icon, label, bound layout,
     * notification and status bar backgrounds and shows or hides mainBackground.
     */
    public void setNightShift(boolean onNightShift) {

        Hawk.put("onOffNightShift", onNightShift);
        if (onNightShift) {
            if (!isLandscape) {
                nightShiftArea.setBackgroundResource(R.drawable.bg_item_night_shift_on);
            } else {
                nightShiftIcon.setImageResource(R.drawable.ic_nightshift_selected);
                nightShiftText.setTextColor(Color.parseColor(""));
                nightShiftBoundLayout.setBackgroundResource(R.drawable.bg_item_night_shift_land_selected);
                notificationView.setBackgroundColor(Color.parseColor(""));
                statusBarView.setBackgroundColor(Color.parseColor(""));
                mainBackground.setVisibility(View.VISIBLE);
            }
        } else {
            if (!isLandscape) {
                nightShiftArea.setBackgroundResource(R.drawable.bg_item_night_shift_off);
            } else {
                nightShiftIcon.setImageResource(R.drawable.ic_nightshift);
                nightShiftText.setTextColor(Color.parseColor(""));
                nightShiftBoundLayout.setBackgroundResource(R.drawable.bg_item_night_shift_land);
                notificationView.setBackgroundColor(Color.parseColor(""));
                statusBarView.setBackgroundColor(Color.parseColor(""));
                mainBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Location cannot be switched here, so its settings screen opens; the current mode is logged
     * and the panel collapses to reveal the screen.
     */
    public void setLocation(boolean locationOn) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Log.e("onOffLocation", "result: " + Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.LOCATION_MODE));
        slidingPanel.setPanelState(COLLAPSED);
    }

    /**
     * Each call releases any held camera and opens it again. If the open fails, getParameters
     * throws before the Hawk write, so the catch restores flashlightOn from the stored previous
     * value and the tile keeps its old look.
     */
    public void setFlashlight(boolean onOffFlashLight) {
        try {
            if (camera != null) {
                camera.release();
                camera = Camera.open();
            } else {
                try {
                    camera = Camera.open();
                } catch (Exception ignored) {
                }
            }

            Camera.Parameters parameters = camera.getParameters();

            Hawk.put("onOffFlashLight", onOffFlashLight);
            if (onOffFlashLight) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // The torch needs a started preview; turning off stops the preview and releases
                // the camera so other apps can use it.
                camera.startPreview();
                flashLightLayout.setBackgroundResource(R.drawable.bg_item_flash_light_on);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                flashLightLayout.setBackgroundResource(R.drawable.bg_item_flash_light_off);
            }
        } catch (Exception e) {
            Log.e("onOffFlashLight", "onOffFlashLight: " + e.getMessage());
            flashlightOn = Hawk.get("onOffFlashLight", false);
        }
    }

    /**
     * Opens the set-alarm activity; when none exists the toast shows and the panel stays open.
     */
    public void openAlarmClock() {
        try {
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            slidingPanel.setPanelState(COLLAPSED);
        } catch (Exception e) {
            Toast.makeText(context, "Alarm App not found", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package for a lowercase name containing calcul and launches the first
     * match in the returned order. With no match or no launch intent nothing opens, but the panel
     * still collapses.
     */
    public void openCalculator() {
        final List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        Intent launchIntent = null;

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.toString().toLowerCase().contains("calcul")) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("appName", packageInfo.applicationInfo.loadLabel(pm));
                map.put("packageName", packageInfo.packageName);

                appList.add(map);
            }
        }
        if (appList.size() >= 1) {
            launchIntent = pm.getLaunchIntentForPackage((String) appList.get(0).get("packageName"));
            if (null != launchIntent) {
                context.startActivity(launchIntent);
            }
        }
        slidingPanel.setPanelState(COLLAPSED);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Camera App not found", Toast.LENGTH_LONG).show();
        }
        slidingPanel.setPanelState(COLLAPSED);
    }

    /**
     * Reads the track and playing extras from legacy music broadcasts. A missing playing extra
     * reads as false and shows the play button; a missing track leaves the title unchanged. The
     * receiver object is reused, but each call registers it again.
     */
    public void registerMusicReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.android.music.musicservicecommand");
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playbackcomplete");
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.android.music.updateprogress");
        if (musicReceiver == null) {
            musicReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        try {
                            String track = bundle.getString("track");
                            boolean isPlaying = bundle.getBoolean("playing");
                            if (null != track) {
                                songNameText.setText(track);

                            }

                            if (isPlaying) {
                                playButton.setVisibility(View.GONE);
                                pauseButton.setVisibility(View.VISIBLE);
                            } else {
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
        }
        context.registerReceiver(musicReceiver, filter);
    }

    /**
     * Only from Android M on; INTERRUPTION_FILTER_UNKNOWN matches neither branch, leaving the tile
     * background as it was.
     */
    public void updateDndState() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PRIORITY, NONE and ALARMS (the filters above ALL) all mean do not disturb is on.
            if (notificationManager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL) {
                doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_on);
            } else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
                doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_off);
            }
        }
    }

    /**
     * Also refreshes the cached wifiOn field as a side effect.
     */
    public boolean isWifiOn() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiOn = wifiManager.isWifiEnabled();
        return wifiManager.isWifiEnabled();
    }

    /**
     * A device without a Bluetooth adapter reports off and caches false.
     */
    public boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothOn = false;
        } else {
            bluetoothOn = bluetoothAdapter.isEnabled();
        }
        return bluetoothOn;
    }

    /**
     * Any nonzero value is on; a missing value defaults to 0, so it reads as off.
     */
    public boolean isAirplaneModeOn() {
        airModeOn = Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        return airModeOn;
    }

    /**
     * Reads the hidden data flag by reflection only when a SIM is present. With no SIM or a
     * reflection failure it returns the last cached value, false until something set it.
     */
    public boolean isMobileDataOn() {

        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyService.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            try {

                Method getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
                if (null != getDataEnabled) {
                    mobileDataOn = (Boolean) getDataEnabled.invoke(telephonyService);
                    Log.e("checkMobileData", "result" + mobileDataOn);
                }

            } catch (Exception ex) {
                Log.e("MOBILE_DATA", "Error getting mobile data state", ex);
            }
        }
        return mobileDataOn;
    }

    /**
     * ACCELEROMETER_ROTATION 1 means auto-rotate is on, so not locked; any other value means
     * locked. A missing setting keeps the cached value.
     */
    public boolean isRotationLocked() {
        try {
            int state = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            if (state == 1) {
                rotationLocked = false;
            } else {
                rotationLocked = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return rotationLocked;
    }

    /**
     * A missing setting leaves state at 0, which is LOCATION_MODE_OFF, so the tile shows off. Only
     * OFF and HIGH_ACCURACY change the background; sensors-only and battery-saving modes leave it
     * as it was.
     */
    public void updateLocationState() {
        int state = 0;
        try {
            state = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (state == Settings.Secure.LOCATION_MODE_OFF) {
            locationLayout.setBackgroundResource(R.drawable.bg_item_gps_off);
        } else if (state == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            locationLayout.setBackgroundResource(R.drawable.bg_item_gps_on);
        }
        Log.e("ControlCenterView", "checkStateLocation: " + state);
    }

    /**
     * Re-reads the adapter on every wifi state broadcast, including intermediate enabling and
     * disabling states, so the tile ends on the final state.
     */
    public void registerWifiReceiver() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiReceiver == null) {
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    isWifiOn();
                    wifiConnectionLayout.setSelected(isWifiOn());
                }
            };
        }
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    /**
     * Re-reads the adapter on every Bluetooth state broadcast, including the turning on and
     * turning off steps.
     */
    public void registerBluetoothReceiver() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    isBluetoothOn();
                    bluetoothLayout.setSelected(isBluetoothOn());
                }
            };
        }
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Re-reads the setting instead of trusting the broadcast extras, keeping airModeOn in step
     * with the tile.
     */
    public void registerAirModeReceiver() {
        if (airModeReceiver == null) {
            airModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("stateAirModeListener", "result: " + isAirplaneModeOn());
                    airModeLayout.setSelected(isAirplaneModeOn());
                }
            };
        }
        context.registerReceiver(airModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }


    /**
     * Only DATA_CONNECTED and DATA_DISCONNECTED update the tile; connecting and suspended states
     * and devices without a SIM leave it unchanged. The listener is never stopped.
     */
    public void listenDataConnection() {
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {
                final TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyService.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    switch (state) {
                        case TelephonyManager.DATA_CONNECTED:
                            Log.i("State: ", "IDLE");
                            mobileDataOn = true;
                            dataConnectionLayout.setSelected(mobileDataOn);
                            break;
                        case TelephonyManager.DATA_DISCONNECTED:
                            Log.i("State: ", "Offline");
                            mobileDataOn = false;
                            dataConnectionLayout.setSelected(mobileDataOn);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * Fires on any change to the rotation setting, including writes by setRotationLock; this path
     * marks the tile selected, while setRotationLock swaps its background.
     */
    public void observeRotation() {
        ContentResolver contentResolver = context.getContentResolver();

        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                lockRotationLayout.setSelected(isRotationLocked());
            }
        };

        contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, contentObserver);
    }

    /**
     * Observes the whole system settings table with descendants, so any system setting change
     * re-reads the volume, including brightness writes from this class.
     */
    public void observeVolume() {
        ContentResolver contentResolver = context.getContentResolver();

        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                volumeProgress.setProgress((int) getVolume());
            }
        };

        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);
    }

    /**
     * Also watches the whole system table, so volume-related changes re-read brightness as well;
     * both observers fire together.
     */
    public void observeBrightness() {
        ContentResolver contentResolver = context.getContentResolver();

        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                brightnessProgress.setProgress((int) getBrightness());
            }
        };

        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);
    }

    /**
     * On each provider change the location mode is read again. High accuracy marks the tile and, 8
     * s later, sends the local UPDATE_WEATHER broadcast; off clears it; other modes leave it.
     */
    public void registerLocationReceiver() {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                    int state = 0;
                    try {
                        state = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (state == Settings.Secure.LOCATION_MODE_OFF) {
                        locationLayout.setSelected(false);

                    } else if (state == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                        locationLayout.setSelected(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent myIntent = new Intent("UPDATE_WEATHER");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);
                            }
                        }, 8000);
                    }
                }
            }
        };

        context.registerReceiver(locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Multiplies by display density: 20 dp at density 2.0 gives 40 px, and callers truncate the
     * result to int.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The MUSIC_APP local broadcast makes the music fields read Hawk again; the media browser
     * built in the constructor is not rebuilt.
     */
    private void registerMusicAppReceiver() {
        if (musicAppReceiver == null) {
            musicAppReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    defaultMusicPackage = Hawk.get("DefaultMusicApp", null);
                    defaultMusicService = Hawk.get("ServiceName", null);
                }
            };
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(musicAppReceiver, new IntentFilter("MUSIC_APP"));
    }

    /**
     * Returns whether the chosen service was already running before this call. With no chosen app
     * it collapses the panel, opens the chooser and returns false. Otherwise it always starts the
     * service, and if that start is refused it launches the app's main activity instead.
     */
    private boolean ensureMusicServiceRunning() {
        boolean running = false;
        if (defaultMusicPackage == null || defaultMusicService == null) {
            slidingPanel.setPanelState(COLLAPSED);
            Intent intent = new Intent(context, ChooseMusicActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return running;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name only, so a running service from another package with the same
        // class name also counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (defaultMusicService.equals(service.service.getClassName())) {
                running = true;
                break;
            }
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(defaultMusicPackage, defaultMusicService));

        try {
            context.startService(serviceIntent);
        } catch (SecurityException ex) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(defaultMusicPackage);
            context.startActivity(launchIntent);
            slidingPanel.setPanelState(COLLAPSED);
        }

        return running;
    }

    /**
     * Each filter change redraws the do not disturb tile, including changes made by
     * setDoNotDisturb or from outside the app.
     */
    public void registerInterruptionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);

        interruptionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)) {
                    updateDndState();
                }
            }
        };
        context.registerReceiver(interruptionReceiver, intentFilter);
    }

    // ================================ un register all receiver ===================================

    public void unregisterReceivers() {
        // Ends the object's playback and media use: the player cannot be used after release. Each
        // unregisterReceiver call needs the receiver to be registered, so setupControls must have
        // run and this must run only once.
        mediaPlayer.release();
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        context.unregisterReceiver(musicReceiver);
        context.unregisterReceiver(wifiReceiver);
        context.unregisterReceiver(bluetoothReceiver);
        context.unregisterReceiver(airModeReceiver);
        context.unregisterReceiver(locationReceiver);
        context.unregisterReceiver(interruptionReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(musicAppReceiver);
    }

    /**
     * Only logs connection events; it exists so the media browser has a callback to report to.
     */
    MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            Log.e("MediaBrowserCompat", "onConnected");
        }

        @Override
        public void onConnectionSuspended() {
            super.onConnectionSuspended();
            Log.e("MediaBrowserCompat", "onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();
            Log.e("MediaBrowserCompat", "onConnectionFailed");
        }
    };

    /**
     * Only logs; nothing in the class starts playback on this player.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.e("onCompletion", "onCompletion: " + mediaPlayer.toString());
    }

    /**
     * A null package is ignored. An unknown package leaves the icon null, and
     * setImageDrawable(null) then clears the music button.
     */
    private void showAppIcon(String packageName) {
        if (packageName != null) {
            PackageManager manager = context.getPackageManager();
            Drawable icon = null;
            try {
                icon = manager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            musicSettingButton.setImageDrawable(icon);
        }
    }

    /**
     * For outside callers; the COLLAPSED state change shrinks the overlay window back to its
     * strip.
     */
    public void collapsePanel() {
        slidingPanel.setPanelState(COLLAPSED);
    }

    /**
     * Loads the stored blurred background for the current orientation. A missing Hawk key gives a
     * null model, which Glide reports as a failed load, so the bundled image appears instead.
     * Returning false from each callback keeps Glide's normal handling.
     */
    private void loadBlurBackground() {
        if (isLandscape) {
            // handle landscape background, falling back to the bundled blur image
            Glide.with(context).load((Object) Hawk.get("blurLandBgNotifyArea")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Glide refuses a new load into the same view from inside its callback: post it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(R.drawable.background_blur_land).into(backgroundImage);
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Covers a load that succeeds without a drawable by loading the bundled image.
                    if (resource == null) {
                        Glide.with(context).load(R.drawable.background_blur_land).into(backgroundImage);
                    }
                    return false;
                }
            }).into(backgroundImage);
        } else {
            // handle portrait background
            Glide.with(context).load((Object) Hawk.get("blurPortBgNotifyArea")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Glide refuses a new load into the same view from inside its callback: post it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(R.drawable.background_blur_port).into(backgroundImage);
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (resource == null) {
                        Glide.with(context).load(R.drawable.background_blur_port).into(backgroundImage);
                    }
                    return false;
                }
            })
                    .into(backgroundImage);
        }

    }

    /**
     * Loads only the bundled blur image for the current orientation, with no stored background and
     * no fallback chain.
     */
    private void loadBlurImage() {
        if (isLandscape) {
            Glide.with(context).load(R.drawable.background_blur_land).into(backgroundImage);
        } else {
            Glide.with(context).load(R.drawable.background_blur_port).into(backgroundImage);
        }
    }

    /**
     * Reads the default display once in the constructor; rotating later does not update these
     * fields.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * ViewAnimator's start() is called here, so the animation already runs when returned; every
     * attach method cancels it and resets scale to 1 right after wiring its listener. Grows over
     * 500 ms with a decelerating curve.
     */
    private ViewAnimator createPressAnimator(View target, float fromScale, float toScale) {
        return ViewAnimator.animate(target).scale(fromScale, toScale).interpolator(new DecelerateInterpolator(1.5f)).duration(500L).start();
    }

    /**
     * The 200 ms counterpart; starts at creation as well and is cancelled by the attach methods.
     */
    private ViewAnimator createReleaseAnimator(View target, float fromScale, float toScale) {
        return ViewAnimator.animate(target).scale(fromScale, toScale).interpolator(new DecelerateInterpolator(1.5f)).duration(200L).start();
    }

    /**
     * Touch effect state machine. The first MOVE with scale under 1.15 starts a 500 ms grow; when
     * it stops while still held, pressOut brings the view back to 1. An UP while pressed cancels
     * the grow and eases from the current scale to 1, e.g. 1.1 to 1 over 200 ms. A tap with no
     * MOVE does not animate.
     */
    private void attachPressEffect(final View target) {
        final boolean[] selected = {false};
        final ViewAnimator pressIn = createPressAnimator(target, 1, 1.15f);
        final ViewAnimator pressOut = createReleaseAnimator(target, 1.15f, 1);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouchListener", "scale:" + target.getScaleX() + ", " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP && selected[0]) {
                    selected[0] = false;
                    pressIn.cancel();
                    // Eases from wherever the grow was cut off, so an early release does not snap
                    // back.
                    if (target.getScaleX() > 1) {
                        ViewAnimator.animate(target).scale(target.getScaleX(), 1).duration(200L).interpolator(new DecelerateInterpolator(1.5f)).start();
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (target.getScaleX() < 1.15 && !selected[0]) {
                        selected[0] = true;
                        pressIn.onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // A zero delay defers pressOut to a later pass of the message
                                // loop, outside the animator's stop callback; the selected check
                                // skips it once the finger is up.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selected[0]) {
                                            pressOut.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                // Returns false so the view's click and long-click listeners still receive the
                // gesture.
                return false;
            }
        });
        // Undoes the animations that the factory methods started at creation, so the view begins
        // at normal size.
        pressOut.cancel();
        pressIn.cancel();
        target.setScaleX(1);
        target.setScaleY(1);
    }

    /**
     * Same state machine as attachPressEffect, but any connection tile scales the shared
     * connectionArea to 1.08. Each tile has its own flag and animators, all acting on that one
     * container.
     */
    private void attachConnectionAreaPressEffect(View target) {
        final boolean[] selected = {false};
        final ViewAnimator pressIn = createPressAnimator(connectionArea, 1, 1.08f);
        final ViewAnimator pressOut = createReleaseAnimator(connectionArea, 1.08f, 1);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && selected[0]) {
                    selected[0] = false;
                    pressIn.cancel();
                    if (connectionArea.getScaleX() > 1) {
                        ViewAnimator.animate(connectionArea).scale(connectionArea.getScaleX(), 1).duration(200L).interpolator(new DecelerateInterpolator(1.5f)).start();
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (connectionArea.getScaleX() < 1.08 && !selected[0]) {
                        selected[0] = true;
                        pressIn.onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selected[0]) {
                                            pressOut.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });
        pressOut.cancel();
        pressIn.cancel();
        connectionArea.setScaleX(1);
        connectionArea.setScaleY(1);
    }

    /**
     * Same state machine with a 1.08 peak; touches are read on target while secondTarget is the
     * view that scales.
     */
    private void attachPressEffectWithTarget(View target, final View secondTarget) {
        final boolean[] selected = {false};
        final ViewAnimator pressIn = createPressAnimator(secondTarget, 1, 1.08f);
        final ViewAnimator pressOut = createReleaseAnimator(secondTarget, 1.08f, 1);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && selected[0]) {
                    selected[0] = false;
                    pressIn.cancel();
                    if (secondTarget.getScaleX() > 1) {
                        ViewAnimator.animate(secondTarget).scale(secondTarget.getScaleX(), 1).duration(200L).interpolator(new DecelerateInterpolator(1.5f)).start();
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (secondTarget.getScaleX() < 1.08 && !selected[0]) {
                        selected[0] = true;
                        pressIn.onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selected[0]) {
                                            pressOut.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });
        pressOut.cancel();
        pressIn.cancel();
        secondTarget.setScaleX(1);
        secondTarget.setScaleY(1);
    }

    /**
     * Same state machine with a 1.08 peak; any music button scales the whole music player area.
     */
    private void attachMusicAreaPressEffect(final View target) {
        final boolean[] selected = {false};
        final ViewAnimator pressIn = createPressAnimator(musicPlayerArea, 1, 1.08f);
        final ViewAnimator pressOut = createReleaseAnimator(musicPlayerArea, 1.08f, 1);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouchListener", "scale:" + target.getScaleX() + ", " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP && selected[0]) {
                    selected[0] = false;
                    pressIn.cancel();
                    if (musicPlayerArea.getScaleX() > 1) {
                        ViewAnimator.animate(musicPlayerArea).scale(musicPlayerArea.getScaleX(), 1).duration(200L).interpolator(new DecelerateInterpolator(1.5f)).start();
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (musicPlayerArea.getScaleX() < 1.08 && !selected[0]) {
                        selected[0] = true;
                        pressIn.onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selected[0]) {
                                            pressOut.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });
        pressOut.cancel();
        pressIn.cancel();
        musicPlayerArea.setScaleX(1);
        musicPlayerArea.setScaleY(1);
    }

    /**
     * Scales the slider's surrounding layout to 1.08 on the first MOVE and back to 1 on release.
     * There is no pulse back while held, so the layout stays enlarged during a drag; returning
     * false lets the seek bar keep handling the drag.
     */
    private void attachSliderPressEffect(View target, final View secondTarget) {
        final boolean[] selected = {false};
        final int[] heightAdvance = new int[1];
        heightAdvance[0] = volumeProgress.getProgress();
        final ViewAnimator pressIn = createPressAnimator(secondTarget, 1, 1.08f);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && selected[0]) {
                    selected[0] = false;
                    pressIn.cancel();
                    if (secondTarget.getScaleX() > 1) {
                        ViewAnimator.animate(secondTarget).scale(secondTarget.getScaleX(), 1).duration(200L).interpolator(new DecelerateInterpolator(1.5f)).start();
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // The threshold is read from the touched seek bar, which this method never
                    // scales, while the grow applies to secondTarget.
                    if (v.getScaleX() < 1.08 && !selected[0]) {
                        selected[0] = true;
                        pressIn.onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                Log.e(TAG, "onStop: " + playerHolder);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });
        // Cancels the grow started by the factory and resets the layout, matching the other attach
        // methods.
        pressIn.cancel();
        secondTarget.setScaleX(1);
        secondTarget.setScaleY(1);
    }


}
