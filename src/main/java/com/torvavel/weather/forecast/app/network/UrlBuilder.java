/*
 * Builds request URLs. buildIpFindUrl appends the key directly to the lookup address. Every other
 * builder composes an inner query of version, a per-builder numeric type, app_id and the target
 * request. It runs that query through WeatherUtils.encodeParam and sends the result as the single
 * param of one relay endpoint.
 */
package com.torvavel.weather.forecast.app.network;

import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.DebugLog;

public class UrlBuilder {

    public static String buildIpFindUrl(String apiKey) {
        // The key is appended as given, without URL encoding.
        return "https://ipfind.co/me?auth=" + apiKey;
    }

    public static String buildDefaultIpFindUrl() {
        StringBuilder url = new StringBuilder();
        url.append("version=").append("1").append("&");
        url.append("type=").append(1);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://ipfind.co/me?auth=TOH_KEY");

        String param = WeatherUtils.encodeParam(url.toString());
        // Only the unencoded inner query is logged, not the final URL.
        DebugLog.logd("URL: " + url.toString());
        // trim removes any leading or trailing whitespace from the assembled URL, including any
        // that the encoded param carries.
        return ("https://api.weather-service.example/api.php?param=" + param).trim();
    }

    public static String buildGeocodeUrl(double lat, double lng) {
        StringBuilder url = new StringBuilder();
        url.append("version=").append("1").append("&");
        url.append("type=").append(4);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates go through StringBuilder.append(double), which is Double.toString. So 10.5
        // and 106.7 give "10.5,106.7", while very small magnitudes switch to exponent form such as
        // 1.0E-4.
        url.append("latlng=").append(lat).append(",").append(lng);
        url.append("&key=TOH_KEY");

        String param = WeatherUtils.encodeParam(url.toString());
        DebugLog.logd("URL: " + url.toString());
        return ("https://api.weather-service.example/api.php?param=" + param).trim();
    }

    public static String buildAddressGeocodeUrl(String address) {
        StringBuilder url = new StringBuilder();
        url.append("version=").append("1").append("&");
        url.append("type=").append(4);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // Unlike the numeric builders, the address text is passed through WeatherUtils.encodeUrl
        // before it is embedded in the inner query.
        url.append("address=").append(WeatherUtils.encodeUrl(address));
        url.append("&key=TOH_KEY");

        String param = WeatherUtils.encodeParam(url.toString());
        DebugLog.logd("URL: " + url.toString());
        return ("https://api.weather-service.example/api.php?param=" + param).trim();
    }

    public static String buildForecastUrl(double lat, double lng) {
        StringBuilder url = new StringBuilder();
        url.append("version=").append("1").append("&");
        url.append("type=").append(2);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        url.append(lat).append(",").append(lng);

        String param = WeatherUtils.encodeParam(url.toString());
        DebugLog.logd("URL: " + url.toString());
        return ("https://api.weather-service.example/api.php?param=" + param).trim();
    }

    public static String buildHourlyForecastUrl(double lat, double lng, long time) {
        StringBuilder url = new StringBuilder();
        url.append("version=").append("1").append("&");
        url.append("type=").append(5);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // Latitude, longitude and time are joined by commas right after the key segment, e.g.
        // "10.5,106.7,3600".
        url.append(lat).append(",").append(lng).append(",").append(time);

        String param = WeatherUtils.encodeParam(url.toString());
        DebugLog.logd("URL: " + url.toString());
        return ("https://api.weather-service.example/api.php?param=" + param).trim();
    }

}
