/*
 * Keeps a custom status bar in step with device state: carrier names, mobile signal and data type,
 * Wi-Fi, Bluetooth, location, rotation lock, do-not-disturb, airplane mode, battery and clock. A
 * host builds it, calls findViews to bind views from rootView, then calls refreshAll, which
 * registers system broadcast receivers, a settings observer and telephony listeners and paints the
 * current state once. Later changes arrive through those callbacks and through four app-local
 * broadcasts registered in the constructor. Fields such as wifiConnected, mobileDataEnabled,
 * charging, colorDark and carrierNames carry state from one callback to another, so one event can
 * redraw what another set up. Stored Hawk values pick background images or a solid color, and
 * their brightness decides whether icons are tinted white or black.
 */
package com.calrinia.inotifyos11.notificationos11.myView;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyos11.notificationos11.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

/**
 * A plain holder, not a View: it owns no layout, only references into rootView. Every method that
 * touches a view needs findViews to have run first, or it dereferences a null field.
 */
public class StatusBarView {
    /**
     * Fetched once in the constructor and used by the data-state listener and by
     * unregisterReceivers. Several methods fetch their own local TelephonyManager instead of using
     * this field.
     */
    TelephonyManager telephonyManager;
    TextView carrierName, carrierName2, timeText, batteryText, mobileDataText, mobileDataText2;
    ImageView mobileSignalIcon, mobileSignalIcon2, wifiIcon, dndIcon, orientationIcon, locationIcon, bluetoothIcon, batteryIcon,
            bgNotifyArea, alarmIcon, chargeIcon, screenLockIcon, statusBarBg2, statusBarBg3;
    ProgressBar batteryProgress;
    BroadcastReceiver airplaneModeReceiver, wifiReceiver, timeTickReceiver, bluetoothReceiver, locationReceiver, interruptionFilterReceiver,
            batteryReceiver, hourFormatReceiver, batteryPercentReceiver, statusBarColorReceiver, carrierNameReceiver;
    ContentObserver rotationObserver;
    PhoneStateListener signalStrengthListener, dataStateListener;
    String timeString;
    /**
     * Display names of the active SIMs, rebuilt by updateCarrierName. Its size drives
     * showCarrierNames, and with two entries updateMobileDataLabels matches an operator name
     * against the first entry to pick a data label.
     */
    ArrayList<String> carrierNames = new ArrayList<>();
    Bitmap backgroundBitmap=null;
    /**
     * charging is written by the battery receiver and read by setIconTint. colorDark is written by
     * updateStatusBarColor and read by the battery receiver. wifiConnected and mobileDataEnabled
     * are combined in updateMobileDataIcon. landscape and tintIcons are fixed at construction.
     */
    boolean charging, mobileDataEnabled, wifiConnected, landscape, useBackupBg=false, colorDark, tintIcons;
    int levelCount = 6;

    Context context;
    View rootView;
    Animation fadeInAnim, fadeOutAnim;
    /**
     * Set only on API 22 and up, from the active subscription count. Below that it keeps its
     * previous value, starting at 0, which updateNetworkArea treats the same as one SIM.
     */
    int simCount;
    /**
     * The four local-broadcast receivers are registered right away. Their handlers touch views,
     * so findViews must run before any of those broadcasts arrives.
     */
    public StatusBarView(Context context, View rootView, boolean landscape, boolean tintIcons) {
        this.context = context;
        this.rootView = rootView;
        this.landscape = landscape;
        this.tintIcons = tintIcons;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // These four local receivers are created on each construction without a null check and
        // stay registered until unregisterReceivers removes them.
        registerBatteryPercentReceiver();
        registerHourFormatReceiver();
        registerStatusBarColorReceiver();
        registerCarrieNameReceiver();
        useBackupBg = Hawk.get("useBackupBG", false);
    }

    /**
     * Must run before refreshAll and before any receiver fires, because every handler and update
     * method uses these fields without checking them for null.
     */
    public void findViews() {
        chargeIcon = rootView.findViewById(R.id.iv_charge);
        mobileSignalIcon = rootView.findViewById(R.id.iv_signal_mobile);
        mobileSignalIcon2 = rootView.findViewById(R.id.iv_signal_mobile_2);
        wifiIcon = rootView.findViewById(R.id.iv_wifi);
        dndIcon = rootView.findViewById(R.id.iv_moon);
        orientationIcon = rootView.findViewById(R.id.iv_orientation_lock);
        locationIcon = rootView.findViewById(R.id.iv_location);
        bluetoothIcon = rootView.findViewById(R.id.iv_blue_tooth);
        batteryIcon = rootView.findViewById(R.id.iv_battery_percentage);
        carrierName = rootView.findViewById(R.id.tv_carrie_name);
        carrierName2 = rootView.findViewById(R.id.tv_carrie_name_2);
        timeText = rootView.findViewById(R.id.tv_time);
        batteryText = rootView.findViewById(R.id.tv_battery_percentage);
        batteryProgress = rootView.findViewById(R.id.progress_battery);
        bgNotifyArea = rootView.findViewById(R.id.iv_bg_status_bar1);
        statusBarBg2 = rootView.findViewById(R.id.iv_bg_status_bar2);
        statusBarBg3 = rootView.findViewById(R.id.iv_bg_status_bar3);
        screenLockIcon = rootView.findViewById(R.id.iv_screen_lock);
        alarmIcon = rootView.findViewById(R.id.iv_alarm);
        mobileDataText = rootView.findViewById(R.id.tv_mobile_data);
        mobileDataText2 = rootView.findViewById(R.id.tv_mobile_data_2);
        // The notification-area background starts fully transparent. loadPortNotifyBackground and
        // getBackgroundView raise it to 1, and clearBackgrounds drops it back to 0.
        bgNotifyArea.setAlpha(0f);
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_background);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out_background);
    }

    /**
     * Paints the current state and registers every system callback. The SIM block runs before the
     * airplane block, so airplane mode wins: with a SIM and airplane mode on, the signal icon ends
     * up visible with the airplane image and the carrier name hidden.
     */
    public void refreshAll() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            mobileSignalIcon.setVisibility(View.VISIBLE);
            carrierName.setVisibility(View.VISIBLE);
            int mEvents = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            // The strength listener is created once and registered again on later calls, so
            // unregisterReceivers stops the same object that was registered.
            if (signalStrengthListener == null) {
                signalStrengthListener = new SignalStrengthListener(context);
            }
            telephonyManager.listen(signalStrengthListener, mEvents);
        } else {
            // With no SIM the icon is hidden here. The airplane branch below may show it again
            // with the airplane image. The other branch sets the normal image, but
            // updateCarrierName then finds the SIM absent and hides the icon again.
            mobileSignalIcon.setVisibility(View.GONE);
            carrierName.setText("No sim");
        }
        if (isAirplaneModeOn()) {
            carrierName.setVisibility(View.GONE);
            mobileSignalIcon.setVisibility(View.VISIBLE);
            mobileSignalIcon.setImageResource(R.drawable.ic_stt_airplane);
        } else {
            carrierName.setVisibility(View.VISIBLE);
            mobileSignalIcon.setImageResource(R.drawable.ic_stt_carrie_1);
            updateCarrierName();
        }

        // Each register method builds its receiver only when the field is still null, so repeated
        // refreshAll calls reuse the same receiver objects that unregisterReceivers later removes.
        registerInterruptionReceiver();
        registerTimeReceiver();
        registerLocationReceiver();
        registerRotationObserver();
        registerBluetoothReceiver();
        registerWifiReceiver();
        registerBatteryReceiver();
        registerAirplaneReceiver();
        registerDataStateListener();

        // The first paint reads the 24-hour preference from Hawk. After this the minute-tick
        // receiver keeps the clock current.
        updateTimeString(Hawk.get("State24HourFormat",false));
        timeText.setText(timeString);
        updateDndIcon();
        updateAutoRotateIcon();
        updateBluetoothIcon();
        // updateWifiState sets wifiConnected and, through updateMobileDataIcon, the Wi-Fi icon's
        // visibility. setWifiIcon then picks the image, and a level of 0 hides the icon again.
        updateWifiState();
        setWifiIcon(getWifiSignalLevel());
        updateLocationIcon();
        updateStatusBarColor();
        // Runs last so its label logic sees the wifiConnected value from updateWifiState and the
        // carrierNames list from updateCarrierName.
        updateMobileData();
    }

    /**
     * Buckets the current connection's RSSI into five levels, 0 to 4, the range setWifiIcon
     * expects. It reads connection info whether or not Wi-Fi is connected. Visibility is left to
     * the caller and to updateMobileDataIcon.
     */
    public int getWifiSignalLevel() {
        int signalWifi;
        int numberOfLevels = 5;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        signalWifi = WifiManager.calculateSignalLevel(info.getRssi(), numberOfLevels);
        Log.e("getSignalWifi","getSignalWifi: "+signalWifi);
        return signalWifi;
    }

    /**
     * One receiver handles connection changes, signal-strength changes and Wi-Fi on/off changes.
     * All three go through the same path, because the handler reads state from the system services
     * and not from intent extras.
     */
    public void registerWifiReceiver() {
        if (wifiReceiver == null) {
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Connection state is read fresh from ConnectivityManager on each broadcast,
                    // so an RSSI-only broadcast also refreshes visibility.
                    wifiConnected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                    if (wifiConnected) {
                        wifiIcon.setVisibility(View.VISIBLE);
                        setWifiIcon(getWifiSignalLevel());
                    } else {
                        wifiIcon.setVisibility(View.GONE);
                    }
                    // The SIM operator name is passed so that, with two SIMs, the matching data
                    // label is the one shown or collapsed.
                    updateMobileDataIcon(telephonyManager.getSimOperatorName());
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Level 0 hides the icon, and levels 1 and 2 share the weakest image.
     */
    public void setWifiIcon(int signalLevel) {
        // Levels 1 to 4 change only the image and never make the icon visible again. A value
        // outside 0 to 4 changes nothing.
        if (signalLevel==1 || signalLevel==2){
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_1);
        }else if (signalLevel==3){
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_2);
        }else if (signalLevel==4){
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_full);
        }else if (signalLevel==0){
            wifiIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The lock icon shows whenever auto-rotate is not 1. A missing setting is logged, and the icon
     * keeps whatever visibility it had.
     */
    public void updateAutoRotateIcon() {
        try {
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                orientationIcon.setVisibility(View.GONE);
            } else {
                orientationIcon.setVisibility(View.VISIBLE);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is bound to the looper of the calling thread, and onChange is delivered there.
     * Call this from the main thread so that updateAutoRotateIcon touches views on it. Only the
     * auto-rotate setting's URI is watched.
     */
    public void registerRotationObserver() {
        final ContentResolver resolver = context.getContentResolver();
        if (rotationObserver == null) {
            rotationObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    updateAutoRotateIcon();
                }
            };
        }
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
    }

    /**
     * Only OFF and HIGH_ACCURACY change the icon. Sensors-only and battery-saving modes leave it
     * as it was, so the icon's state in those modes depends on the previous update.
     */
    public void updateLocationIcon() {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting hides the icon.
            locationMode = Settings.Secure.LOCATION_MODE_OFF;
        }
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            locationIcon.setVisibility(View.GONE);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            locationIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The location-mode setting is read again on each providers-changed broadcast. The intent
     * carries nothing the handler uses.
     */
    public void registerLocationReceiver() {
        if (locationReceiver == null) {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        updateLocationIcon();
                    }
                }
            };
        }
        context.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered in code,
     * so this registration is what keeps the clock moving. Each tick reads "State24HourFormat"
     * from Hawk again.
     */
    public void registerTimeReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        updateTimeString(Hawk.get("State24HourFormat",false));
                        timeText.setText(timeString);
                    }
                }
            };
        }
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Writes the text into the timeString field and returns nothing. Every caller then copies the
     * field into timeText itself, so the two steps must stay together.
     */
    public void updateTimeString(boolean twentyFourHour) {
        Date date = new Date();

        String minute;
        if (twentyFourHour) {
            minute = (String) DateFormat.format("mm", date);
            timeString = ((String) DateFormat.format("kk", date)) + ":" + minute;
        } else {
            minute = (String) DateFormat.format("mm", date);
            timeString = ((String) DateFormat.format("hh", date)) + ":" + minute + " " + ((String) DateFormat.format("a", date));
        }
        // Drops one leading zero: "07:05 PM" becomes "7:05 PM" and "09:30" becomes "9:30". Only
        // the first character is checked, so minutes always keep two digits.
        if (timeString.charAt(0) == '0') {
            timeString = timeString.substring(1);
        }
    }

    /**
     * Records whether Wi-Fi is connected, then calls updateMobileDataIcon with null. That sets the
     * Wi-Fi icon's visibility and, through the null path, collapses both data labels.
     * updateMobileData in refreshAll may widen one of them again afterwards.
     */
    public void updateWifiState() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiConnected = wifiNetworkInfo.isConnected();
        updateMobileDataIcon(null);
    }

    public void updateDndIcon() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PRIORITY, NONE and ALARMS (the filters above ALL) show the moon, and only ALL hides
            // it. Below API 23 nothing changes.
            if (notificationManager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL) {
                dndIcon.setVisibility(View.VISIBLE);
            } else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
                dndIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds carrierNames, then redraws the names and collapses the second-SIM views when there
     * is at most one SIM. An empty subscription list leaves carrierNames empty, and
     * showCarrierNames then shows "No sim".
     */
    public void updateCarrierName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrieName;
        if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            mobileSignalIcon.setVisibility(View.VISIBLE);
            try{
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                ArrayList<SubscriptionInfo> subscriptionInfoList = new ArrayList<>();

                // Subscription info needs API 22. Older devices fall back to the single network
                // operator name in the else branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                    subscriptionInfoList.addAll(subscriptionManager.getActiveSubscriptionInfoList());
                    simCount = subscriptionInfoList.size();

                    if (subscriptionInfoList!=null){
                        carrierNames.clear();
                        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                            // Normalizes case: "ALPHA NET" becomes "alpha net" and then "Alpha
                            // net". With two SIMs it is cut to "Alph". An empty name makes
                            // substring throw, and the catch below turns that into a single "No
                            // sim".
                            carrieName = String.valueOf(subscriptionInfo.getCarrierName()).toLowerCase();
                            carrieName = carrieName.substring(0, 1).toUpperCase() + carrieName.substring(1);
                            // with two SIMs the names are shortened to fit the status bar
                            if (simCount==2){
                                if (carrieName.length()>4){
                                    carrieName = carrieName.substring(0, 4);
                                }
                            }
                            carrierNames.add(carrieName);
                            Log.e("StatusBarView","getCarrieName: "+subscriptionInfoList.size());
                        }
                    } else {
                        carrierNames.clear();
                        carrierNames.add("No Sim");
                    }
                } else {
                    // Only the first letter is upper-cased here and the rest keeps its case. A
                    // null or empty operator name becomes "No sim".
                    carrieName = telephonyManager.getNetworkOperatorName();
                    if (!TextUtils.isEmpty(carrieName)){
                        carrieName = carrieName.substring(0, 1).toUpperCase() + carrieName.substring(1);
                    } else {
                        carrieName = "No sim";
                    }
                    carrierNames.clear();
                    carrierNames.add(carrieName);
                }
            }catch (Exception exception){
                carrierNames.clear();
                carrierNames.add("No sim");
            }
        } else {
            mobileSignalIcon.setVisibility(View.GONE);
            carrierNames.clear();
            carrierNames.add("No sim");
        }

        showCarrierNames();
        // simCount is updated only on the API 22 path, so on older devices or after an exception
        // the second-SIM views follow the last known count.
        updateNetworkArea(simCount);
    }

    /**
     * With more than two entries, neither name changes. The "UPDATE_CARRIE_NAME" broadcast calls
     * this to apply a new custom name without querying the SIMs again.
     */
    private void showCarrierNames() {
        if (carrierNames.size()==1){
            carrierName.setText(carrierNames.get(0));
        } else if (carrierNames.size()==2){
            carrierName.setText(carrierNames.get(0));
            carrierName2.setText(carrierNames.get(1));
        } else if (carrierNames.size()==0){
            carrierName.setText("No sim");
        }
        // A name typed in CarrieNameSetting replaces the first SIM's name; null means the default.
        String customName = Hawk.get("CarrieName", null);
        if (customName != null) {
            carrierName.setText(customName);
        }
    }

    /**
     * Reads the data-enabled flag through reflection on "getDataEnabled". Any failure, whether the
     * lookup, the invocation or the cast, is logged and leaves mobileDataEnabled and the label
     * unchanged. Nothing happens when no SIM is present.
     */
    private void updateMobileData() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            try{
                Method getDataEnabledMethod = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
                if (getDataEnabledMethod != null) {
                    mobileDataEnabled = (Boolean) getDataEnabledMethod.invoke(telephonyManager);
                    // getNetworkTypeLabel returns null for unmapped types, and a TextView shows
                    // null as an empty label.
                    mobileDataText.setText(getNetworkTypeLabel(telephonyManager));
                    updateMobileDataIcon(telephonyManager.getSimOperatorName());
                    Log.e("checkMobileData", "result" + mobileDataEnabled);
                }
            } catch (Exception e) {
                Log.e("MOBILE_DATA", "Error getting mobile data state", e);
            }
        }
    }

    /**
     * DATA_DISCONNECTED clears mobileDataEnabled. DATA_CONNECTED sets it and refreshes the type
     * label only when the type is mapped. Connecting or suspended states keep the flag and only
     * redraw. With no SIM the callback changes nothing.
     */
    public void registerDataStateListener() {
        if (dataStateListener == null) {
            dataStateListener = new PhoneStateListener() {
                @Override
                public void onDataConnectionStateChanged(int state) {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Log.e("StatusBarView","setMobileData: "+manager.getSimOperatorName());
                    String operatorName;
                    operatorName = manager.getSimOperatorName();
                    if(manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                        switch (state) {
                            case TelephonyManager.DATA_DISCONNECTED:
                                Log.i("State: ", "Offline");
                                mobileDataEnabled = false;
                                break;
                            case TelephonyManager.DATA_CONNECTED:
                                Log.i("State: ", "IDLE");
                                mobileDataEnabled = true;
                                if(!TextUtils.isEmpty(getNetworkTypeLabel(manager))){
                                    mobileDataText.setText(getNetworkTypeLabel(manager));
                                }
                                break;
                        }
                        updateMobileDataIcon(operatorName);
                    }
                }
            };
        }
        // Registered on the field telephonyManager, the same instance unregisterReceivers uses to
        // stop it.
        telephonyManager.listen(dataStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    private String getNetworkTypeLabel(TelephonyManager telephonyManager){
        // Only iDEN, EDGE, UMTS, the HSPA family and LTE are mapped. Every other type, such as GPRS
        // or NR, returns null.
        switch (telephonyManager.getNetworkType()){
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G" ;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
        }
        return null;
    }

    /**
     * Wi-Fi takes precedence. When connected, the Wi-Fi icon shows and the data labels collapse
     * even if data is on. When not connected and data is on, the labels widen and the Wi-Fi icon
     * hides. Otherwise both are hidden. The last condition catches every case the first two do
     * not.
     */
    public void updateMobileDataIcon(String operatorName) {
        if(wifiConnected){
            wifiIcon.setVisibility(View.VISIBLE);
            updateMobileDataLabels(operatorName,false);
        } else if(!wifiConnected && mobileDataEnabled){
            updateMobileDataLabels(operatorName, true);
            wifiIcon.setVisibility(View.GONE);
        } else if(!mobileDataEnabled){
            wifiIcon.setVisibility(View.GONE);
            updateMobileDataLabels(operatorName,false);
        }
    }

    private void updateMobileDataLabels(String operatorName, boolean visible){
        // A null operator name hides both data labels whatever visible says. updateWifiState
        // passes null, so it always hides both.
        if(operatorName != null){
            // With one name, only mobileDataText changes. With two, an operator "Alphanet" becomes
            // "Alph" and is compared case-insensitively with the first stored name. A match uses
            // the first label, and any other name uses the second. With zero or more than two
            // names, nothing changes.
            if (carrierNames.size()==2){
                // Cut to four characters, as the stored two-SIM names are, so the two can match.
                if((operatorName.length() > 4 ? operatorName.substring(0, 4) : operatorName).equalsIgnoreCase(carrierNames.get(0))){
                    if(!visible){
                        collapseWidth(mobileDataText);
                    } else {
                        restoreViewWidth(mobileDataText);
                    }
                } else {
                    if(!visible){
                        collapseWidth(mobileDataText2);
                    } else {
                        restoreViewWidth(mobileDataText2);
                    }
                }
            } else if (carrierNames.size()==1){
                if(!visible){
                    collapseWidth(mobileDataText);
                } else {
                    restoreViewWidth(mobileDataText);
                }
            }
        } else {
            collapseWidth(mobileDataText);
            collapseWidth(mobileDataText2);
        }
    }

    /**
     * The adapter state is read fresh on each call, so the icon follows isEnabled at the moment of
     * the call.
     */
    public void updateBluetoothIcon() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            bluetoothIcon.setVisibility(View.VISIBLE);
        } else {
            bluetoothIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The handler ignores the state carried by the intent and reads the adapter again. During a
     * turning-on or turning-off transition, the icon shows whatever isEnabled reports at that
     * moment.
     */
    public void registerBluetoothReceiver() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateBluetoothIcon();
                }
            };
        }
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at once.
     * That delivery is the first battery paint, since refreshAll does not update the battery any
     * other way.
     */
    public void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int status = intent.getIntExtra("status", -1);
                    // "status" and "level" are the BatteryManager extra keys. A full battery
                    // counts as charging, so a full battery on the charger keeps the green bar and
                    // the bolt.
                    charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                    int level = intent.getIntExtra("level", 0);
                    batteryProgress.setProgress(level);
                    // Charging gives a green bar and an 8 dp bolt. Otherwise the bolt takes zero
                    // width. A level of 20 or less turns the bar red. Above 20 the bar is white on
                    // dark backgrounds, or black on light ones when tinting is on. A light
                    // background without tinting keeps the previous tint.
                    if(charging){
                        batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#24da45")));

                        ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
                        params.width = (int) dpToPx(8, StatusBarView.this.context);
                        chargeIcon.setLayoutParams(params);
                    } else{
                        ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
                        params.width = 0;
                        chargeIcon.setLayoutParams(params);
                        if(level <= 20){
                            batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
                        } else if (level >20){
                            if(colorDark){
                                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                            } else if(!colorDark && tintIcons){
                                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
                            }
                        }
                    }
                    batteryProgress.setProgress(level);
                    // Uses the raw level, so 57 gives "57%". The text is set even while hidden, so
                    // it is already correct when the preference turns it on.
                    String percentage = level + "%";
                    if(Hawk.get("StateBatteryPercentage",false)){
                        batteryText.setVisibility(View.VISIBLE);
                    } else {
                        batteryText.setVisibility(View.GONE);
                    }
                    batteryText.setText(percentage);
                }
            };
        }
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The "OnOff" extra shows or hides the text at once. The battery receiver reads
     * "StateBatteryPercentage" again on every battery broadcast, so this lasts only until the next
     * one unless the stored preference matches.
     */
    private void registerBatteryPercentReceiver(){
        batteryPercentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null){
                    if(intent.getBooleanExtra("OnOff", false)){
                        batteryText.setVisibility(View.VISIBLE);
                    } else {
                        batteryText.setVisibility(View.GONE);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(batteryPercentReceiver, new IntentFilter("BATTERY_PERCENTAGE"));
    }

    /**
     * The "OnOff" extra sets the clock format at once. The next minute tick reads
     * "State24HourFormat" again, so the stored preference must agree or the format flips back
     * within a minute.
     */
    private void registerHourFormatReceiver(){
        hourFormatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null){
                    boolean value = intent.getBooleanExtra("OnOff", false);
                    updateTimeString(value);
                    timeText.setText(timeString);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(hourFormatReceiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    /**
     * The broadcast carries no data. Each one reads the stored color and background again and
     * re-tints the icons.
     */
    private void registerStatusBarColorReceiver(){
        statusBarColorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateStatusBarColor();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(statusBarColorReceiver, new IntentFilter("UPDATE_STATUS_BAR_COLOR"));
    }

    private void registerCarrieNameReceiver(){
        carrierNameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showCarrierNames();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(carrierNameReceiver, new IntentFilter("UPDATE_CARRIE_NAME"));
    }

    /**
     * Call only after refreshAll. The system receivers and the rotation observer are created
     * there, and Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered. The strength listener is checked because it exists only once refreshAll has
     * seen a SIM.
     */
    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(hourFormatReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(batteryPercentReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(statusBarColorReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(carrierNameReceiver);
        context.unregisterReceiver(airplaneModeReceiver);
        context.unregisterReceiver(interruptionFilterReceiver);
        context.unregisterReceiver(bluetoothReceiver);
        context.unregisterReceiver(timeTickReceiver);
        context.unregisterReceiver(locationReceiver);
        context.unregisterReceiver(batteryReceiver);
        context.unregisterReceiver(wifiReceiver);
        context.getContentResolver().unregisterContentObserver(rotationObserver);
        telephonyManager.listen(dataStateListener, PhoneStateListener.LISTEN_NONE);
        if (signalStrengthListener != null) {
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * dark means a dark background, which gives white icons; false gives black ones. With
     * tintIcons off the colors are left alone, but the charging block below still runs. That block
     * comes after the tint so a charging battery stays green instead of white or black.
     */
    public void setIconTint(boolean dark){
        if(tintIcons){
            if(dark){
                mobileSignalIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                wifiIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                dndIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                orientationIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                locationIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                bluetoothIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                batteryIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                carrierName.setTextColor(Color.parseColor("#FFFFFF"));
                timeText.setTextColor(Color.parseColor("#FFFFFF"));
                batteryText.setTextColor(Color.parseColor("#FFFFFF"));
                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                chargeIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                screenLockIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                mobileDataText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                mobileSignalIcon.setColorFilter(Color.parseColor("#000000"));
                wifiIcon.setColorFilter(Color.parseColor("#000000"));
                dndIcon.setColorFilter(Color.parseColor("#000000"));
                orientationIcon.setColorFilter(Color.parseColor("#000000"));
                locationIcon.setColorFilter(Color.parseColor("#000000"));
                bluetoothIcon.setColorFilter(Color.parseColor("#000000"));
                batteryIcon.setColorFilter(Color.parseColor("#000000"));
                carrierName.setTextColor(Color.parseColor("#000000"));
                timeText.setTextColor(Color.parseColor("#000000"));
                batteryText.setTextColor(Color.parseColor("#000000"));
                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
                chargeIcon.setColorFilter(Color.parseColor("#000000"));
                screenLockIcon.setColorFilter(Color.parseColor("#000000"));
                mobileDataText.setTextColor(Color.parseColor("#000000"));
            }
        }
        if(charging){
            batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#24da45")));

            ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
            params.width = (int) dpToPx(8, context);
            chargeIcon.setLayoutParams(params);
        } else{
            ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
            params.width = 0;
            chargeIcon.setLayoutParams(params);
        }
    }

    /**
     * Multiplies by the display density. At density 2.75, 8 dp gives 22.0 px. Callers cast to int,
     * which truncates: 20 dp at density 2.625 gives 52.5, then 52.
     */
    public static float dpToPx(float dp, Context context){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A stored "StatusBarColor" of 0 means a background image, and any other value is a solid
     * color. In image mode the icon tint comes from the image's average brightness. In color mode
     * it comes from the color itself.
     */
    public void updateStatusBarColor() {
        int color;
        try{
            color = Hawk.get("StatusBarColor",0);
        } catch (ClassCastException e){
            e.printStackTrace();
            color = Integer.parseInt(String.valueOf(Hawk.get("StatusBarColor",0)));
        }
        // The background is cleared so the image shows. A missing Hawk key gives a null model,
        // which Glide reports as a failed load. A failed load sets black icons but leaves the
        // image view without a fallback image.
        if(color == 0){
            statusBarBg2.setBackground(null);
            if(landscape){
                Glide.with(context).load((Object) Hawk.get("landBgStatusbar")).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("setColorForStatusBar", "onLoadFailed");
                        setIconTint(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(resource == null){
                            Log.e("setColorForStatusBar", "resource: "+resource);
                            Glide.with(context).load(R.drawable.background_statusbar_land).into(statusBarBg2);
                            setIconTint(false);
                        } else {
                            // The drawable is treated as a BitmapDrawable. Its average brightness
                            // sets colorDark, which the battery receiver also reads for its tint.
                            Bitmap bm=((BitmapDrawable)resource).getBitmap();
                            colorDark = isBitmapDark(bm);
                            setIconTint(colorDark);
                        }
                        return false;
                    }
                }).into(statusBarBg2);
            } else {
                Glide.with(context).load((Object) Hawk.get("portBgStatusbar")).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        setIconTint(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(resource==null){
                            Glide.with(context).load(R.drawable.background_statusbar_port).into(statusBarBg2);
                            setIconTint(false);
                        } else {
                            Bitmap bm=((BitmapDrawable)resource).getBitmap();
                            colorDark = isBitmapDark(bm);
                            setIconTint(colorDark);
                        }
                        return false;
                    }
                }).into(statusBarBg2);
            }
        } else {
            statusBarBg2.setImageBitmap(null);
            // The alpha byte is dropped, so the bar is always opaque: 0x80336699 gives "#336699",
            // and %06X zero-pads 0xFF0000FF to "#0000FF". Because 0 means image mode, only a fully
            // transparent black can't be chosen; opaque black 0xFF000000 is nonzero and works.
            String hexColor = String.format("#%06X", (0xFFFFFF & color));
            statusBarBg2.setBackgroundColor(Color.parseColor(hexColor));
            colorDark = isColorDark(color);
            setIconTint(colorDark);
        }
    }

    /**
     * Loads the stored portrait notification-area image, with background_full as the fallback. It
     * then makes the area opaque, hides the clock and shows the lock icon. showStatusBar reverses
     * the clock and lock-icon changes.
     */
    public void loadPortNotifyBackground() {
        Glide.with(context).load((Object) Hawk.get("portBgNotifyArea")).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Glide refuses a new load into the same view from inside its callback: post it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context).load(R.drawable.background_full).into(bgNotifyArea);
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if(resource==null){
                    Glide.with(context).load(R.drawable.background_full).into(bgNotifyArea);
                }
                return false;
            }
        }).into(bgNotifyArea);
        // These run as soon as the load is queued, before Glide delivers the image.
        bgNotifyArea.setAlpha(1f);
        timeText.setVisibility(View.GONE);
        screenLockIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The lock icon is made INVISIBLE, not GONE, so it keeps its space. Only the status-bar image
     * is reloaded: the stored solid color and the icon tint are not re-applied.
     */
    public void showStatusBar() {
        timeText.setVisibility(View.VISIBLE);
        loadStatusBarBackground();
        screenLockIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The same branch as in refreshAll: airplane mode hides the carrier name and shows the
     * airplane image. Leaving airplane mode restores the normal image and rebuilds the names.
     */
    public void registerAirplaneReceiver() {
        if (airplaneModeReceiver == null) {
            airplaneModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isAirplaneModeOn()) {
                        carrierName.setVisibility(View.GONE);
                        mobileSignalIcon.setImageResource(R.drawable.ic_stt_airplane);
                        mobileSignalIcon.setVisibility(View.VISIBLE);
                    } else {
                        carrierName.setVisibility(View.VISIBLE);
                        mobileSignalIcon.setImageResource(R.drawable.ic_stt_carrie_1);
                        updateCarrierName();
                    }
                }
            };
        }
        context.registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    /**
     * The receiver is created once and reused, so unregisterReceivers removes the same instance.
     */
    public void registerInterruptionReceiver() {
        IntentFilter dndFilter = new IntentFilter();
        dndFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        if (interruptionFilterReceiver == null) {
            interruptionFilterReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)) {
                        updateDndIcon();
                    }
                }
            };
        }
        context.registerReceiver(interruptionFilterReceiver, dndFilter);
    }

    /**
     * Any nonzero value means on. A missing value reads as 0, which means off.
     */
    public boolean isAirplaneModeOn() {
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Making the area fully opaque is a side effect of getting it, so callers receive a visible
     * view.
     */
    public View getBackgroundView() {
        bgNotifyArea.setAlpha(1f);
        return bgNotifyArea;
    }

    /**
     * Reloads the status-bar image only. The icon tint and colorDark keep their current values.
     */
    public void reloadBackground() {
        loadStatusBarBackground();
    }

    /**
     * Only the alpha changes. The loaded images stay in place, so raising the alpha again shows
     * them without a reload.
     */
    public void clearBackgrounds() {
        bgNotifyArea.setAlpha(0f);
        statusBarBg2.setAlpha(0f);
    }

    public void hideTime() {
        timeText.setVisibility(View.INVISIBLE);
    }

    public void showTime() {
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses its own fallback drawables. Unlike updateStatusBarColor, it never changes the icon
     * tint. Failed loads post the fallback to the Handler; a null resource loads the fallback
     * directly.
     */
    private void loadStatusBarBackground(){
        if(landscape){
            Glide.with(context).load((Object) Hawk.get("landBgStatusbar")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(R.drawable.background_statusbar_landscape).into(statusBarBg2);
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if(resource==null){
                        Glide.with(context).load(R.drawable.background_statusbar_landscape).into(statusBarBg2);
                    }
                    return false;
                }
            }).into(statusBarBg2);
        } else {
            Glide.with(context).load((Object) Hawk.get("portBgStatusbar")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(R.drawable.background_statusbar).into(statusBarBg2);
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if(resource==null){
                        Glide.with(context).load(R.drawable.background_statusbar).into(statusBarBg2);
                    }
                    return false;
                }
            }).into(statusBarBg2);
        }
    }
    /**
     * For zero or one SIM, the second carrier name and second signal icon are collapsed to zero
     * width after the next layout pass, each through a listener meant to run once. With two SIMs
     * nothing changes here, and each call with one or fewer adds a new pair of listeners.
     */
    private void updateNetworkArea(int simCount){
        Log.e("StatusBarView", "setNetWorkArea: "+simCount);
        if(simCount <=1){
            carrierName2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mobileDataText2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    collapseWidth(carrierName2);
                }
            });
            mobileSignalIcon2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mobileSignalIcon2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    collapseWidth(mobileSignalIcon2);
                }
            });
        }
    }
    /**
     * Width 0 keeps the view in the layout, so it can still serve as an anchor in RelativeLayout
     * rules that place its siblings. The cast needs a RelativeLayout parent.
     */
    private void collapseWidth(View view){
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)view.getLayoutParams();
        layoutParams.width = 0;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The second signal icon gets a fixed 20 dp width. Any other view gets WRAP_CONTENT, so a data
     * label is sized by its text again.
     */
    private void restoreViewWidth(View view){
        if(view.getId() == R.id.iv_signal_mobile_2){
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.width = (int) dpToPx(20,context);
            view.setLayoutParams(layoutParams);
        } else{
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * The first refreshAll with a SIM creates the one listener. Both SIM icons get the same image,
     * since only one strength value is read.
     */
    public class SignalStrengthListener extends PhoneStateListener {

        /**
         * Assigned in the constructor; the callback below does not read it.
         */
        Context context;
        int signalPercent;

        public SignalStrengthListener(Context context) {
            this.context = context;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Carrier names are rebuilt on every strength update, so names and the second-SIM
            // collapse follow subscription changes without a separate listener.
            updateCarrierName();
            // GSM signal strength ranges from 0 to 31, mapped to a percentage. 99 means unknown, as on
            // LTE-only networks: the phone's own level (0 to 4) is used instead, at 24 per bar.
            int asu = signalStrength.getGsmSignalStrength();
            // Worked values: an asu of 20 gives 100 × 20 / 31 = 64.5, rounded to 65. An asu of 8
            // gives 25.8, rounded to 26. An unknown asu of 99 at level 2 gives 48, and at level 4
            // gives 96, so level-based readings never reach 100.
            signalPercent = asu == 99 ? signalStrength.getLevel() * 24 : (int) Math.round(100.0d * (asu / 31.0d));
            mobileSignalIcon.setVisibility(View.VISIBLE);
            // Branch order puts exactly 25 in the ic_stt_carrie_2 branch, so ic_stt_carrie_1
            // covers 1 to 24. Over 75 shows full and 51 to 75 shows three bars. 0 hides both
            // icons, and a negative value matches no branch, leaving the icons as they were.
            if (signalPercent > 75) {
                mobileSignalIcon.setImageResource(R.drawable.ic_stt_carrie_full);
                mobileSignalIcon2.setImageResource(R.drawable.ic_stt_carrie_full);
            } else if (signalPercent > 50 && signalPercent <= 75) {
                mobileSignalIcon.setImageResource(R.drawable.ic_stt_carrie_3);
                mobileSignalIcon2.setImageResource(R.drawable.ic_stt_carrie_3);
            } else if (signalPercent >= 25 && signalPercent <= 50) {
                mobileSignalIcon.setImageResource(R.drawable.ic_stt_carrie_2);
                mobileSignalIcon2.setImageResource(R.drawable.ic_stt_carrie_2);
            } else if (signalPercent > 0 && signalPercent <= 25) {
                Log.d(getClass().getCanonicalName(), "Signal GSM : Very week");
                mobileSignalIcon.setImageResource(R.drawable.ic_stt_carrie_1);
                mobileSignalIcon2.setImageResource(R.drawable.ic_stt_carrie_1);
            } else if (signalPercent == 0) {
                mobileSignalIcon.setVisibility(View.GONE);
                mobileSignalIcon2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Weighted luma, 0.299 R + 0.587 G + 0.114 B, scaled so darkness runs from 0 for white to 1
     * for black. Under 0.15 counts as light, that is, luma above 216.75. Yellow (255,255,0) gives
     * 0.115, so it is light. Grey 128 gives 0.498, so it is dark. Alpha is ignored.
     */
    public boolean isColorDark(int color){
        double darkness = 1 - (0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        Log.e("StatusBarView", "isColorDark1: "+darkness);
        if(darkness<0.15){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    /**
     * Averages every pixel's channels with integer division, then judges the average color with
     * isColorDark. Alpha is ignored, so transparent pixels count by their color bytes. Fifty white
     * and fifty black pixels average 127, darkness 0.502, so the result is dark. A 1080 × 72
     * bitmap costs 77,760 getPixel calls.
     */
    public boolean isBitmapDark(Bitmap bitmap){
        long redSum = 0L;
        long greenSum = 0L;
        long blueSum = 0L;
        long pixels = 0L;
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                int pixel = bitmap.getPixel(x, y);
                redSum += Color.red(pixel);
                greenSum += Color.green(pixel);
                blueSum += Color.blue(pixel);
                ++pixels;
            }
        }
        int averageColor = Color.rgb((int)(redSum / pixels), (int)(greenSum / pixels), (int)(blueSum / pixels));
        Log.e("StatusBarView", "isColorDark2: "+redSum+","+greenSum+","+blueSum+","+averageColor);
        isColorDark(averageColor);
        return isColorDark(averageColor);
    }
}
