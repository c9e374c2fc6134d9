/*
 * Runs a foreground service that draws a notification-center overlay out of system windows. The
 * windows are a full-screen main panel that collapses to a top handle, a status bar strip, a
 * background layer and a bottom smart-control handle. onCreate gathers installed apps, contacts
 * and screen metrics and registers the broadcast receivers; addViews then inflates, wires and
 * attaches every view. An orientation change or the "UPDATE_BACKGROUND" broadcast removes the
 * windows through removeViews and builds them again with addViews and loadAnimations. Callbacks
 * share state held in fields: landscape, fullScreen, panelDragging, the scroll positions, the
 * current page and the static app lists. The search field filters apps and contacts, and sliding
 * the panel fully open refreshes recent apps and sends local update broadcasts.
 */
package com.calrinia.inotifyos11.notificationos11.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.Activity.BackgroundActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.MainActivity;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel.ToolbarPanelLayout;
import com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel.ToolbarPanelListener;
import com.calrinia.inotifyos11.notificationos11.adapter.AppListAdapter;
import com.calrinia.inotifyos11.notificationos11.adapter.ContactAdapter;
import com.calrinia.inotifyos11.notificationos11.adapter.MyPagerAdapter;
import com.calrinia.inotifyos11.notificationos11.AppInfo;
import com.calrinia.inotifyos11.notificationos11.SplashHelper;
import com.calrinia.inotifyos11.notificationos11.Contact;
import com.calrinia.inotifyos11.notificationos11.myView.ControlCenterView;
import com.calrinia.inotifyos11.notificationos11.myView.ListNotificationView;
import com.calrinia.inotifyos11.notificationos11.myView.StatusBarView;
import com.calrinia.inotifyos11.notificationos11.myView.WeatherCalendarPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShowNotifyService extends Service {

    private WindowManager windowManager;
    /**
     * The main view is first added with mainPanelParams, which cover the full screen. After its
     * first layout, and whenever the panel closes, it switches to topHandleParams, a 24dp strip at
     * the top. A touch on the toolbar or the start of a drag switches it back to full screen.
     * statusBarView uses statusBarWindowParams, and smartControlView uses bottomHandleParams.
     */
    WindowManager.LayoutParams mainPanelParams, bottomHandleParams, topHandleParams, backgroundParams, statusBarParams, statusBarWindowParams;
    /**
     * Some of these receivers listen for system broadcasts and are registered with
     * registerReceiver. The others use LocalBroadcastManager. unregisterReceivers must remove each
     * one through the same manager that registered it.
     */
    BroadcastReceiver screenReceiver, closeSystemDialogsReceiver, packageAddedReceiver, timeTickReceiver, wallpaperReceiver, smartControlReceiver, backgroundReceiver, format24Receiver, closePanelReceiver, dismissReceiver;

    ControlCenterView controlCenter;
    StatusBarView statusBarPanel;
    StatusBarView innerStatusBarPanel;
    ImageView ivNotifyBackgroundNull, ivNotifyBackground2, ivNotifyBackgroundNull3;
    private ToolbarPanelLayout slidingDownToolbarLayout;
    private View mainView, smartControlView, lockScreenView, statusBarView, statusBarInner, backgroundView, fullScreenHelperView;

    ViewAnimator showAnimator;
    ViewAnimator hideAnimator;
    RelativeLayout rlListContact, rlBgAppGrid;
    /**
     * addViews sets this to false. It turns true two seconds after the main view's first layout.
     * The wallpaper receiver acts only while it is true and resets it to false when it does.
     */
    boolean layoutReady = false;

    Toolbar toolbar;
    InputMethodManager inputMethodManager;
    /**
     * These are fractions of the pager's pixel offset, applied as horizontal translation to the
     * time and date texts while the pages scroll. They are recomputed on every scroll-state
     * change.
     */
    float ratioTvTimePosition, ratioTvDatePosition;
    /**
     * Both lists are static and are replaced or modified in place. installedApps is rebuilt when a
     * package is added. recentApps is kept to at most eight entries by addRecentApp.
     */
    static List<AppInfo> installedApps;
    static List<AppInfo> recentApps;
    /**
     * utilityScrollY and utilityHidden come from the weather panel listener, and listScrollY and
     * listHidden from the notification list listener. currentPage is set in onPageSelected.
     * updateTimeAlpha and updateInnerStatusBarTime read these values.
     */
    int utilityScrollY, listScrollY, currentPage;
    boolean utilityHidden, listHidden;
    String timeText, dateString;
    PackageManager m_pkgManager;

    boolean systemDialogShown = false;


    private RecyclerView.LayoutManager mLayoutManager;
    ViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    RelativeLayout rlSearch, rlResultSearchDisplay, rlCloseNotify, rlSearchBar, rlTab1, rlTab2, rlTimeAndDate;
    TextView tvCancel, tvNameGridViewApp, tvContact, tvNoAppFound;
    TextView  tvTimeNotify, tvDateNotify;

    EditText etSearch;

    GridView gvApp;
    InputFilter inputFilter;
    AppListAdapter appListAdapter;
    ActivityManager activityManager;
    PackageManager installedPackageManager;
    RecyclerView listContact;
    ArrayList<Contact> contacts = new ArrayList<>();
    ContactAdapter contactAdapter;
    boolean panelDragging = false;
    MainApplication application;

    /**
     * This is held in epoch seconds, matching the seconds-based comparison in the weather throttle
     * inside onPanelSlide.
     */
    long startTime = 0;
    /**
     * The full-screen checker's layout listener writes this flag. The panel slide and unlock
     * handlers read it to decide whether the status bar strip is shown.
     */
    boolean fullScreen = false;
    boolean landscape = false;
    boolean panelHalfOpened = false;
    boolean m_bPanelDragging = false;

    int screenWidth, screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        application = MainApplication.getInstance();

        m_pkgManager = getPackageManager();
        // Seconds since the epoch, so the panel's 30 * 60 comparison counts half an hour from
        // service start.
        startTime = System.currentTimeMillis() / 1000;

        installedApps = new ArrayList<>();
        recentApps = new ArrayList<>();

        installedPackageManager = getPackageManager();
        installedPackageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The app list must exist before addViews, because AppListAdapter is constructed from it
        // there.
        installedApps = getInstalledApps(this);
        Log.e("onCreate", "installedApps: " + installedApps.size());

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("iNotify")
                .setContentIntent(pendingIntent)
                .build();

        // The service runs in the foreground under notification id 1111. onDestroy cancels the
        // same id.
        startForeground(1111, notification);

        // windowManager must be assigned before updateScreenMetrics, which reads its default
        // display. screenWidth and screenHeight must be set before addViews sizes the window
        // params.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        updateScreenMetrics();
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // contacts must be loaded before addViews, because the ContactAdapter is constructed from
        // this list.
        contacts = getContactList();

        // These receivers are registered once, here. Rebuilding through addViews only recreates
        // the close-panel receiver and the full-screen helper.
        registerSmartControlReceiver();
        createScreenReceiver();
        createCloseSystemDialogReceiver();
        addFullScreenChecker();
        createPackageAddedReceiver();
        createTimeTickReceiver();
        create24HourFormatReceiver();
        createWallpaperReceiver();
        createBackgroundReceiver();

        // loadAnimations must follow addViews, because its animators target views that addViews
        // finds. dimBackground and undimBackground start those animators.
        addViews();
        loadAnimations();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // With START_STICKY, the system recreates the service after killing it and calls
        // onStartCommand again. That call may carry a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            Log.e("ShowNotifyService", "onDestroy");
            // The overlay windows are removed before the receivers are dropped. Everything runs in
            // one try block, so an exception stops the remaining steps, but super.onDestroy is
            // still called afterwards.
            removeViews();
            Log.e("removeAllView", "myPagerAdapter: " + myPagerAdapter.toString());
            unregisterReceivers();
            controlCenter.unregisterReceivers();
            statusBarPanel.unregisterReceivers();
            innerStatusBarPanel.unregisterReceivers();
            myPagerAdapter.unregisterReceivers();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1111);
            stopForeground(true);

            stopSelf();
        } catch (Exception exception) {
            Log.e("onDestroy", exception.toString());
            exception.printStackTrace();
        }


        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each branch updates the metrics and the landscape flag before addViews. The window
        // sizes, MyPagerAdapter, ControlCenterView, StatusBarView and the date format all read
        // them during the rebuild. Orientation values other than landscape and portrait change
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            updateScreenMetrics();
            landscape = true;
            removeViews();
            addViews();
            loadAnimations();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            removeViews();
            updateScreenMetrics();
            landscape = false;

            addViews();
            loadAnimations();
        }
    }

    /**
     * Fresh views are inflated on every call. Callers that rebuild therefore run removeViews
     * first, so no window stays attached with a view that is no longer referenced. The method is
     * synchronized because the config-change and broadcast paths both call it.
     */
    public synchronized void addViews() {
        layoutReady = false;
        Log.e("ShowNotifyService", "addView: ");

        // A full-width strip 24dp tall at the bottom. FLAG_NOT_FOCUSABLE together with
        // FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the windows below.
        bottomHandleParams = new WindowManager.LayoutParams(screenWidth, (int) dpToPx(24, this), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        bottomHandleParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        bottomHandleParams.x = 0;
        bottomHandleParams.y = 0;

        topHandleParams = new WindowManager.LayoutParams(screenWidth, (int) dpToPx(24, this), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        topHandleParams.gravity = Gravity.TOP | Gravity.CENTER;
        topHandleParams.x = 0;
        topHandleParams.y = 0;

        // TYPE_SYSTEM_OVERLAY windows do not receive touch input, so the background and status bar
        // windows only display.
        backgroundParams = new WindowManager.LayoutParams(screenWidth, screenHeight, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        backgroundParams.gravity = Gravity.TOP | Gravity.CENTER;
        backgroundParams.x = 0;
        backgroundParams.y = 0;

        statusBarParams = new WindowManager.LayoutParams(screenWidth, (int) dpToPx(24, this), WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        statusBarParams.gravity = Gravity.TOP | Gravity.CENTER;
        statusBarParams.x = 0;
        statusBarParams.y = 0;

        statusBarWindowParams = new WindowManager.LayoutParams(screenWidth, (int) dpToPx(24, this), WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        statusBarWindowParams.gravity = Gravity.TOP | Gravity.CENTER;
        statusBarWindowParams.x = 0;
        statusBarWindowParams.y = 0;

        // This is the only window here without FLAG_NOT_FOCUSABLE, which lets etSearch take focus
        // and bring up the keyboard while the panel is full screen.
        mainPanelParams = new WindowManager.LayoutParams(screenWidth, screenHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mainPanelParams.gravity = Gravity.TOP | Gravity.CENTER;
        mainPanelParams.x = 0;
        mainPanelParams.y = 0;

        // The views are inflated with a null parent, so their window layout comes from the params
        // passed to addView.
        mainView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_sample, null);
        smartControlView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_slide_bottom, null);
        lockScreenView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_lock_screen, null);
        statusBarView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_status_bar, null);
        backgroundView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_back_ground, null);

        // This status bar lives inside the main panel and is driven by innerStatusBarPanel. The
        // separate status bar window is driven by statusBarPanel.
        statusBarInner = mainView.findViewById(R.id.view_status_bar);
        slidingDownToolbarLayout = (ToolbarPanelLayout) mainView.findViewById(R.id.sliding_down_toolbar_layout);
        toolbar = (Toolbar) mainView.findViewById(R.id.toolbar);
        viewPager = (ViewPager) mainView.findViewById(R.id.view_pager);

        rlTimeAndDate = mainView.findViewById(R.id.rl_time_and_date);
        rlSearch = mainView.findViewById(R.id.rl_search);
        rlSearchBar = mainView.findViewById(R.id.rl_search_bar);
        tvCancel = mainView.findViewById(R.id.tv_cancel);
        rlCloseNotify = mainView.findViewById(R.id.rl_close_notify);
        rlCloseNotify.setVisibility(View.GONE);
        etSearch = mainView.findViewById(R.id.et_search);
        rlResultSearchDisplay = mainView.findViewById(R.id.rl_result_search_display);

        rlResultHeight = rlResultSearchDisplay.getHeight();

        ivNotifyBackgroundNull = mainView.findViewById(R.id.iv_notify_background);
        ivNotifyBackground2 = mainView.findViewById(R.id.iv_notify_background_2);
        ivNotifyBackgroundNull3 = mainView.findViewById(R.id.iv_notify_background_3);

        tvTimeNotify = mainView.findViewById(R.id.tv_time_notify);
        tvDateNotify = mainView.findViewById(R.id.tv_date_notify);
        scrollViewResult = rlResultSearchDisplay.findViewById(R.id.scroll_view_result_search);
        rlListContact = rlResultSearchDisplay.findViewById(R.id.rl_list_contact);
        rlBgAppGrid = rlResultSearchDisplay.findViewById(R.id.rl_bg_app_grid);
        listContact = rlResultSearchDisplay.findViewById(R.id.list_contact);
        tvNoAppFound = rlResultSearchDisplay.findViewById(R.id.tv_no_app_found);
        tvNameGridViewApp = rlResultSearchDisplay.findViewById(R.id.tv_name_grid_view_app);

        mLayoutManager = new LinearLayoutManager(this);
        listContact.setLayoutManager(mLayoutManager);

        contactAdapter = new ContactAdapter(this, contacts);
        listContact.setAdapter(contactAdapter);

        gvApp = rlResultSearchDisplay.findViewById(R.id.gird_view_app);
        tvContact = rlResultSearchDisplay.findViewById(R.id.tv_contact);


        Log.e("addView", "installedApps: " + installedApps.size());

        appListAdapter = new AppListAdapter(this, installedApps);
        gvApp.setAdapter(appListAdapter);
        rlTab1 = mainView.findViewById(R.id.rl_tab_1);
        rlTab2 = mainView.findViewById(R.id.rl_tab_2);

        // A tap anywhere in the results area, including its headers and contact list, only hides
        // the keyboard.
        View.OnClickListener onResultDisplayClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        };

        tvNameGridViewApp.setOnClickListener(onResultDisplayClicked);
        tvContact.setOnClickListener(onResultDisplayClicked);
        rlListContact.setOnClickListener(onResultDisplayClicked);
        listContact.setOnClickListener(onResultDisplayClicked);
        rlResultSearchDisplay.setOnClickListener(onResultDisplayClicked);


        // Only gaining focus is handled: the pager is hidden, the results area is shown, the
        // background is dimmed and the contacts are reloaded from the application. Losing focus
        // does nothing here; the cancel click undoes these steps.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    viewPager.setAlpha(0f);
                    viewPager.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    dimBackground();
                    rlResultSearchDisplay.setVisibility(View.VISIBLE);
                    Log.e("hasFocus", "rlResultSearchDisplay: " + rlResultSearchDisplay.getHeight() + ", " + keyboardHeight);
                    contacts = application.getMyListContact();
                    contactAdapter.setContacts(contacts);

                    tvCancel.requestFocus();


                }
            }
        });
        scrollViewResult.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any vertical scroll of the results hides the keyboard. Horizontal-only changes
                // leave it open.
                if (scrollY != oldScrollY) {
                    hideKeyboard();
                }
            }
        });

        scrollViewResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false keeps the touch flowing to the scroll view, so it still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.requestFocus();
                rlSearch.clearFocus();
                hideKeyboard();
                viewPager.setAlpha(1f);
                tvCancel.setVisibility(View.GONE);
                rlResultSearchDisplay.setVisibility(View.GONE);
                // Clearing the text fires onTextChanged with empty text. That hides the result
                // sections and resets the app grid to the recent apps.
                etSearch.setText("");
                viewPager.setVisibility(View.VISIBLE);
                undimBackground();

            }
        });

        rlCloseNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text takes the empty branch of the text watcher, which also hides
                // this close button.
                etSearch.setText("");
                appListAdapter.notifyDataSetChanged();
            }
        });

        // createFilter builds inputFilter, so it must run before setFilters. Otherwise a null
        // filter would be installed.
        createFilter();
        etSearch.setFilters(new InputFilter[]{inputFilter});
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With empty text the grid gets the recent-apps list and an unfiltered state, and
                // every result header is hidden.
                if (TextUtils.isEmpty(s.toString())) {
                    rlBgAppGrid.setVisibility(View.GONE);
                    tvNameGridViewApp.setVisibility(View.GONE);
                    tvContact.setVisibility(View.GONE);
                    rlCloseNotify.setVisibility(View.GONE);
                    rlListContact.setVisibility(View.GONE);

                    appListAdapter.setRecentApps(recentApps);
                    appListAdapter.filter(null);

                } else {
                    rlBgAppGrid.setVisibility(View.VISIBLE);
                    tvNameGridViewApp.setVisibility(View.VISIBLE);
                    tvContact.setVisibility(View.VISIBLE);
                    rlCloseNotify.setVisibility(View.VISIBLE);
                    rlListContact.setVisibility(View.VISIBLE);
                    // Both adapters are filtered with the lower-cased query before hasApps and
                    // hasContacts are checked, so those checks see the new results. For example,
                    // typing "Ma" filters with "ma".
                    appListAdapter.filter(String.valueOf(s).toLowerCase());
                    contactAdapter.filter(String.valueOf(s).toLowerCase());
                    if (appListAdapter.hasApps()) {
                        gvApp.setVisibility(View.VISIBLE);
                        tvNoAppFound.setVisibility(View.GONE);
                    } else {
                        gvApp.setVisibility(View.GONE);
                        tvNoAppFound.setVisibility(View.VISIBLE);
                    }


                    if (contactAdapter.hasContacts()) {
                        tvContact.setVisibility(View.VISIBLE);
                        rlListContact.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the contact section's space in the
                        // layout when no contact matches.
                        rlListContact.setVisibility(View.INVISIBLE);
                        tvContact.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Hawk "State24HourFormat" defaults to false, which gives 12-hour text. This must run
        // before MyPagerAdapter is created, because timeText and dateString are passed to its
        // constructor.
        updateTimeText(Hawk.get("State24HourFormat", false));

        tvTimeNotify.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the text is set and the
                // translation reset once per rebuild.
                tvTimeNotify.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                tvTimeNotify.setText(timeText);

                tvTimeNotify.setTranslationX(0f);
            }
        });
        tvDateNotify.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvDateNotify.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Passes the laid-out height of rlTimeAndDate to Hawk.put under the key
                // "HeightRlTimeAndDate".
                saveTimeHeight();
                tvDateNotify.setText(dateString);

                tvDateNotify.setTranslationX(0f);
            }


        });


        // Tab 1 is enabled for page 0 and tab 2 for any other page, matching onPageSelected.
        myPagerAdapter = new MyPagerAdapter(this, landscape, timeText, dateString);
        viewPager.setAdapter(myPagerAdapter);
        rlTab1.setEnabled(true);
        rlTab2.setEnabled(false);

        myPagerAdapter.setNotificationScrollListener(new ListNotificationView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY, boolean hideTime) {
                listScrollY = scrollY;
                listHidden = hideTime;
                updateInnerStatusBarTime();
                updateTimeAlpha();
                // The alpha is cast to int, which truncates any partial value to 0. For example,
                // 0.99f gives 0 and 1f gives 1. The scroll state is stored before the two updates,
                // because both read these fields.
                myPagerAdapter.onPanelChanged((int) rlTimeAndDate.getAlpha());
                Log.e("ListNotificationView", "onScroll: " + scrollY + ", hideTime: " + hideTime);
            }

        });
        myPagerAdapter.setWeatherScrollListener(new WeatherCalendarPanel.ScrollListener() {
            @Override
            public void onScrolledWithState(int scrollY, boolean hideTime) {
                utilityScrollY = scrollY;
                utilityHidden = hideTime;
                updateInnerStatusBarTime();
                updateTimeAlpha();
                myPagerAdapter.onPanelChanged((int) rlTimeAndDate.getAlpha());
                Log.e("UtilityView", "onScroll: " + scrollY);
                Log.e("translation","translation: " + rlTimeAndDate.getTranslationY());

            }

            @Override
            public void onScrolled(int scrollY) {
                Log.e("onStopped", "scrollY: " + scrollY);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTimeAlpha();
                updateInnerStatusBarTime();
                myPagerAdapter.onPanelChanged((int) rlTimeAndDate.getAlpha());

                // While pages move, each text shifts by the offset times its ratio, and the search
                // bar follows the page exactly. For example, a ratio of 0.3 with a 500px offset
                // moves the time by -150px. When settled, page 0 resets the texts to 0, and other
                // pages use the full width: 1080 * 0.3 gives -324px.
                if (positionOffset > 0) {

                    tvTimeNotify.setTranslationX((-positionOffsetPixels * ratioTvTimePosition));
                    tvDateNotify.setTranslationX(-positionOffsetPixels * ratioTvDatePosition);
                    rlSearch.setTranslationX(-positionOffsetPixels);
                } else {
                    if (currentPage == 0) {
                        tvTimeNotify.setTranslationX(0f);
                        tvDateNotify.setTranslationX(0f);
                    } else {
                        tvTimeNotify.setTranslationX(-screenWidth * ratioTvTimePosition);
                        tvDateNotify.setTranslationX(-screenWidth * ratioTvDatePosition);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", "potition: " + position);
                currentPage = position;
                // The adapter is told about the new page before the tab states are switched.
                myPagerAdapter.updateAppsPanel(position);
                if (position == 0) {
                    rlTab1.setEnabled(true);
                    rlTab2.setEnabled(false);
                } else {
                    rlTab1.setEnabled(false);
                    rlTab2.setEnabled(true);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("StateChanged", "state: " + state);
                // The ratios use the current widths of the text views, so they are refreshed on
                // every drag, settle or idle transition, before the next offsets arrive.
                computeTimeRatio();
                computeDateRatio();
            }

        });
        // The control center receives the smart-control, background and status bar views and works
        // on them through bindViews and setupControls.
        controlCenter = new ControlCenterView(this, smartControlView, backgroundView, statusBarView, landscape);

        controlCenter.bindViews();
        controlCenter.setupControls();


        // The outer status bar keeps its background. The inner one, inside the main panel, has its
        // backgrounds cleared and starts with its time hidden; updateInnerStatusBarTime later
        // toggles that time.
        statusBarPanel = new StatusBarView(this, statusBarView, landscape, true);
        statusBarPanel.findViews();
        statusBarPanel.refreshAll();
        statusBarPanel.reloadBackground();

        innerStatusBarPanel = new StatusBarView(this, statusBarInner, landscape, false);
        innerStatusBarPanel.findViews();
        innerStatusBarPanel.refreshAll();
        innerStatusBarPanel.clearBackgrounds();
        innerStatusBarPanel.hideTime();


        // A one-element array lets the anonymous listener change the value, since a captured local
        // variable must be effectively final. The value is 0 when no drag is in progress and 1
        // after a drag's first slide callback.
        final int[] dragState = {0};

        this.toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch other than a release expands the main window to full screen, so the
                // panel can be dragged beyond the 24dp handle. Returning false leaves the event to
                // the toolbar panel.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    windowManager.updateViewLayout(mainView, mainPanelParams);
                }
                Log.e("setOnTouchListener", "event: " + event.getAction());
                return false;
            }
        });
        slidingDownToolbarLayout.setToolbarPanelListener(new ToolbarPanelListener() {
            @Override
            public void onPanelSlide(View toolbar, View panel, float slideOffset) {
                if (!fullScreen) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
                // The toolbar's top edge as a fraction of screen height, rounded to two decimals.
                float openedFraction = (float) (Math.round((float) toolbar.getTop() / screenHeight * 100.0) / 100.0);
                // For example, a top of 1440 on a 1920px screen gives 0.75, and the blurred
                // background alpha becomes (1 - 0.75) * 2 = 0.5. A fraction of 0.5 gives 1 and 1.0
                // gives 0. Below 0.5 the alpha is left as it is.
                if (openedFraction >= 0.5) {
                    panelHalfOpened = true;
                    ivNotifyBackground2.setAlpha((1 - openedFraction) * 2);
                }

                // Only the first slide callback of a drag marks the panel as dragging, reloads
                // contacts and expands the window. A failing updateViewLayout is ignored here.
                if (dragState[0] == 0) {
                    panelDragging = true;
                    contacts = getContactList();
                    try {
                        windowManager.updateViewLayout(mainView, mainPanelParams);
                    } catch (Exception e) {
                    }
                    dragState[0] = 1;
                }

                smartControlView.setVisibility(View.INVISIBLE);


                // A top of 0 means the toolbar is back at the top edge, so the panel is closed.
                // The window shrinks to the top handle, the pager returns to page 0 with the
                // search bar untranslated, and the smart control reappears if Hawk
                // "StateSmartControl" is true.
                if (toolbar.getTop() == 0) {
                    panelDragging = false;
                    dragState[0] = 0;

                    LocalBroadcastManager.getInstance(ShowNotifyService.this).sendBroadcast(new Intent("TEST_ACTIVITY"));

                    windowManager.updateViewLayout(mainView, topHandleParams);

                    viewPager.setCurrentItem(0);
                    rlSearch.setTranslationX(0);

                    try {
                        if (mainView.getWindowToken() != null && panelHalfOpened) {
                            panelHalfOpened = false;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (Hawk.get("StateSmartControl", false)) {
                        smartControlView.setVisibility(View.VISIBLE);
                    }

                } else if (toolbar.getTop() == screenHeight) {


                    // The activity start is posted to run after this slide callback returns.
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            startActivity(new Intent(ShowNotifyService.this, BackgroundActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                    // The last selected app is recorded first, so the reset grid already includes
                    // it in the recent list.
                    addRecentApp();
                    appListAdapter.setRecentApps(recentApps);
                    appListAdapter.filter(null);

                    // refresh the weather at most once every 30 minutes
                    if (application.getWeatherInfo() != null && System.currentTimeMillis() / 1000 - startTime >= 30 * 60) {
                        // Example: with startTime 1000, a full open at 2799s sends nothing, while
                        // one at 2800s sends the broadcast and moves startTime to 2800. Without
                        // weather info, no refresh is requested at all.
                        LocalBroadcastManager.getInstance(ShowNotifyService.this).sendBroadcast(new Intent("UPDATE_WEATHER"));
                        startTime = System.currentTimeMillis() / 1000;

                    }
                    // The calendar and notification list are refreshed on every full open, with no
                    // throttle.
                    LocalBroadcastManager.getInstance(ShowNotifyService.this).sendBroadcast(new Intent("UPDATE_CALENDAR"));
                    LocalBroadcastManager.getInstance(ShowNotifyService.this).sendBroadcast(new Intent("UPDATE_NOTIFY_ADAPTER"));

                    ivNotifyBackgroundNull.setAlpha(1f);

                    dragState[0] = 0;

                }
            }
        });


        // This replaces the helper added by onCreate or by the previous rebuild, so only one
        // helper window stays attached.
        addFullScreenChecker();

        Log.e("viewNotifi", "onGlobalLayout: addOnGlobalLayoutListener");

        createCloseReceiver();


        // The listener is created once and kept across rebuilds. It reads the mainView field
        // rather than a captured view, so it acts on the view of the current rebuild. Because it
        // removes itself after running, re-adding it below gives one run per rebuild: the window
        // shrinks to the top handle, and layoutReady turns true two seconds later.
        if (globalLayoutListener == null) {

            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.e("viewNotifi", "onGlobalLayout:  " + mainView.getLayoutParams().height);
                    windowManager.updateViewLayout(mainView, topHandleParams);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            layoutReady = true;
                        }
                    }, 2000);
                }
            };
        }

        mainView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);


        // The detector is attached to backgroundView, a full-screen window, so its visible frame
        // reflects the keyboard.
        addKeyboardHeightDetector();

        try {
            // A SecurityException or BadTokenException stops the remaining adds and
            // loadBackgrounds. Windows added before it stay attached; removeViews checks each
            // window token before removing.
            windowManager.addView(statusBarView, statusBarWindowParams);
            windowManager.addView(mainView, mainPanelParams);
            windowManager.addView(backgroundView, backgroundParams);
            windowManager.addView(smartControlView, bottomHandleParams);


            if (Hawk.get("StateSmartControl", false)) {
                smartControlView.setVisibility(View.VISIBLE);
            } else {
                smartControlView.setVisibility(View.INVISIBLE);
            }
            loadBackgrounds();
        } catch (SecurityException | WindowManager.BadTokenException ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                }
            }

        }
    }

    /**
     * For example, 24dp at density 3 gives 72px. Callers cast the result to int, which truncates
     * any fraction.
     */
    public static float dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }


    /**
     * Returning "" drops the whole insertion if any inserted character is not a letter or digit;
     * returning source keeps it unchanged. For example, "ab1" is accepted, while a pasted "a b" is
     * rejected entirely. A deletion arrives with an empty source (end 0), and that hides the close
     * button.
     */
    public void createFilter() {
        inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (end == 0) {
                    rlCloseNotify.setVisibility(View.GONE);
                }
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        Log.e("createFilter", start + ",," + end + "," + dstart + "," + dend);
                        return "";
                    }
                }
                return source;
            }


        };
    }

    /**
     * Registers the local "ClosePanelNotify" action, whose receiver closes the sliding toolbar
     * panel. The screen receiver sends this action.
     */
    public void createCloseReceiver() {
        // Each rebuild makes a new receiver, so the one before is unregistered first.
        if (closePanelReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closePanelReceiver);
        }
        closePanelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                slidingDownToolbarLayout.closePanel();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(closePanelReceiver, new IntentFilter("ClosePanelNotify"));
    }

    /**
     * Launcher activities are queried, then this app's own package and any package already added
     * are skipped. An app with several launcher entries therefore appears once. An app whose label
     * or icon fails to load is left out. The result is sorted case-insensitively by label, so
     * "camera", "Browser", "clock" becomes Browser, camera, clock.
     */
    public List<AppInfo> getInstalledApps(Context context) {

        List<AppInfo> apps = new ArrayList<>();
        List<String> added = new ArrayList<>();

        PackageManager manager = context.getPackageManager();
        String myPackage = context.getPackageName();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();

        for (final ResolveInfo app : pm.queryIntentActivities(i, PackageManager.GET_META_DATA)) {
            final ApplicationInfo ai = app.activityInfo.applicationInfo;
            if (!ai.packageName.equals(myPackage)) {
                if (added.contains(ai.packageName))
                    continue;
            } else continue;
            try {
                apps.add(new AppInfo(ai.loadLabel(manager).toString(), ai.loadIcon(manager), ai.packageName));
                added.add(ai.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(final AppInfo object1, final AppInfo object2) {
                // equals on a Comparator only compares comparator objects and plays no part in the
                // sort.
                return object1.getLabel().toString().compareToIgnoreCase(object2.getLabel().toString());
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }

        });

        return apps;
    }

    int rlResultHeight;
    /**
     * The keyboard detector writes this value; the search focus handler logs it.
     */
    int keyboardHeight;
    NestedScrollView scrollViewResult;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * An app is appended only if its package is not in the list yet. The inner loop meets the new
     * last element on its next pass and breaks. When a ninth entry is appended, the first (oldest)
     * element is removed, so the last eight stay.
     */
    public void addRecentApp() {
        if (appListAdapter != null) {
            // A null selection leaves the list as it is. Example: with [A, B], selecting B breaks
            // at index 1 and nothing changes; selecting C appends it at index 1, giving [A, B, C].
            AppInfo recentApp = appListAdapter.getSelectedApp();
            if (recentApp != null) {
                Log.e("getRecentApp", ": " + recentApp.getPackageName());
            }
            if (recentApp != null) {
                if (recentApps.isEmpty()) {
                    recentApps.add(recentApp);
                } else {
                    for (int i = 0; i < recentApps.size(); i++) {
                        if (recentApps.get(i).getPackageName().equals(recentApp.getPackageName())) {
                            break;
                        } else if (i == (recentApps.size() - 1)) {
                            recentApps.add(recentApp);
                        }
                    }
                    if (recentApps.size() > 8) {
                        recentApps.remove(0);
                    }
                }
            }
            Log.e("getRecentApp", "size: " + recentApps.size());
        }
        Log.e("recentApps", "size: " + recentApps.size());
    }

    /**
     * Runs on every layout of backgroundView, so keyboardHeight follows the keyboard as it opens
     * and closes. For example, a root height of 1920 and a visible bottom of 1104 give 816. A
     * bottom of 1920 gives 0.
     */
    private void addKeyboardHeightDetector() {
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                backgroundView.getWindowVisibleDisplayFrame(visibleFrame);
                int rootViewHeight = backgroundView.getRootView().getHeight();

                // visibleFrame.bottom is the position above soft keypad or device button.
                // if keypad is shown, the visibleFrame.bottom is smaller than that before.
                keyboardHeight = rootViewHeight - visibleFrame.bottom;
                Log.e("detectActivityLaunch", String.valueOf(keyboardHeight));
            }
        });
    }

    /**
     * The local "SMART_CONTROL" broadcast shows or hides the bottom handle from its "OnOff" extra,
     * and a missing extra hides it. Hawk is not written here; addViews reads Hawk
     * "StateSmartControl" for the initial state.
     */
    private void registerSmartControlReceiver() {


        smartControlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    boolean smartControlOn = intent.getBooleanExtra("OnOff", false);

                    if (smartControlOn) {
                        smartControlView.setVisibility(View.VISIBLE);
                    } else {
                        smartControlView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(smartControlReceiver, new IntentFilter("SMART_CONTROL"));
    }

    /**
     * A wallpaper change shows the splash only while layoutReady is true, then sets it to false.
     * Repeated broadcasts therefore show the splash once until the next addViews run completes its
     * two-second delay. The receiver object is created once and registered once, from onCreate.
     */
    private void createWallpaperReceiver() {
        final IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        if (wallpaperReceiver == null) {
            wallpaperReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String id = intent.getStringExtra("id");
                    String name = intent.getStringExtra("name");
                    Log.e("wallpaperChange", "wallpaperChange: " + intent.toString());
                    if (layoutReady) {
                        layoutReady = false;
                        SplashHelper splash = new SplashHelper();
                        splash.show(ShowNotifyService.this);

                    }
                }
            };
        }

        this.registerReceiver(wallpaperReceiver, pkgFilter);
    }

    /**
     * The local "UPDATE_BACKGROUND" broadcast rebuilds every window in the same order as a
     * configuration change: metrics, then removal, then addViews and animations.
     */
    private void createBackgroundReceiver() {
        final IntentFilter pkgFilter = new IntentFilter("UPDATE_BACKGROUND");


        if (backgroundReceiver == null) {
            backgroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateScreenMetrics();

                    removeViews();
                    addViews();
                    loadAnimations();

                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, pkgFilter);
    }

    /**
     * Each receiver is unregistered through the manager that registered it. Local receivers go
     * through LocalBroadcastManager and system ones through the context.
     */
    private void unregisterReceivers() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(smartControlReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closePanelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);


        this.unregisterReceiver(closeSystemDialogsReceiver);
        this.unregisterReceiver(screenReceiver);
        this.unregisterReceiver(packageAddedReceiver);
        this.unregisterReceiver(timeTickReceiver);
        this.unregisterReceiver(wallpaperReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(format24Receiver);


    }

    /**
     * A non-null window token means the view is attached, so a view that was never added or was
     * already removed is skipped.
     */
    private void removeViews() {
        if (statusBarView.getWindowToken() != null) {
            windowManager.removeView(statusBarView);
        }

        if (mainView.getWindowToken() != null) {
            windowManager.removeView(mainView);
        }
        if (backgroundView.getWindowToken() != null) {
            windowManager.removeView(backgroundView);
        }

        if (smartControlView.getWindowToken() != null) {
            windowManager.removeView(smartControlView);
        }
        // The helper has a parent from its addView on, before any layout gives it a token.
        if (fullScreenHelperView != null && fullScreenHelperView.getParent() != null) {
            windowManager.removeView(fullScreenHelperView);
        }

    }

    /**
     * Adds a 1px-wide, full-height, non-focusable view. Its height equals the system display
     * height only when nothing such as the status bar takes up space. For example, 1920 against
     * 1848 means not full screen. This runs from onCreate and again from every addViews; each call
     * replaces the helper of the call before.
     */
    private void addFullScreenChecker() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // One pixel wide and match-parent tall: the width keeps it out of the way, while the
        // height is what gets measured.
        params.width = 1;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;

        final View helperView = new View(this);
        if (fullScreenHelperView != null && fullScreenHelperView.getParent() != null) {
            windowManager.removeView(fullScreenHelperView);
        }
        fullScreenHelperView = helperView;
        try {
            windowManager.addView(helperView, params);
        } catch (Exception e) {
            // Adding the window failed, so the overlay permission screen is opened.
            // FLAG_ACTIVITY_NEW_TASK is needed to start it from a service.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
        // The listener is never removed, so fullScreen follows every later layout of the helper,
        // for instance when another app enters or leaves full screen.
        helperView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                int heightGlobalSreen = metrics.heightPixels;
                Log.e("checkFullScreen", "heightGlobalSreen: " + heightGlobalSreen + ", helperWnd: " + helperView.getHeight());

                if (heightGlobalSreen == helperView.getHeight()) {
                    fullScreen = true;
                    Log.e("checkFullScreen", "FullScreen");
                    // While the panel is being dragged, the strip is not hidden; onPanelSlide
                    // shows it again whenever fullScreen is false.
                    if (!panelDragging) {
                        statusBarView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (heightGlobalSreen != helperView.getHeight()) {
                        Log.e("checkFullScreen", "NotFullScreen");
                        fullScreen = false;
                        statusBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


    }

    private ArrayList<Contact> getContactList() {
        // The Hawk "ListContact" value is read only for the log line. The returned list is the
        // application's contact list.
        Object contact = Hawk.get("ListContact", new ArrayList<Contact>());

        Log.e("ShowNotifyService", "getListContact: " + contact);
        return application.getMyListContact();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of etSearch's window is used, so this works only after addViews has created
        // etSearch.
        inputManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS when the user asks for temporary system UI to
     * close, for example by pressing Home. Here it closes both the toolbar panel and the control
     * center.
     */
    public void createCloseSystemDialogReceiver() {
        final IntentFilter pkgFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");

        if (closeSystemDialogsReceiver == null) {
            closeSystemDialogsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                        systemDialogShown = true;
                        statusBarView.setVisibility(View.VISIBLE);
                        slidingDownToolbarLayout.closePanel();
                        controlCenter.collapsePanel();
                    }
                }
            };
        }

        this.registerReceiver(closeSystemDialogsReceiver, pkgFilter);
    }

    // Hides the overlays on screen off and restores them on unlock

    public void createScreenReceiver() {
        // "UNLOCK" is not a system action, so it arrives only from a sender using that string.
        // Both actions share one onReceive. The hide branch runs for either action, but only when
        // Hawk "StateLockScreen" is true and the main view is visible. For "UNLOCK", the main view
        // is then shown again, and the status bar strip follows fullScreen.
        final IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_SCREEN_OFF);
        pkgFilter.addAction("UNLOCK");

        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Hawk.get("StateLockScreen", false) && mainView.getVisibility() == View.VISIBLE) {
                        if ((controlCenter.getSlidingPanel().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                            Log.e("createScreenOffReceiver", "PanelState.COLLAPSED");
                            // While the control center is collapsed, the broadcast closes the
                            // toolbar panel through closePanelReceiver. Otherwise only the control
                            // center is collapsed.
                            LocalBroadcastManager.getInstance(ShowNotifyService.this).sendBroadcast(new Intent("ClosePanelNotify"));
                        } else {
                            Log.e("createScreenOffReceiver", "!  PanelState.COLLAPSED");
                            controlCenter.collapsePanel();
                        }

                        statusBarView.setVisibility(View.GONE);
                        mainView.setVisibility(View.GONE);
                        smartControlView.setVisibility(View.GONE);

                    }
                    if (intent.getAction().equals("UNLOCK")) {
                        mainView.setVisibility(View.VISIBLE);


                        if (Hawk.get("StateSmartControl", false)) {
                            smartControlView.setVisibility(View.VISIBLE);
                        }


                        if (fullScreen) {
                            Log.e("createScreenOffReceiver", "FullScreen");
                            statusBarView.setVisibility(View.GONE);

                        } else {
                            Log.e("createScreenOffReceiver", "NoFullScreen");
                            statusBarView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        this.registerReceiver(screenReceiver, pkgFilter);
    }

    private void createPackageAddedReceiver() {
        if (packageAddedReceiver == null) {
            packageAddedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The new list gets a new adapter on the grid. recentApps is left as it is.
                    installedApps = getInstalledApps(ShowNotifyService.this);
                    appListAdapter = new AppListAdapter(ShowNotifyService.this, installedApps);
                    gvApp.setAdapter(appListAdapter);
                }
            };
            // The system sends the package as "package:" data, which only a filter with that scheme matches.
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addDataScheme("package");
            this.registerReceiver(packageAddedReceiver, packageFilter);
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and can be received only by a receiver registered in
     * code. The null checks matter because onCreate registers this receiver before addViews
     * creates the text views and the adapter.
     */
    public void createTimeTickReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {

                        updateTimeText(Hawk.get("State24HourFormat", false));
                        if(tvTimeNotify != null){
                            tvTimeNotify.setText(timeText);
                        }
                        if(tvDateNotify != null){
                            tvDateNotify.setText(dateString);

                        }
                        if (myPagerAdapter != null) {
                            myPagerAdapter.setTimeAndDate(timeText, dateString);
                        }

                    }
                }
            };
        }

        this.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }


    /**
     * The format comes from the "OnOff" extra, which defaults to 12-hour. The minute tick reads
     * Hawk "State24HourFormat" instead. Each path pushes the new strings to both text views and
     * the pager adapter.
     */
    private void create24HourFormatReceiver() {
        format24Receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {

                    boolean stateFormat = intent.getBooleanExtra("OnOff", false);
                    updateTimeText(stateFormat);
                    if(tvTimeNotify != null){
                        tvTimeNotify.setText(timeText);
                    }
                    if(tvDateNotify != null){
                        tvDateNotify.setText(dateString);

                    }
                    if (myPagerAdapter != null) {
                        myPagerAdapter.setTimeAndDate(timeText, dateString);
                    }

                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(format24Receiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    public void updateTimeText(boolean is24HourFormat) {

        Date now = new Date();

        // "k" gives a 24-hour hour and "h" a 12-hour one, each without zero padding; minutes are
        // always two digits. If the resulting text starts with '0', that character is removed.
        if (is24HourFormat) {
            timeText = (String) DateFormat.format("k:mm", now);
        } else {
            timeText = (String) DateFormat.format("h:mm", now);
        }

        if (timeText.charAt(0) == '0') {
            timeText = timeText.substring(1);
        }

        // Landscape uses abbreviated day and month names with an unpadded day number. Portrait
        // uses full names with a two-digit day.
        if (landscape) {
            dateString = (String) DateFormat.format("EEE, MMM d", now);
        } else {
            dateString = (String) DateFormat.format("EEEE, MMMM dd", now);
        }
    }

    Animation fadeIn, fadeOut;

    /**
     * Each image falls back to a bundled drawable when loading fails or gives no resource.
     * Returning false leaves Glide's normal handling in place. The "land" images are chosen when
     * landscape is true.
     */
    private void loadBackgrounds() {
        Log.e("setBackground", "isLandScape: " + landscape);

        if (landscape) {
            // Hawk "blurLandBgNotifyArea" goes into the blurred layer, ivNotifyBackground2, and
            // "landBgNotifyArea" into the full layer, ivNotifyBackgroundNull. Glide fails a load
            // whose model is null, so a missing Hawk value ends in onLoadFailed and its bundled
            // fallback.
            Glide.with(this)
                    .load((Object) Hawk.get("blurLandBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Glide refuses a new load into the same view from inside its callback: post it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this)
                                            .load(R.drawable.background_blur_land)
                                            .into(ivNotifyBackground2);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                Glide.with(ShowNotifyService.this)
                                        .load(R.drawable.background_blur_land)
                                        .into(ivNotifyBackground2);
                            }
                            return false;
                        }
                    }).into(ivNotifyBackground2);

            Glide.with(this)
                    .load((Object) Hawk.get("landBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Glide refuses a new load into the same view from inside its callback: post it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this)
                                            .load(R.drawable.background_full_landscape)
                                            .into(ivNotifyBackgroundNull);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                Glide.with(ShowNotifyService.this)
                                        .load(R.drawable.background_full_landscape)
                                        .into(ivNotifyBackgroundNull);
                            }
                            return false;
                        }
                    })
                    .into(ivNotifyBackgroundNull);

        } else {
            Log.e("setBackground", "setBackground: " + String.valueOf((Object) Hawk.get("blurPortBgNotifyArea")) + ", " + String.valueOf((Object) Hawk.get("portBgNotifyArea")));

            // Portrait mirrors the landscape branch with the "blurPortBgNotifyArea" and
            // "portBgNotifyArea" keys and the portrait fallback drawables.
            Glide.with(this).load((Object) Hawk.get("blurPortBgNotifyArea")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Glide refuses a new load into the same view from inside its callback: post it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(ShowNotifyService.this).load(R.drawable.background_blur_port).into(ivNotifyBackground2);
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (resource == null) {
                        Glide.with(ShowNotifyService.this).load(R.drawable.background_blur_port).into(ivNotifyBackground2);

                    }
                    return false;
                }
            }).into(ivNotifyBackground2);



            Glide.with(this)
                    .load((Object) Hawk.get("portBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Glide refuses a new load into the same view from inside its callback: post it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this).load(R.drawable.background_full).into(ivNotifyBackgroundNull);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                Glide.with(ShowNotifyService.this).load(R.drawable.background_full).into(ivNotifyBackgroundNull);
                            }
                            return false;
                        }
                    })
                    .into(ivNotifyBackgroundNull);

        }

    }

    private void loadAnimations() {
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_background);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_background);


        // Each animator is built and started at once here. dimBackground and undimBackground start
        // them again. The show animation fades in the blurred layer, narrows the search bar from
        // scale 1 to 0.85, fades in Cancel and fades out the time area. The hide animation
        // reverses these steps.
        showAnimator = ViewAnimator.animate(ivNotifyBackground2)
                .fadeIn()
                .duration(100L)
                .andAnimate(rlSearchBar)
                .translationY(0f)
                .scaleX(1f, 0.85f)
                .duration(100L)
                .andAnimate(tvCancel)
                .fadeIn()
                .duration(100L)
                .andAnimate(rlTimeAndDate)
                .fadeOut()
                .duration(10L)
                .start();


        hideAnimator = ViewAnimator.animate(ivNotifyBackground2)
                .fadeOut()
                .duration(100L)
                .andAnimate(rlSearchBar)
                .translationY(0f)
                .scaleX(0.85f, 1f)
                .duration(50L)
                .andAnimate(tvCancel)
                .fadeOut()
                .duration(10L)
                .andAnimate(rlTimeAndDate)
                .fadeIn()
                .duration(10L)
                .start();


    }

    public void dimBackground() {

        rlTab1.setAlpha(0f);
        rlTab2.setAlpha(0f);
        // "#40000000" is black at alpha 0x40, about 25%, against the "#26000000" of
        // undimBackground, about 15%.
        ivNotifyBackgroundNull3.setBackgroundColor(Color.parseColor("#40000000"));
        showAnimator.start().onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                // Once the show animation stops, the blurred layer becomes clickable. Its listener
                // only logs, so taps on it go no further.
                ivNotifyBackground2.setClickable(true);


                ivNotifyBackground2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("ivNotifyBackground2", "ivNotifyBackground2");

                    }
                });


            }
        });
    }

    public void undimBackground() {
        rlTab1.setAlpha(1f);
        rlTab2.setAlpha(1f);
        ivNotifyBackgroundNull3.setBackgroundColor(Color.parseColor("#26000000"));
        hideAnimator.start().onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                // The blurred layer stops taking clicks once the hide animation ends.
                ivNotifyBackground2.setClickable(false);
            }
        });


    }

    private void computeTimeRatio() {
        if (tvTimeNotify != null) {
            if (landscape) {
                int widthTvTimePosition = tvTimeNotify.getWidth();
                // A full swipe moves the time by screenWidth * ratio, which is screenWidth - 20dp
                // - width in pixels. For example, 1920 - 60 - 300 = 1560 at density 3, so the
                // ratio is 0.8125.
                ratioTvTimePosition = (((float) screenWidth - (dpToPx(20, this)) - widthTvTimePosition) / (float) screenWidth);

            } else {
                int widthScreen =  screenWidth / 2;
                int widthTvTimePosition = tvTimeNotify.getWidth();
                // Integer halves are used. For example, W = 1080, 10dp = 30px and a width of 400
                // give (1080 - 30 - 200 - 540) / 1080 ≈ 0.287, so a full swipe moves the text by
                // about -310px. If the text starts centred at 540, its left edge ends 30px from
                // the screen edge.
                ratioTvTimePosition = (((float) screenWidth - (dpToPx(10, this)) - widthTvTimePosition / 2 - widthScreen) / (float) screenWidth);
                Log.e("ratioTvTimePosition", "ratioTvTimePosition: " + ratioTvTimePosition);
            }
        }
    }

    private void computeDateRatio() {

        if (tvDateNotify != null) {
            if (landscape) {
                int widthTvDatePosition = tvDateNotify.getWidth();
                ratioTvDatePosition = (((float) screenWidth - (dpToPx(20, this)) - widthTvDatePosition) / (float) screenWidth);
            } else {
                int widthScreen = screenWidth / 2;
                int widthTvDatePosition = tvDateNotify.getWidth();
                Log.e("tvWidth", "Width: " + widthTvDatePosition);
                // Same formula as the portrait time ratio, using the date view's width. A wider
                // date gives a smaller ratio and so a shorter move.
                ratioTvDatePosition = (((float) screenWidth - dpToPx(10, this) - widthTvDatePosition / 2 - widthScreen) / (float) screenWidth);

                Log.e("ratioTvDatePosition", "ratioTvDatePosition: " + ratioTvDatePosition);

            }
        }
    }

    private int saveTimeHeight() {
        // The laid-out height is saved under "HeightRlTimeAndDate", where other Hawk readers can
        // find it.
        Hawk.put("HeightRlTimeAndDate", rlTimeAndDate.getHeight());
        Log.e("translation", "translation: " + rlTimeAndDate.getTranslationY());

        return rlTimeAndDate.getHeight();
    }

    private void updateTimeAlpha(){
        if (!landscape) {
            // The area is hidden once the utility panel scrolls past 1px or the list scrolls at
            // least 1px.
            if (utilityScrollY > 1 || listScrollY >= 1) {
                rlTimeAndDate.setAlpha(0f);
            }else{
                rlTimeAndDate.setAlpha(1f);
            }
            Log.e("showHideTimeArea", "showHideTimeArea: " + rlTimeAndDate.getAlpha());

        }
    }

    private void updateInnerStatusBarTime() {
        if (innerStatusBarPanel != null) {
            // Page 0 follows the weather panel's hide flag, and every other page follows the
            // notification list's flag. The inner status bar shows its clock while the chosen flag
            // is true.
            if (currentPage == 0) {
                if (utilityHidden) {
                    innerStatusBarPanel.showTime();
                } else {
                    innerStatusBarPanel.hideTime();
                }
            } else {
                if (listHidden) {
                    innerStatusBarPanel.showTime();
                } else {
                    innerStatusBarPanel.hideTime();
                }
            }
        }
    }

    private void updateScreenMetrics() {
        DisplayMetrics mMetrics = new DisplayMetrics();
        // The metrics come from the display size reported to applications, which can leave out
        // system decoration areas. These values size every window built in addViews.
        windowManager.getDefaultDisplay().getMetrics(mMetrics);
        screenHeight = mMetrics.heightPixels;
        screenWidth = mMetrics.widthPixels;
    }

}
