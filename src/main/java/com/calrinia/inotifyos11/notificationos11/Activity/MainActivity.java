/*
 * Settings screen for a notification overlay. It restores five switches and a temperature unit
 * from Hawk, writes each change back to Hawk, and announces most changes by local broadcast.
 * Turning the main switch on checks three system grants. If any grant is missing, it turns the
 * switch back off, shows a dialog for the first missing grant, and sets pendingPermissionCheck so
 * that onResume checks again when the user comes back. With all three granted, startINotify stores
 * the on state and starts the background services; shutdownINotify stores off and stops them. The
 * main switch's state gates the dependent controls.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.ViewAnimator;
import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.Service.LockScreenService;
import com.calrinia.inotifyos11.notificationos11.Service.MyAccessibilityService;
import com.calrinia.inotifyos11.notificationos11.Service.MyNotifyService;
import com.calrinia.inotifyos11.notificationos11.Service.ShowNotifyService;
import com.calrinia.inotifyos11.notificationos11.Service.UtilityService;
import com.calrinia.inotifyos11.notificationos11.core.AdCallback;
import com.calrinia.inotifyos11.notificationos11.core.TriggerHelper;
import com.calrinia.inotifyos11.notificationos11.textView.CustomTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.Set;

public class MainActivity extends AppCompatActivity {
    ImageView toolbarIcon, triggerIcon, backgroundImage;
    Toolbar toolbar;
    CustomTextView carrierNameText, musicAppText, statusBarColorText;
    TextView titleText, celsiusText, fahrenheitText;
    SwitchButton inotifySwitch, smartControlSwitch, lockScreenSwitch, format24hSwitch, batteryPercentageSwitch;
    RelativeLayout carrierNameSettingLayout, musicPlayerSettingLayout, statusBarSettingLayout, temperatureLayout,
            infoLayout, tipsLayout, feedbackLayout, privacyPolicyLayout, rateLayout, proVersionLayout, adLayoutWrapper;
    /**
     * Holds the result of the last checkNotificationListenerEnabled call, which is whether this
     * app's package is among the enabled notification listeners.
     */
    boolean notificationListenerEnabled;
    private Dialog drawOverlayDialog, notifyAccessDialog, accessibilityDialog;
    View decorView;
    ScrollView scrollView;
    LinearLayout settingLayout;
    /**
     * Set when the main switch was turned on while grants were missing. Each onResume then reruns
     * checkPermissions. Only shutdownINotify clears it, so it stays true even after a later
     * successful start.
     */
    boolean pendingPermissionCheck = false;
    /**
     * missingPermissionCount is recomputed only in turnOnOffInotify, so it keeps the count from
     * when the switch was tapped and serves as the denominator of the dialogs' "n/m" label.
     * grantedPermissionCount is rebuilt by updatePermissionStatus. dialogCount goes up once per
     * dialog, the first time that dialog is built.
     */
    int missingPermissionCount = 0, grantedPermissionCount = 0, dialogCount = 0;
    /**
     * Index 0 is draw-over-other-apps, 1 is notification listener access, 2 is this app's
     * accessibility service; updatePermissionStatus fills all three.
     */
    boolean[] permissionStatus = new boolean[3];
    /**
     * Built by createShakeAnimation in onCreate. onResume calls start on it, so it must exist
     * before the first resume.
     */
    ViewAnimator shakeAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before any view is looked up. Its field is refreshed again by each
        // updatePermissionStatus call.
        checkNotificationListenerEnabled();

        decorView = getWindow().getDecorView();
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.title_toolbar_1);
        toolbarIcon = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);

        inotifySwitch = (SwitchButton) findViewById(R.id.sb_turn_on_inotify);
        smartControlSwitch = (SwitchButton) findViewById(R.id.sb_smart_control);
        format24hSwitch = (SwitchButton) findViewById(R.id.sb_24h_format);
        batteryPercentageSwitch = (SwitchButton) findViewById(R.id.sb_battery_percentage);
        lockScreenSwitch = (SwitchButton) findViewById(R.id.sb_lock_screen);

        carrierNameSettingLayout = (RelativeLayout) findViewById(R.id.rl_carrie_name_setting);
        statusBarSettingLayout = (RelativeLayout) findViewById(R.id.rl_status_bar_setting);
        musicPlayerSettingLayout = (RelativeLayout) findViewById(R.id.rl_music_player_setting);
        carrierNameText = (CustomTextView) findViewById(R.id.tv_carrie_name);
        statusBarColorText = (CustomTextView) findViewById(R.id.tv_sttbar_color);
        musicAppText = (CustomTextView) findViewById(R.id.tv_app_music);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        infoLayout = (RelativeLayout) findViewById(R.id.ll_infomation);
        tipsLayout = (RelativeLayout) findViewById(R.id.ll_tips);
        feedbackLayout = (RelativeLayout) findViewById(R.id.ll_feedback);
        privacyPolicyLayout = (RelativeLayout) findViewById(R.id.ll_privacy_policy);
        rateLayout = (RelativeLayout) findViewById(R.id.ll_rate);
        settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
        proVersionLayout = (RelativeLayout) findViewById(R.id.ll_pro_version);
        temperatureLayout = (RelativeLayout) findViewById(R.id.rl_temperature_mesure);
        celsiusText = (TextView) findViewById(R.id.tv_celsius);
        fahrenheitText = (TextView) findViewById(R.id.tv_fahrenheit);
        adLayoutWrapper = (RelativeLayout) findViewById(R.id.ad_layout_wrapper);

        // The fallback strings show when nothing has been stored under these keys yet.
        carrierNameText.setText(Hawk.get("CarrieName", "Default"));
        musicAppText.setText(Hawk.get("MusicAppName", "No app"));

        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        setSupportActionBar(toolbar);
        toolbarIcon.setVisibility(View.GONE);


        // * When user check on/off any switch, these code will be executed.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One listener serves all five switches and dispatches on the view id. Each case
                // other than the main switch recolors its switch, then stores the new state and
                // acts on it.
                switch (buttonView.getId()) {
                    case R.id.sb_turn_on_inotify: {
                        // The main switch is not recolored here, because a request to turn on can
                        // end with the switch set back off; its color is set inside
                        // turnOnOffInotify, startINotify and shutdownINotify instead.
                        turnOnOffInotify(isChecked);
                    }
                    break;
                    case R.id.sb_smart_control: {
                        setSwitchColor(smartControlSwitch, isChecked);
                        sendSmartControl(isChecked);
                    }
                    break;
                    case R.id.sb_lock_screen: {
                        setSwitchColor(lockScreenSwitch, isChecked);
                        setLockScreenState(isChecked);
                    }
                    break;
                    case R.id.sb_battery_percentage: {
                        setSwitchColor(batteryPercentageSwitch, isChecked);
                        sendBatteryPercentage(isChecked);
                    }
                    break;
                    case R.id.sb_24h_format: {
                        setSwitchColor(format24hSwitch, isChecked);
                        send24HourFormat(isChecked);
                    }
                    break;

                }
            }
        };

        // Listeners are attached before loadSwitchStates, so restoring a stored true value fires
        // them like a tap. For example, a stored main state of true runs the whole permission
        // check and may start services, and a stored lock screen state of true stores itself again
        // and may start LockScreenService.
        inotifySwitch.setOnCheckedChangeListener(checkedChangeListener);
        lockScreenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        smartControlSwitch.setOnCheckedChangeListener(checkedChangeListener);
        format24hSwitch.setOnCheckedChangeListener(checkedChangeListener);
        batteryPercentageSwitch.setOnCheckedChangeListener(checkedChangeListener);

        loadSwitchStates();
        // Must follow loadSwitchStates, because it reads the main switch's restored checked state
        // to enable or disable the dependent controls.
        updateSwitchesEnabled();
        updateTemperatureColor();

        // Click dispatch by view id for the setting rows, the info, tips, feedback, privacy, rate
        // and pro rows, the temperature row and the toolbar trigger icon.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_carrie_name_setting: {
                        startActivity(new Intent(MainActivity.this, CarrieNameSetting.class));
                    }
                    break;
                    case R.id.rl_status_bar_setting: {
                        startActivity(new Intent(MainActivity.this, StatusBarColorSetting.class));
                    }
                    break;
                    case R.id.rl_music_player_setting: {
                        startActivity(new Intent(MainActivity.this, ChooseMusicActivity.class));
                    }
                    break;
                    case R.id.ll_infomation: {
                        showAboutDialog();
                    }
                    break;
                    case R.id.iv_trigger: {
                        openAdsActivity();
                        break;
                    }
                    case R.id.rl_temperature_mesure: {
                        toggleCelsius();
                    }
                    break;
                    case R.id.ll_pro_version: {
                        openProVersion();
                    }
                    break;
                    case R.id.ll_tips: {
                        startActivity(new Intent(MainActivity.this, TipsActivity.class));
                    }
                    break;
                    case R.id.ll_rate: {
                        showRatingDialog();
                    }
                    break;
                    case R.id.ll_privacy_policy: {
                        openPrivacyPolicy();
                    }
                    break;
                    case R.id.ll_feedback: {
                        sendFeedback();
                    }
                    break;

                }
            }
        };

        carrierNameSettingLayout.setOnClickListener(onClickListener);
        statusBarSettingLayout.setOnClickListener(onClickListener);
        musicPlayerSettingLayout.setOnClickListener(onClickListener);
        infoLayout.setOnClickListener(onClickListener);
        tipsLayout.setOnClickListener(onClickListener);
        feedbackLayout.setOnClickListener(onClickListener);
        privacyPolicyLayout.setOnClickListener(onClickListener);
        rateLayout.setOnClickListener(onClickListener);
        triggerIcon.setOnClickListener(onClickListener);
        temperatureLayout.setOnClickListener(onClickListener);
        proVersionLayout.setOnClickListener(onClickListener);
        // Must run before onResume, which starts shakeAnimator unconditionally.
        createShakeAnimation();
        // The ad for the "n_setting" placement is shown only from the onAdLoaded callback,
        // inflated with layout_ad_normal into adLayoutWrapper.
        TriggerHelper.loadAd(this, "n_setting", new AdCallback() {
            @Override
            public void onAdLoaded() {
                TriggerHelper.showAd(MainActivity.this, "n_setting", adLayoutWrapper, R.layout.layout_ad_normal);
            }
        });
    }

    /**
     * The three grants are re-read first, so the decision uses current system state. Worked
     * example: overlay granted and the other two missing gives missingPermissionCount 2, and
     * checkPermissions shows the notification access dialog labeled "1/2" on its first build.
     */
    public void turnOnOffInotify(boolean isChecked) {
        updatePermissionStatus();
        missingPermissionCount = countMissingPermissions();
        Log.e("turnOnOffInotify", "turnOnOffInotify: " + isChecked + ", " + missingPermissionCount);
        if (isChecked) {
            if (missingPermissionCount > 0) {
                // This always takes checkPermissions' dialog branch, since a missing count above
                // zero means fewer than three grants.
                checkPermissions();
                // Turning the switch back off re-enters this listener with false. That call only
                // shuts down if iNotify is stored on or ShowNotifyService is running.
                inotifySwitch.setChecked(false);
                // The flag is set after setChecked(false). A shutdownINotify run by that
                // re-entered call clears the flag, so setting it afterwards keeps the retry on
                // resume.
                pendingPermissionCheck = true;
            } else {
                startINotify();
            }
            // setSwitchColor colors by the switch's current checked state. After the failed path
            // above, this therefore paints the off color even when the service is running.
            if (isServiceRunning(ShowNotifyService.class)) {
                setSwitchColor(inotifySwitch, true);
            }
        } else if (Hawk.get("stateINotify", false) || isServiceRunning(ShowNotifyService.class)) {
            shutdownINotify();
        }
    }

    private void shutdownINotify() {
        Log.e("shutdownINotify", "shutdownINotify: " + inotifySwitch.isChecked());
        // Off is stored before anything else, so listener calls set off by the setChecked(false)
        // below already see the flag as false.
        Hawk.put("stateINotify", false);
        stopServices();
        inotifySwitch.setChecked(false);
        // Clearing the retry flag stops onResume from reopening permission dialogs.
        pendingPermissionCheck = false;
        Log.e("shutdownINotify", "shutdownINotify: " + inotifySwitch.isChecked());
        setSwitchColor(inotifySwitch, false);
        // Disables and dims the dependent controls now that the switch is off.
        updateSwitchesEnabled();
    }

    private void startINotify() {
        Log.e("startINotify", "startINotify");
        // The flag must be passed to Hawk.put before startServices, because startServices starts
        // nothing unless Hawk.get("stateINotify", false) is true.
        Hawk.put("stateINotify", true);
        startServices();
        setSwitchColor(inotifySwitch, true);
        inotifySwitch.setChecked(true);
        // Enables the dependent controls, which read the switch's checked state set just above.
        updateSwitchesEnabled();

        // Runs only on the first successful start. Checking these two switches fires their
        // listeners, which store both states, broadcast smart control, and start LockScreenService
        // because stateINotify is already stored true. The flag is then stored false, so later
        // starts leave the user's choices as they are.
        if (Hawk.get("FirstUseINotify", true)) {
            smartControlSwitch.setChecked(true);
            lockScreenSwitch.setChecked(true);
            Hawk.put("FirstUseINotify", false);
        }
    }


    /**
     * The state is passed to Hawk.put and also broadcast under "OnOff". LocalBroadcastManager only
     * reaches receivers inside this app's process.
     */
    public void sendSmartControl(boolean stateSmartControl) {
        Hawk.put("StateSmartControl", stateSmartControl);
        Intent intent = new Intent("SMART_CONTROL");
        intent.putExtra("OnOff", stateSmartControl);
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
    }

    private void toggleCelsius() {
        // Flips the stored unit, where the default true means Celsius; for example, a stored true
        // becomes false, meaning Fahrenheit.
        boolean isCelsius = !Hawk.get("isCelsius", true);
        // The new unit goes to Hawk.put before the broadcast, which carries no extras.
        Hawk.put("isCelsius", isCelsius);
        // Recolors the two labels from the value just stored.
        updateTemperatureColor();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CHANGE_MEASURE_TEMPERATURE"));
    }

    private void updateTemperatureColor() {
        // The selected unit is drawn in opaque black and the other in a partly transparent black,
        // so the active unit stands out.
        if (Hawk.get("isCelsius", true)) {
            fahrenheitText.setTextColor(Color.parseColor("#33000000"));
            celsiusText.setTextColor(Color.parseColor("#000000"));
        } else {
            fahrenheitText.setTextColor(Color.parseColor("#000000"));
            celsiusText.setTextColor(Color.parseColor("#33000000"));
        }
    }

    /**
     * The service is started or stopped right away only while the main state is stored on.
     * Otherwise only the preference changes, and startServices reads StateLockScreen when the main
     * switch is next turned on.
     */
    public void setLockScreenState(boolean stateLockScreen) {
        Hawk.put("StateLockScreen", stateLockScreen);
        if (stateLockScreen) {
            if (Hawk.get("stateINotify", false)) {
                startService(new Intent(MainActivity.this, LockScreenService.class));
            }
        } else {
            if (Hawk.get("stateINotify", false)) {
                stopService(new Intent(MainActivity.this, LockScreenService.class));
            }
        }
    }


    /**
     * Same pattern as sendSmartControl: store under StateBatteryPercentage, then broadcast
     * BATTERY_PERCENTAGE with the state in the OnOff extra.
     */
    public void sendBatteryPercentage(boolean isChecked) {
        Hawk.put("StateBatteryPercentage", isChecked);
        Intent intent = new Intent("BATTERY_PERCENTAGE");
        intent.putExtra("OnOff", isChecked);
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
    }

    /**
     * Stores under State24HourFormat and broadcasts 24_HOURS_FORMAT with the state in the OnOff
     * extra, for in-process receivers.
     */
    public void send24HourFormat(boolean isChecked) {
        Hawk.put("State24HourFormat", isChecked);
        Intent intent = new Intent("24_HOURS_FORMAT");
        intent.putExtra("OnOff", isChecked);
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the trigger icon's shake each time the screen returns to the front.
        shakeAnimator.start();
        // Re-read on every resume, so a music app stored while another screen was open shows here.
        musicAppText.setText(Hawk.get("MusicAppName", "No app"));
        Log.e("onResume", "onResume: " + pendingPermissionCheck);
        // After the user returns from a system settings page, this either starts iNotify or shows
        // the dialog for the next missing grant.
        if (pendingPermissionCheck) {
            checkPermissions();
        }
        logColorTheme();
    }

    /**
     * Enables the dependent switches and setting rows only while the main switch is checked, and
     * dims the whole settings group to half alpha otherwise. It reads the switch, not the stored
     * flag, so callers set the switch first.
     */
    public void updateSwitchesEnabled() {
        if (inotifySwitch.isChecked()) {
            smartControlSwitch.setEnabled(true);
            lockScreenSwitch.setEnabled(true);
            format24hSwitch.setEnabled(true);
            batteryPercentageSwitch.setEnabled(true);
            carrierNameSettingLayout.setEnabled(true);
            statusBarSettingLayout.setEnabled(true);
            musicPlayerSettingLayout.setEnabled(true);
            settingLayout.setAlpha(1.0f);
        } else {
            smartControlSwitch.setEnabled(false);
            lockScreenSwitch.setEnabled(false);
            format24hSwitch.setEnabled(false);
            batteryPercentageSwitch.setEnabled(false);
            carrierNameSettingLayout.setEnabled(false);
            statusBarSettingLayout.setEnabled(false);
            musicPlayerSettingLayout.setEnabled(false);
            settingLayout.setAlpha(0.5f);
        }
    }

    private void loadSwitchStates() {
        Log.e("getStateForSwitchButton", "getStateForSwitchButton: " + Hawk.get("StateINotify", false));
        // Each missing key defaults to false. Each true value fires the switch listener attached
        // in onCreate.
        inotifySwitch.setChecked(Hawk.get("stateINotify", false));
        smartControlSwitch.setChecked(Hawk.get("StateSmartControl", false));
        lockScreenSwitch.setChecked(Hawk.get("StateLockScreen", false));
        format24hSwitch.setChecked(Hawk.get("State24HourFormat", false));
        batteryPercentageSwitch.setChecked(Hawk.get("StateBatteryPercentage", false));
    }

    private void showDrawOverlayDialog() {
        // The dialog is built once and cached, and dialogCount rises only here. Its label is set
        // only at build time, so showing it again keeps the first label; with three missing grants
        // it reads "1/3", and with one or none the label is hidden.
        if (drawOverlayDialog == null) {
            dialogCount++;
            drawOverlayDialog = new Dialog(this);
            drawOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            drawOverlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            drawOverlayDialog.setContentView(R.layout.pop_up_appear_on_top);
            Button goToSettingButton = (Button) drawOverlayDialog.findViewById(R.id.bt_go_to_setting);
            TextView popupCountText = (TextView) drawOverlayDialog.findViewById(R.id.tv_popup_1);

            Log.e("MainActivity", "showDrawPermissionDialog: " + dialogCount + ",  " + missingPermissionCount);
            if (missingPermissionCount <= 1) {
                popupCountText.setVisibility(View.INVISIBLE);
            } else {
                popupCountText.setText(dialogCount + "/" + missingPermissionCount);
            }
            goToSettingButton.setText("Go to setting");
            goToSettingButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/helveticaneuelight.ttf"));
            goToSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the overlay permission page for this package, using the "package:" URI
                    // form.
                    Intent drawOverlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    try {
                        // The dialog is dismissed on both the success and the failure path, so it
                        // is not left on screen when the user comes back.
                        drawOverlayDialog.dismiss();
                        startActivity(drawOverlayPermissionIntent);
                        Log.e("MainActivity", "onClick: ");
                    } catch (Exception e) {
                        drawOverlayDialog.dismiss();
                        e.printStackTrace();
                        Log.e("MainActivity", "onClick: " + e.getMessage());
                    }
                }
            });
        }
        drawOverlayDialog.show();
    }

    private void showNotifyAccessDialog() {
        // Built once and cached like the overlay dialog, with the same "n/m" label rule; the
        // button opens the notification listener settings page in a new task.
        if (notifyAccessDialog == null) {
            dialogCount++;
            notifyAccessDialog = new Dialog(this);
            notifyAccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notifyAccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            notifyAccessDialog.setContentView(R.layout.pop_up_notify_access);

            Button goToSetting = (Button) notifyAccessDialog.findViewById(R.id.bt_go_to_setting);
            TextView popupCountText = (TextView) notifyAccessDialog.findViewById(R.id.tv_popup_1);
            Log.e("MainActivity", "showDrawPermissionDialog: " + dialogCount + ",  " + missingPermissionCount);
            if (missingPermissionCount <= 1) {
                popupCountText.setVisibility(View.INVISIBLE);
            } else {
                popupCountText.setText(dialogCount + "/" + missingPermissionCount);
            }
            goToSetting.setText("Go to setting");
            goToSetting.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/helveticaneuelight.ttf"));
            goToSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Dismissed before launching; an exception from startActivity is caught
                        // and reported with a toast.
                        notifyAccessDialog.dismiss();
                        startActivity(intent);
                    } catch (Exception e) {
                        notifyAccessDialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Can't draw on top of other apps", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        notifyAccessDialog.show();
    }


    private void showAccessibilityDialog() {
        // Built once and cached like the other two dialogs, but it uses a different button font
        // and does not dismiss before the try block.
        if (accessibilityDialog == null) {
            dialogCount++;
            accessibilityDialog = new Dialog(this);
            accessibilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            accessibilityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            accessibilityDialog.setContentView(R.layout.pop_up_accessiblity);

            Button goToSetting = (Button) accessibilityDialog.findViewById(R.id.bt_go_to_setting);
            TextView popupCountText = (TextView) accessibilityDialog.findViewById(R.id.tv_popup_1);
            Log.e("MainActivity", "showDrawPermissionDialog: " + grantedPermissionCount + ",  " + missingPermissionCount);
            if (missingPermissionCount <= 1) {
                popupCountText.setVisibility(View.INVISIBLE);
            } else {
                popupCountText.setText(dialogCount + "/" + missingPermissionCount);
            }
            goToSetting.setText("Go to setting");
            goToSetting.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Display-Regular.otf"));
            goToSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        accessibilityDialog.dismiss();
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        accessibilityDialog.dismiss();
                    }

                }
            });

        }
        // Unlike the other two dialogs, this one re-checks the service before showing and is not
        // shown again while already visible.
        if (!isAccessibilityServiceEnabled(MainActivity.this)) {
            if (!accessibilityDialog.isShowing()) {
                accessibilityDialog.show();
            }
        }

    }


    private void showRatingDialog() {
        // A new dialog is built on each tap.
        final Dialog ratingDialog = new Dialog(MainActivity.this, R.style.DialogCustomTheme);
        ratingDialog.setContentView(R.layout.pop_up_rating);
        ScaleRatingBar scaleRatingBar = (ScaleRatingBar) ratingDialog.findViewById(R.id.rating_bar);
        final ImageView thankYouImage = (ImageView) ratingDialog.findViewById(R.id.iv_thankyou_popup);
        scaleRatingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                Log.e("onRatingChange", "onRatingChange: " + rating);
                // A rating of 4 or more opens the store page after one second. Lower ratings show
                // the thank-you image and close after one second; for example, 3.5 takes the
                // thank-you branch.
                if (rating >= 4.0f) {
                    // A Handler built without a Looper binds to the calling thread's looper, which
                    // here is the main thread running the rating callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final String appPackageName = getPackageName();
                            Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(marketIntent);
                            } catch (ActivityNotFoundException anfe) {
                                // When no app handles the market scheme, the same listing is
                                // opened as a web URL.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            ratingDialog.dismiss();
                        }
                    }, 1000);
                } else {
                    thankYouImage.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ratingDialog.dismiss();
                        }
                    }, 1000);
                }
            }
        });
        ratingDialog.show();
    }

    private void openProVersion() {
        // The target package comes from a string resource and uses the same market-then-web
        // fallback as the rating dialog.
        final String appPackageName = getString(R.string.pro_version_package_name);
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private boolean checkNotificationListenerEnabled() {
        // The returned set holds package names, so this is a membership test on this app's own
        // package.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        notificationListenerEnabled = packageNames.contains(getApplicationContext().getPackageName());
        return notificationListenerEnabled;
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services and compares fully qualified class names. Integer.MAX_VALUE
        // keeps the returned list from being cut short.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getAppVersion(Context context) {
        // "1.0" is returned when the package lookup throws.
        String result = "1.0";
        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // quietly ignore
        }
        return result;
    }

    private void showAboutDialog() {
        // The about dialog is built fresh on each tap and shows the version name from
        // getAppVersion.
        Dialog aboutDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.pop_up_about, null);
        CustomTextView versionText = (CustomTextView) view.findViewById(R.id.text_view_1);
        versionText.setText("Version " + getAppVersion(this));
        aboutDialog.setContentView(view);
        aboutDialog.show();

    }

    private void sendFeedback() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Intent sendFeedbackIntent = new Intent(Intent.ACTION_SEND);
        sendFeedbackIntent.setType("text/plain");
        sendFeedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        // The subject carries the device's manufacturer and model strings from Build, so feedback
        // names the device it came from.
        sendFeedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback iNotify OS11 on " + manufacturer + " " + model);
        startActivity(sendFeedbackIntent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.app.example/policy"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // When no app can open the link, a toast shows the address instead.
            Toast.makeText(MainActivity.this, "Please access to url: https://www.app.example/policy", Toast.LENGTH_LONG).show();
        }

    }

    private void openAdsActivity() {
        startActivity(new Intent(this, AdsActivity.class));
        // A fade-in for the new screen and 0, meaning no exit animation for this one.
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    private void setSwitchColor(SwitchButton switchButton, boolean isChecked) {
        // The color follows the switch's current isChecked: the on color when checked, the light
        // grey when not.
        if (switchButton.isChecked()) {
            switchButton.setBackColor(ColorStateList.valueOf(Color.parseColor("#3cf75b")));
        } else {
            switchButton.setBackColor(ColorStateList.valueOf(Color.parseColor("#e1e1e1")));
        }
    }

    private boolean checkPermissions() {
        // Returns true only when all three grants are present, and then also starts iNotify.
        // Otherwise it shows exactly one dialog, for the first missing grant in the order overlay,
        // listener, accessibility. For example, with overlay granted and the other two missing,
        // only the listener dialog appears.
        boolean result = true;
        Log.e("checkPermissions", "checkPermissions: " + Hawk.get("stateINotify", false));
        updatePermissionStatus(); // Make sure the permission status is up to date
        Log.e("MainActivity", "checkPermissions: " + grantedPermissionCount);
        if (grantedPermissionCount >= 3) {
            // If the switch was off, checking it fires the listener, which re-runs
            // turnOnOffInotify(true) and startINotify before the direct call below. startServices
            // skips services that are already running.
            inotifySwitch.setChecked(true);
            startINotify(); // Start INotify only when all permissions are granted
        } else {
            result = false;
            // Check each permission and display its dialog if it is missing
            if (!permissionStatus[0]) { // [0] corresponds to 'canDrawOverlay'
                showDrawOverlayDialog(); // Show 'Draw Over Other Apps' dialog
            } else if (!permissionStatus[1]) { // [1] corresponds to 'notificationListenerEnabled'
                showNotifyAccessDialog(); // Show 'Notification Access' dialog
            } else if (!permissionStatus[2]) { // [2] corresponds to 'accessibilityServiceEnabled'
                showAccessibilityDialog(); // Show 'Accessibility' dialog
            }
        }
        return result; // Return true only if all permissions are granted
    }

    private void updatePermissionStatus() {
        // Rebuilds both the array and the count from scratch, so the count is always between 0 and
        // 3.
        grantedPermissionCount = 0; // Reset the granted count
        permissionStatus[0] = canDrawOverlay(); // Check 'Draw Over Other Apps'
        permissionStatus[1] = checkNotificationListenerEnabled(); // Check 'Notification Access'
        permissionStatus[2] = isAccessibilityServiceEnabled(this); // Check 'Accessibility'

        for (int i = 0; i < 3; i++) {
            Log.e("MainActivity", "getPermissionStatus: " + permissionStatus[i]);
            if (permissionStatus[i]) {
                grantedPermissionCount++; // Increment count if a permission is granted
            }
        }
    }

    private int countMissingPermissions() {
        // After updatePermissionStatus, the result equals 3 minus grantedPermissionCount.
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (!permissionStatus[i]) {
                count++;
            }
        }
        return count;
    }

    private boolean canDrawOverlay() {
        // Below API 23 the overlay permission is granted at install, so the method reports true
        // without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    private void startServices() {
        // Nothing starts unless the main state is stored on. Each service is started only if it is
        // not already running, and LockScreenService also requires StateLockScreen to be stored
        // true.
        if (Hawk.get("stateINotify", false)) {
            if (!isServiceRunning(ShowNotifyService.class)) {
                startService(new Intent(MainActivity.this, ShowNotifyService.class));
            }
            if (!isServiceRunning(MyNotifyService.class)) {
                startService(new Intent(MainActivity.this, MyNotifyService.class));
            }
            if (!isServiceRunning(UtilityService.class)) {
                startService(new Intent(MainActivity.this, UtilityService.class));
            }
            if (!isServiceRunning(MyAccessibilityService.class)) {
                startService(new Intent(MainActivity.this, MyAccessibilityService.class));
            }
            if (Hawk.get("StateLockScreen", false) && !isServiceRunning(LockScreenService.class)) {
                startService(new Intent(MainActivity.this, LockScreenService.class));
            }
        }

        // Runs whether or not the flag allowed any service to start.
        inotifySwitch.setChecked(true);
    }

    private void stopServices() {
        // All five services are stopped unconditionally; calling stopService on a service that is
        // not running has no effect.
        stopService(new Intent(MainActivity.this, ShowNotifyService.class));
        stopService(new Intent(MainActivity.this, LockScreenService.class));
        stopService(new Intent(MainActivity.this, MyNotifyService.class));
        stopService(new Intent(MainActivity.this, UtilityService.class));
        stopService(new Intent(MainActivity.this, MyAccessibilityService.class));
    }

    private void createShakeAnimation() {
        // Rotates the trigger icon between -5 and 5 degrees, one second per sweep, reversing back
        // and forth forever. The start() call here means the animation already runs before
        // onResume starts it again.
        shakeAnimator = ViewAnimator.animate(triggerIcon)
                .rotation(-5, 5)
                .duration(1000L)
                .repeatMode(ValueAnimator.REVERSE).repeatCount(ValueAnimator.INFINITE).start();
    }

    // Utility methods
    private void logColorTheme() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary. The mask drops the alpha byte before formatting, so
        // 0xFF3F51B5 logs as "#3F51B5".
        MainActivity.this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        Log.e("colorTheme", "colorTheme: " + String.format("#%06X", (0xFFFFFF & typedValue.data)));
    }

    private boolean isAccessibilityServiceEnabled(Context context) {
        // The target entry is "package/fully.qualified.ClassName", which is the form used in
        // ENABLED_ACCESSIBILITY_SERVICES.
        String service = this.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // If the setting is absent, accessibilityEnabled stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("MainActivity", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("MainActivity", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("MainActivity", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The enabled-services setting can be absent, in which case the method returns false.
            if (settingValue != null) {
                // The setting is a colon-separated list; for example, "p/p.A:q/q.B" splits into
                // "p/p.A" and "q/q.B", and each part is compared ignoring case.
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    Log.v("MainActivity", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("MainActivity", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("MainActivity", "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }
}
