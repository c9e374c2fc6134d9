// Stands in for the weather result of the YWeatherGetter4a weather library (not served here).
// Filled by YahooWeather from the forecast table.
package zh.wang.android.yweathergetter4a;

import android.location.Address;

public class WeatherInfo {
    int conditionCode;
    int temperature;
    int chanceOfRain;
    String conditionText;
    Address address;
    ForecastInfo[] forecasts = new ForecastInfo[6];

    /** Today. */
    public ForecastInfo getForecastInfo1() {
        return forecasts[0];
    }

    /** getForecastInfo2() to getForecastInfo6(): one to five days ahead. */
    public ForecastInfo getForecastInfo2() {
        return forecasts[1];
    }

    public ForecastInfo getForecastInfo3() {
        return forecasts[2];
    }

    public ForecastInfo getForecastInfo4() {
        return forecasts[3];
    }

    public ForecastInfo getForecastInfo5() {
        return forecasts[4];
    }

    public ForecastInfo getForecastInfo6() {
        return forecasts[5];
    }

    /** Current condition code (drawable ic_weather_<code>). */
    public int getCurrentCode() {
        return conditionCode;
    }

    /** Current temperature, in the unit asked for. */
    public int getCurrentTemp() {
        return temperature;
    }

    /** Chance of rain, percent. */
    public int getChanceOfRain() {
        return chanceOfRain;
    }

    /** Current condition text. */
    public String getCurrentText() {
        return conditionText;
    }

    /** The place answered for: locality is the place name, plus country name and coordinates. */
    public Address getAddress() {
        return address;
    }

    public static class ForecastInfo {
        String dayName;
        String date;
        int code;
        int high;
        int low;

        /** Short day name, e.g. "Mon". */
        public String getForecastDay() {
            return dayName;
        }

        /** Date, e.g. "3 Mar 2025". */
        public String getForecastDate() {
            return date;
        }

        /** Condition code. */
        public int getForecastCode() {
            return code;
        }

        /** High temperature. */
        public int getForecastTempHigh() {
            return high;
        }

        /** Low temperature. */
        public int getForecastTempLow() {
            return low;
        }
    }
}
