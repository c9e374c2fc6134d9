// Stands in for the weather result of the YWeatherGetter4a weather library (not served here).
// Filled by YahooWeather from the forecast table.
package zh.wang.android.yweathergetter4a;

import android.location.Address;

import java.util.Date;

public class WeatherInfo {
    Date reportDate;
    int conditionCode;
    int temperature;
    int chanceOfRain;
    String conditionText;
    Address address;
    ForecastInfo[] forecasts = new ForecastInfo[6];

    /** When this answer was built. */
    public Date a() {
        return reportDate;
    }

    /** Today. */
    public ForecastInfo b() {
        return forecasts[0];
    }

    /** c() to g(): one to five days ahead. */
    public ForecastInfo c() {
        return forecasts[1];
    }

    public ForecastInfo d() {
        return forecasts[2];
    }

    public ForecastInfo e() {
        return forecasts[3];
    }

    public ForecastInfo f() {
        return forecasts[4];
    }

    public ForecastInfo g() {
        return forecasts[5];
    }

    /** Current condition code (drawable ic_weather_<code>). */
    public int h() {
        return conditionCode;
    }

    /** Current temperature, in the unit asked for. */
    public int i() {
        return temperature;
    }

    /** Chance of rain, percent. */
    public int j() {
        return chanceOfRain;
    }

    /** Current condition text. */
    public String k() {
        return conditionText;
    }

    /** The place answered for: locality is the place name, plus country name and coordinates. */
    public Address m() {
        return address;
    }

    public static class ForecastInfo {
        String dayName;
        String date;
        int code;
        int high;
        int low;

        /** Short day name, e.g. "Mon". */
        public String a() {
            return dayName;
        }

        /** Date, e.g. "3 Mar 2025". */
        public String b() {
            return date;
        }

        /** Condition code. */
        public int c() {
            return code;
        }

        /** High temperature. */
        public int d() {
            return high;
        }

        /** Low temperature. */
        public int e() {
            return low;
        }
    }
}
