// Stands in for the listener of the YWeatherGetter4a weather library (not served here).
package zh.wang.android.yweathergetter4a;

public interface YahooWeatherInfoListener {
    /** weatherInfo is null when the forecast table could not be read; errorType then says why. */
    void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType);
}
