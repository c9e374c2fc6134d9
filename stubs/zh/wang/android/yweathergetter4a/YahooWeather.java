// Stands in for YahooWeather of the YWeatherGetter4a weather library (not served; its server is gone).
// The query reads a forecast table (stubs/weather/forecast.csv, format described in that file) from
// the URL in the system property "weather.url" and answers for the place nearest the coordinates.
package zh.wang.android.yweathergetter4a;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class YahooWeather {
    private static final String TAG = "YahooWeather";
    public static final String URL_PROPERTY = "weather.url";
    public static final String DEFAULT_TABLE = "stubs/weather/forecast.csv";

    public enum ErrorType {
        ConnectionFailed, ParsingFailed, NoResult
    }

    public enum SEARCH_MODE {
        GPS, PLACE_NAME
    }

    public enum UNIT {
        CELSIUS, FAHRENHEIT
    }

    private static YahooWeather instance;
    private int timeout;
    private boolean debug;
    private SEARCH_MODE searchMode = SEARCH_MODE.GPS;
    private UNIT unit = UNIT.CELSIUS;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** One shared instance; timeout (ms) applies to reading the table. The flag has no use here. */
    public static synchronized YahooWeather getInstance(int timeout, boolean flag) {
        if (instance == null) {
            instance = new YahooWeather();
        }
        instance.timeout = timeout;
        return instance;
    }

    public SEARCH_MODE getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(SEARCH_MODE searchMode) {
        this.searchMode = searchMode;
    }

    public void setUnit(UNIT unit) {
        this.unit = unit;
    }

    /** Debug logging of each query. */
    public void setDebuggable(boolean debug) {
        this.debug = debug;
    }

    /** The place name of an answer: its locality, else its country. */
    public static String addressToPlaceName(Address address) {
        if (address == null) {
            return "";
        }
        if (address.getLocality() != null) {
            return address.getLocality();
        }
        return address.getCountryName() != null ? address.getCountryName() : "";
    }

    /** Reads the table on a background thread and answers on the main thread. */
    public void queryYahooWeatherByLatLon(Context context, final double latitude, final double longitude,
                  final YahooWeatherInfoListener listener) {
        final UNIT queryUnit = unit;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherInfo info = null;
                ErrorType error = null;
                // With the property unset or empty, the table path is resolved against the process
                // working directory and turned into a file: URI.
                String url = System.getProperty(URL_PROPERTY);
                try {
                    if (url == null || url.isEmpty()) {
                        url = new File(DEFAULT_TABLE).getAbsoluteFile().toURI().toString();
                    }
                    // A read failure maps to ConnectionFailed, any parse or format exception to
                    // ParsingFailed, and a table with no place row to NoResult.
                    List<String[]> rows = readTable(url);
                    info = nearest(rows, latitude, longitude, queryUnit);
                    if (info == null) {
                        error = ErrorType.NoResult;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "cannot read " + url + ": " + e);
                    error = ErrorType.ConnectionFailed;
                } catch (RuntimeException e) {
                    Log.e(TAG, "cannot parse " + url + ": " + e);
                    error = ErrorType.ParsingFailed;
                }
                if (debug) {
                    Log.e(TAG, "query " + latitude + "," + longitude + " -> "
                            + (info != null ? addressToPlaceName(info.getAddress()) : String.valueOf(error)));
                }
                final WeatherInfo result = info;
                final ErrorType resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.gotWeatherInfo(result, resultError);
                    }
                });
            }
        }).start();
    }

    private List<String[]> readTable(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        List<String[]> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",");
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                rows.add(fields);
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    /**
     * Builds the answer from the place row nearest the coordinates and the six day rows after it.
     * Throws on a malformed row; null when the table has no place.
     */
    private WeatherInfo nearest(List<String[]> rows, double latitude, double longitude, UNIT queryUnit) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        // Every row must start with place or day, and any other first field aborts the whole query
        // with ParsingFailed. On equal distances the earlier place row is kept, since the
        // comparison is strict.
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row[0].equals("place")) {
                double distance = distance(latitude, longitude,
                        Double.parseDouble(row[1]), Double.parseDouble(row[2]));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            } else if (!row[0].equals("day")) {
                throw new IllegalArgumentException("unknown row " + row[0]);
            }
        }
        if (best < 0) {
            return null;
        }
        String[] place = rows.get(best);
        if (place.length != 9) {
            throw new IllegalArgumentException("place row needs 9 fields");
        }
        boolean fahrenheit = queryUnit == UNIT.FAHRENHEIT;
        WeatherInfo info = new WeatherInfo();
        Address address = new Address(Locale.getDefault());
        address.setLatitude(Double.parseDouble(place[1]));
        address.setLongitude(Double.parseDouble(place[2]));
        address.setLocality(place[3]);
        address.setCountryName(place[4]);
        info.address = address;
        info.conditionCode = Integer.parseInt(place[5]);
        info.conditionText = place[6];
        info.temperature = temperature(place[7], fahrenheit);
        info.chanceOfRain = Integer.parseInt(place[8]);

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        // Day rows come only from the unbroken run right after the chosen place row. A repeated
        // offset overwrites the earlier one, and all six offsets 0 to 5 must appear.
        for (int i = best + 1; i < rows.size() && rows.get(i)[0].equals("day"); i++) {
            String[] day = rows.get(i);
            if (day.length != 5) {
                throw new IllegalArgumentException("day row needs 5 fields");
            }
            int offset = Integer.parseInt(day[1]);
            if (offset < 0 || offset >= info.forecasts.length) {
                throw new IllegalArgumentException("day offset " + offset);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, offset);
            WeatherInfo.ForecastInfo forecast = new WeatherInfo.ForecastInfo();
            forecast.dayName = dayFormat.format(calendar.getTime());
            forecast.date = dateFormat.format(calendar.getTime());
            forecast.code = Integer.parseInt(day[2]);
            forecast.high = temperature(day[3], fahrenheit);
            forecast.low = temperature(day[4], fahrenheit);
            info.forecasts[offset] = forecast;
        }
        for (WeatherInfo.ForecastInfo forecast : info.forecasts) {
            if (forecast == null) {
                throw new IllegalArgumentException(place[3] + " needs day rows 0 to 5");
            }
        }
        return info;
    }

    private static int temperature(String celsius, boolean fahrenheit) {
        int value = Integer.parseInt(celsius);
        // Table values are Celsius, so 21 gives 21 * 9/5 + 32 = 69.8, rounded to 70 °F.
        return fahrenheit ? Math.round(value * 9f / 5f + 32f) : value;
    }

    /** Great-circle distance in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping keeps rounding from pushing sqrt(h) slightly above 1, which would make asin
        // return NaN.
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
