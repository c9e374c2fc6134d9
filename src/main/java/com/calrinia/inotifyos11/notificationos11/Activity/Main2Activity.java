package com.calrinia.inotifyos11.notificationos11.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calrinia.inotifyos11.notificationos11.R;

import java.util.List;

import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.YahooWeatherInfoListener;

/**
 * Test screen. Its button logs every activity that can handle an audio VIEW intent, and it
 * receives weather callbacks through YahooWeatherInfoListener.
 */
public class Main2Activity extends AppCompatActivity implements YahooWeatherInfoListener {

    private YahooWeather weather = YahooWeather.getInstance(5000, true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_test);

        Button btTest = (Button) findViewById(R.id.bt_test);
        final PackageManager packageManager= getPackageManager();
        btTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                Uri audioUri = Uri.parse("content://media/internal/audio/media");
                audioIntent.setDataAndType(audioUri,"audio/*");

                // Log every activity that can play audio
                List<ResolveInfo> list = packageManager.queryIntentActivities(audioIntent, 0);

                // When nothing matches, this logs a size of 0 and no entries.
                Log.e("Main2Activity", "size: " + list.size());
                for (ResolveInfo resolveInfo : list) {
                    Log.e("Main2Activity", "ResolveInfo: "+resolveInfo.toString());
                }
            }
        });
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType) {
        Log.e("gotWeatherInfo", "gotWeatherInfo");

        // Logs only when weatherInfo is non-null and weather.getSearchMode() equals GPS mode. Null info is
        // ignored, and errorType is never read.
        if (weatherInfo != null && weather.getSearchMode() == YahooWeather.SEARCH_MODE.GPS) {
            if (weatherInfo.getAddress()!=null) {
                String placeName = YahooWeather.addressToPlaceName(weatherInfo.getAddress());
                Log.e("gotWeatherInfo", "result: "+placeName);
            }
        }
    }
}
