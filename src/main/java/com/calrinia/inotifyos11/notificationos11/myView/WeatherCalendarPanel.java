/*
 * Builds and drives a scrollable panel that shows current weather, a six-day forecast, the time
 * and date, and up to three calendar events. The constructor stores the data, trims the event list
 * and registers a local broadcast receiver for temperature unit changes. Callers then need
 * initView to inflate the layout and look up views, and then bindListeners and showWeather,
 * because those methods use the views initView assigns. setWeather and updateEvents refresh the
 * panel later. Scroll positions go to a ScrollListener, which must be set before scrolling starts,
 * and unregisterReceiver removes the registration made in the constructor.
 */
package com.calrinia.inotifyos11.notificationos11.myView;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyos11.notificationos11.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeather;

public class WeatherCalendarPanel {


    /**
     * Collapsed each time weather is shown and toggled by the weather show-more label to reveal or
     * hide the forecast rows.
     */
    ExpandableRelativeLayout expandableLayout;
    TextView temperatureText, temperature2Text, temperature3Text, temperature4Text, temperature5Text, temperature6Text;
    TextView day2Text, day3Text, day4Text, day5Text, day6Text;
    TextView showMoreEventText, showMoreWeatherView;
    ImageView currentWeatherIcon, weatherIcon, weatherIcon2, weatherIcon3, weatherIcon4, weatherIcon5, weatherIcon6;
    TextView addressText;
    TextView weatherStatusText;
    TextView chanceOfRainText;
    TextView currentTemperatureText;
    TextView maxTemperatureText;
    TextView minTemperatureText;
    RelativeLayout calendarLayout;
    TextView noEventText;
    TextView timeText;
    TextView dateText;
    LinearLayout weatherLayout;
    View rootView;
    Context context;
    WeatherInfo weather;
    String timeValue, dateValue;
    View divider;
    RecyclerView eventList;
    RecyclerView.LayoutManager layoutManager, spareLayoutManager;
    com.calrinia.inotifyos11.notificationos11.adapter.CalendarEventAdapter eventAdapter;
    /**
     * Source list, replaced (not copied) by the constructor and updateEvents; only its first three
     * items reach the screen.
     */
    ArrayList<com.calrinia.inotifyos11.notificationos11.CalendarEvent> allEvents = new ArrayList<>();
    /**
     * Holds at most the first three events of allEvents and is the list instance handed to the
     * adapter; it is refilled in place rather than reassigned.
     */
    ArrayList<com.calrinia.inotifyos11.notificationos11.CalendarEvent> displayedEvents = new ArrayList<>();
    ArrayList<com.calrinia.inotifyos11.notificationos11.CalendarEvent> pendingEvents = new ArrayList<>();
    int counter = 0;
    boolean listenerRegistered = false;
    RelativeLayout timeArea;
    EditText searchInput;
    RelativeLayout searchLayout, statusBarArea;
    ImageView statusBarBackground;
    BroadcastReceiver temperatureUnitReceiver;
    /**
     * Reports scroll stops and changes that drive snapping, status bar fading and the
     * ScrollListener calls.
     */
    ResponsiveScrollView scrollView;
    ScrollListener scrollCallback;
    /**
     * Chooses the landscape or portrait scroll thresholds and status bar background, and turns off
     * snapping in landscape.
     */
    boolean isLandscape;

    /**
     * The scroll handlers call this listener without a null check, so it has to be set before the
     * user can scroll the panel.
     */
    public void setScrollCallback(ScrollListener listener) {
        scrollCallback = listener;
    }

    /**
     * Views do not exist yet, so filterDisplayedEvents only fills displayedEvents here. events
     * must be non-null because it is read at once. The receiver registered here stays registered
     * until unregisterReceiver is called.
     */
    public WeatherCalendarPanel(Context context, WeatherInfo weather, String time, String date,
                                ArrayList<com.calrinia.inotifyos11.notificationos11.CalendarEvent> events, boolean isLandscape) {
        this.context = context;
        this.weather = weather;
        timeValue = time;
        dateValue = date;
        allEvents = events;
        this.isLandscape = isLandscape;
        filterDisplayedEvents();
        registerReceiver();

    }

    /**
     * Must run before bindListeners, showWeather, setWeather, updateEvents and setTimeAndDate,
     * which all dereference the views assigned here.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_utility, null);
        scrollView = rootView.findViewById(R.id.scrollView_utility);
        expandableLayout = rootView.findViewById(R.id.expandable_layout);
        weatherLayout = rootView.findViewById(R.id.ll_weather);
        calendarLayout = rootView.findViewById(R.id.rl_calender);
        currentWeatherIcon = rootView.findViewById(R.id.iv_icon_current_weather);
        addressText = rootView.findViewById(R.id.tv_address);
        weatherStatusText = rootView.findViewById(R.id.tv_weather_status);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_rain);
        currentTemperatureText = rootView.findViewById(R.id.tv_current_temperature);
        maxTemperatureText = rootView.findViewById(R.id.tv_max_temperature_index);
        minTemperatureText = rootView.findViewById(R.id.tv_min_temperature_index);
        showMoreWeatherView = rootView.findViewById(R.id.tv_show_more_weather);
        showMoreEventText = rootView.findViewById(R.id.tv_show_more_event);
        divider = rootView.findViewById(R.id.divider);
        temperatureText = rootView.findViewById(R.id.tv_temperature);
        temperature2Text = rootView.findViewById(R.id.tv_temperature_2);
        temperature3Text = rootView.findViewById(R.id.tv_temperature_3);
        temperature4Text = rootView.findViewById(R.id.tv_temperature_4);
        temperature5Text = rootView.findViewById(R.id.tv_temperature_5);
        temperature6Text = rootView.findViewById(R.id.tv_temperature_6);
        day2Text = rootView.findViewById(R.id.tv_day_2);
        day3Text = rootView.findViewById(R.id.tv_day_3);
        day4Text = rootView.findViewById(R.id.tv_day_4);
        day5Text = rootView.findViewById(R.id.tv_day_5);
        day6Text = rootView.findViewById(R.id.tv_day_6);
        weatherIcon = rootView.findViewById(R.id.iv_icon_weather);
        weatherIcon2 = rootView.findViewById(R.id.iv_icon_weather_2);
        weatherIcon3 = rootView.findViewById(R.id.iv_icon_weather_3);
        weatherIcon4 = rootView.findViewById(R.id.iv_icon_weather_4);
        weatherIcon5 = rootView.findViewById(R.id.iv_icon_weather_5);
        weatherIcon6 = rootView.findViewById(R.id.iv_icon_weather_6);
        timeText = rootView.findViewById(R.id.tv_time);
        dateText = rootView.findViewById(R.id.tv_date);
        noEventText = rootView.findViewById(R.id.tv_no_event);
        statusBarArea = rootView.findViewById(R.id.background_status_bar_area);
        statusBarBackground = rootView.findViewById(R.id.iv_bg_status_bar);
        // Called only after statusBarBackground is assigned, since the Glide loads target that
        // view.
        loadBackground();
        eventList = rootView.findViewById(R.id.list_event_calender);
        layoutManager = new LinearLayoutManager(context);
        spareLayoutManager = new LinearLayoutManager(context);
        eventList.setLayoutManager(layoutManager);
        // The adapter receives displayedEvents, which the constructor has already filled with up
        // to three events.
        eventAdapter = new com.calrinia.inotifyos11.notificationos11.adapter.CalendarEventAdapter(context, displayedEvents);
        eventList.setAdapter(eventAdapter);
        // For an empty list only the placeholder text is shown; the list keeps the visibility the
        // layout gives it.
        if (displayedEvents != null && !displayedEvents.isEmpty()) {
            eventList.setVisibility(View.VISIBLE);
            noEventText.setVisibility(View.GONE);
        } else {
            noEventText.setVisibility(View.VISIBLE);
        }
        timeArea = rootView.findViewById(R.id.rl_time_area);
        searchLayout = rootView.findViewById(R.id.rl_search);
        searchInput = rootView.findViewById(R.id.et_search);
        // Shows the time and date strings passed to the constructor.
        setTimeAndDate(timeValue, dateValue);

    }

    /**
     * Sets the show-more events label from the full event count before wiring the click and scroll
     * handlers.
     */
    public void bindListeners() {
        updateShowMoreVisibility();
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close request is broadcast locally before the calendar app is launched.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("ClosePanelNotify"));
                {
                    // Opens the calendar app at the current time
                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    // Builds CONTENT_URI/time/<epoch millis>, the form the calendar app handles to
                    // open at a given moment.
                    builder.appendPath("time");
                    ContentUris.appendId(builder,
                            Calendar.getInstance().getTimeInMillis());
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                            builder.build());
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an
                        // Activity. A failure, such as no app handling the URI, shows a toast
                        // instead of crashing.
                        context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        Toast.makeText(context, "Calender App not found", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        });
        showMoreWeatherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The divider and label follow the isExpanded value read right after toggle().
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    divider.setVisibility(View.GONE);
                    showMoreWeatherView.setText("Show More");
                } else {
                    divider.setVisibility(View.VISIBLE);
                    showMoreWeatherView.setText("Show Less");
                }

            }
        });
        scrollView.setOnScrollStoppedListener(new ResponsiveScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // Every scroll stop reports the final offset, in both orientations, before any
                // snapping is considered.
                scrollCallback.onScrolled(scrollView.getScrollY());
                if (!isLandscape) {
                    // Snap to the weather section or back to the top once scrolling stops
                    float snapStart = dpToPx(108, context);
                    // The Handler is tied to the thread running this callback, and each snap is
                    // posted to run 50 ms later.
                    final Handler handler = new Handler();
                    // Example at density 2: snapStart is 216 px and the band runs 216 to 266 px. A
                    // stop at 240 scrolls to 260 px (130 dp), a stop at 100 scrolls to 0, and a
                    // stop at 300 stays where it is.
                    if (scrollView.getScrollY() >= snapStart && scrollView.getScrollY() <= dpToPx(25, context) + snapStart) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, (int) dpToPx(130, context));
                            }
                        }, 50);
                    } else if (scrollView.getScrollY() < snapStart) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        }, 50);

                    }
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The stop check starts only when the finger lifts. Returning false leaves the
                // touch to the scroll view's own handling, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollCheck();
                }
                return false;
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.e("onScrollChange", "rlTimeArea: " + timeArea.getTop());
                // Any scroll past 1 px makes the time area opaque again, undoing hideTimeArea.
                if (scrollY > 1)
                    timeArea.setAlpha(1);
                updateStatusBarAlpha(scrollY);
                boolean pastThreshold = isPastThreshold(scrollY);
                // Runs on every scroll change, passing whether isPastThreshold holds for the
                // current offset.
                scrollCallback.onScrolledWithState(scrollY, pastThreshold);
                Log.e("onScrollChange", "onScrollChange: " + scrollY);
            }
        });

    }

    public void showWeather() {

        // With no weather data the whole weather section is hidden and nothing else is touched.
        if (weather != null) {
            expandableLayout.collapse();
            weatherLayout.setVisibility(View.VISIBLE);
            // The icon comes from a drawable looked up by condition code; getIdentifier returns 0
            // when no drawable matches.
            Glide.with(context)
                    .load(getWeatherIconId(weather.getCurrentCode()))
                    .into(currentWeatherIcon);
            Log.e("setWeatherInfo", "setWeatherInfo: " + weather.getForecastInfo1().getForecastDate() + ", " + weather.getForecastInfo1().getForecastCode() + ", " + weather.getForecastInfo2().getForecastCode() + ", " + weather.getForecastInfo5().getForecastCode());
            // The raw address is shortened to a place name by YahooWeather.addressToPlaceName
            // before display.
            addressText.setText(YahooWeather.addressToPlaceName(weather.getAddress()));
            weatherStatusText.setText(weather.getCurrentText());
            chanceOfRainText.setText("Chance of rain: " + weather.getChanceOfRain() + "%");
            // The unit preference defaults to Celsius (true) when nothing has been saved under
            // "isCelsius".
            updateTemperatures(Hawk.get("isCelsius", true));
            day2Text.setText(weather.getForecastInfo2().getForecastDay());
            day3Text.setText(weather.getForecastInfo3().getForecastDay());
            day4Text.setText(weather.getForecastInfo4().getForecastDay());
            day5Text.setText(weather.getForecastInfo5().getForecastDay());
            day6Text.setText(weather.getForecastInfo6().getForecastDay());
            Glide.with(context)
                    .load(
                            getWeatherIconId(weather
                                    .getForecastInfo1().getForecastCode()))
                    .into(weatherIcon);
            Glide.with(context)
                    .load(
                            getWeatherIconId(weather
                                    .getForecastInfo2().getForecastCode()))
                    .into(weatherIcon2);
            Glide.with(context)
                    .load(
                            getWeatherIconId(weather
                                    .getForecastInfo3().getForecastCode()))
                    .into(weatherIcon3);
            Glide.with(context)
                    .load(
                            getWeatherIconId(weather
                                    .getForecastInfo4().getForecastCode()))
                    .into(weatherIcon4);
            Glide.with(context)
                    .load(
                            getWeatherIconId(weather
                                    .getForecastInfo5().getForecastCode()))
                    .into(weatherIcon5);
            Glide.with(context)
                    .load(
                            getWeatherIconId(weather
                                    .getForecastInfo6().getForecastCode()))
                    .into(weatherIcon6);
            timeValue.split(",");
        } else {
            weatherLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Source temperatures are used as Celsius. The current, high and low fields show day one's
     * values, and each forecast row shows the integer average of that day's high and low. Nothing
     * changes when weather is null.
     */
    private void updateTemperatures(boolean isCelsius) {
        if (weather != null) {
            setTemperatureText(currentTemperatureText, weather.getCurrentTemp(), isCelsius);
            setTemperatureText(maxTemperatureText, weather.getForecastInfo1().getForecastTempHigh(), isCelsius);
            setTemperatureText(minTemperatureText, weather.getForecastInfo1().getForecastTempLow(), isCelsius);
            setTemperatureText(temperatureText, average(weather.getForecastInfo1().getForecastTempHigh(), weather.getForecastInfo1().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature2Text, average(weather.getForecastInfo2().getForecastTempHigh(), weather.getForecastInfo2().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature3Text, average(weather.getForecastInfo3().getForecastTempHigh(), weather.getForecastInfo3().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature4Text, average(weather.getForecastInfo4().getForecastTempHigh(), weather.getForecastInfo4().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature5Text, average(weather.getForecastInfo5().getForecastTempHigh(), weather.getForecastInfo5().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature6Text, average(weather.getForecastInfo6().getForecastTempHigh(), weather.getForecastInfo6().getForecastTempLow()), isCelsius);
        }
    }

    /**
     * Null target views are skipped. Values are converted only when isCelsius is false.
     */
    private void setTemperatureText(TextView target, int tempCelsius, boolean isCelsius) {
        if (target != null) {
            if (isCelsius) {
                target.setText(Integer.toString(tempCelsius));
            } else {
                target.setText(Integer.toString(toFahrenheit(tempCelsius)));
            }
        }
    }

    /**
     * Rounds to the nearest integer, so 21 becomes 21*1.8+32 = 69.8, which gives 70, and -40 stays
     * -40.
     */
    private int toFahrenheit(int celsius) {
        return Math.round(celsius * 1.8f + 32);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Maps a condition code to a drawable name, so code 32 gives "ic_weather_32", and resolves it
     * in this app's package. An unknown code yields 0.
     */
    public int getWeatherIconId(int conditionCode) {
        String drawableName = "ic_weather_" + conditionCode;
        Log.e("getIconWeather", "getIconWeather: " + drawableName + " , " + context.getPackageName());
        return context.getResources().getIdentifier(drawableName, "drawable",
                context.getPackageName());
    }

    /**
     * Integer division truncates toward zero: (25+18)/2 is 21 and (-3 + -4)/2 is -3.
     */
    public int average(int a, int b) {
        return (a + b) / 2;
    }

    /**
     * onScrolled fires when scrolling stops, with the final Y offset. onScrolledWithState fires on
     * every change, with show set by isPastThreshold.
     */
    public interface ScrollListener {
        void onScrolled(int yPos);
        void onScrolledWithState(int yPos, boolean show);
    }

    /**
     * Replaces the data and redraws at once; passing null hides the weather section. Requires
     * initView to have run.
     */
    public void setWeather(WeatherInfo newWeather) {
        weather = newWeather;
        showWeather();
    }

    /**
     * The show-more label is set from the full new list (visible at 4 or more) before trimming.
     * Unlike initView, an empty result also hides the list.
     */
    public void updateEvents(ArrayList<com.calrinia.inotifyos11.notificationos11.CalendarEvent> events) {
        allEvents = events;
        updateShowMoreVisibility();
        filterDisplayedEvents();
        Log.e("normalListEvent", "normalListEvent: " + displayedEvents.size());
        // Hands the adapter the same refilled displayedEvents instance.
        eventAdapter.setEvents(displayedEvents);
        if (displayedEvents != null && !displayedEvents.isEmpty()) {
            eventList.setVisibility(View.VISIBLE);
            noEventText.setVisibility(View.GONE);
        } else {
            eventList.setVisibility(View.GONE);
            noEventText.setVisibility(View.VISIBLE);
        }
    }

    // Shows only the first three events; an empty source list shows none
    public void filterDisplayedEvents() {
        Log.e("allListEvent", "allListEvent: " + displayedEvents.size());
        // Clears in place so the instance passed to the adapter in initView stays the one being
        // filled.
        displayedEvents.clear();
        if (!allEvents.isEmpty()) {
            for (int i = 0; i < allEvents.size(); i++) {
                if (i < 3) {
                    displayedEvents.add(allEvents.get(i));
                } else {
                    // Stops at index 3, so for five events only indexes 0, 1 and 2 are kept. Fewer
                    // than three are all kept.
                    return;
                }
            }
        }
    }

    /**
     * Multiplies by display density without rounding; 108 dp at density 2.625 gives 283.5 px.
     */
    public static float dpToPx(float value, Context context) {
        Resources resources = context.getResources();
        return value * resources.getDisplayMetrics().density;
    }

    public void setTimeAndDate(String time, String date) {
        timeText.setText(time);
        dateText.setText(date);
    }

    /**
     * Fading by alpha keeps the time area's layout space, so nothing around it shifts.
     */
    public void hideTimeArea() {
        timeArea.setAlpha(0);
    }

    public void showTimeArea() {
        timeArea.setAlpha(1);
    }

    /**
     * The status bar strip becomes opaque past 6 dp in landscape or 36 dp in portrait, for example
     * past 108 px in portrait at density 3; at or below that it is fully transparent.
     */
    private void updateStatusBarAlpha(int scrollY) {
        if (isLandscape) {
            if (scrollY > dpToPx(6, context))
                statusBarArea.setAlpha(1);
            else
                statusBarArea.setAlpha(0);
        } else {
            if (scrollY > dpToPx(36, context))
                statusBarArea.setAlpha(1);
            else
                statusBarArea.setAlpha(0);
        }
    }

    /**
     * The threshold is 30 dp in landscape and 129 dp in portrait, so at density 2 portrait needs
     * more than 258 px.
     */
    private boolean isPastThreshold(int scrollY) {
        if (isLandscape) {
            return scrollY > dpToPx(30, context);
        } else {
            return scrollY > dpToPx(129, context);
        }
    }

    // Loads the saved blurred status bar background, falling back to the bundled one
    private void loadBackground() {
        // Reads a saved image from Hawk under an orientation-specific key, with null when absent.
        // Each orientation falls back to its own bundled drawable.
        if (isLandscape) {
            Glide.with(context)
                    .load((Object) Hawk.get("blurLandBgStatusbar2", null))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Glide does not allow starting a new load from inside a request
                            // listener callback, so the fallback load is posted to run afterwards.
                            // Returning false keeps Glide's default failure handling.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(context)
                                            .load(R.drawable.bg_blur_landscape_70).into(statusBarBackground);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A null resource also triggers the bundled fallback. Returning false
                            // lets Glide set the loaded drawable on the view as usual.
                            if (resource == null) {
                                Glide.with(context)
                                        .load(R.drawable.bg_blur_landscape_70)
                                        .into(statusBarBackground);
                            }
                            return false;
                        }
                    })
                    .into(statusBarBackground);
        } else {
            Glide.with(context)
                    .load((Object) Hawk.get("blurPortBgStatusbar2", null))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Same posted fallback as the landscape branch, using the portrait
                            // drawable.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(context)
                                            .load(R.drawable.bg_blur_70).into(statusBarBackground);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A null portrait resource is replaced with the bundled portrait
                            // background.
                            if (resource == null) {
                                Glide.with(context)
                                        .load(R.drawable.bg_blur_70)
                                        .into(statusBarBackground);
                            }
                            return false;
                        }
                    })
                    .into(statusBarBackground);
        }
    }

    /**
     * Four or more events means at least one is hidden by the three-item cap, so the show-more
     * events label appears.
     */
    private void updateShowMoreVisibility() {
        if (allEvents.size() < 4) {
            showMoreEventText.setVisibility(View.GONE);
        } else {
            showMoreEventText.setVisibility(View.VISIBLE);
        }
    }

    private void registerReceiver() {
        // The receiver object is created only once per instance and reused if registration runs
        // again.
        if (temperatureUnitReceiver == null) {
            temperatureUnitReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Rereads the saved unit preference instead of intent extras, then rewrites
                    // every temperature field.
                    updateTemperatures(Hawk.get("isCelsius", true));
                }
            };
        }
        // Local broadcasts only come from inside this app. Each call adds a registration for
        // "CHANGE_MEASURE_TEMPERATURE".
        LocalBroadcastManager.getInstance(context).registerReceiver(temperatureUnitReceiver, new IntentFilter("CHANGE_MEASURE_TEMPERATURE"));
    }

    public void unregisterReceiver() {
        // Removes the receiver registered in the constructor; after this, unit changes no longer
        // update the panel.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(temperatureUnitReceiver);
    }
}
