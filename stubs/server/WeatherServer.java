// Stand-in for the two servers the app talks to and this machine can't reach: the weather proxy
// (https://api.weather-service.example/api.php) and the IP-location service (https://ipfind.co/me).
// It answers from its input: forecasts computed from the coordinates and the time, geocoding from
// the place table below, lookup keys it issues, and IP locations from the address-range table.
// Run alone (JDK only): java stubs/server/WeatherServer.java [httpsPort]; as root the default
// port is 443. The app's host names reach it through the hosts file beside it
// (-Djdk.net.hosts.file=stubs/server/hosts), and https through trust.p12 as the trust store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherServer {
    private static final char[] KEY_PASSWORD = "weather".toCharArray();

    /** name, region, country, country code, latitude, longitude */
    static final Object[][] PLACES = {
            {"London", "England", "United Kingdom", "GB", 51.5074, -0.1278},
            {"Paris", "Ile-de-France", "France", "FR", 48.8566, 2.3522},
            {"Berlin", "Berlin", "Germany", "DE", 52.52, 13.405},
            {"Madrid", "Community of Madrid", "Spain", "ES", 40.4168, -3.7038},
            {"Rome", "Lazio", "Italy", "IT", 41.9028, 12.4964},
            {"Moscow", "Moscow", "Russia", "RU", 55.7558, 37.6173},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357},
            {"New York", "New York", "United States", "US", 40.7128, -74.006},
            {"Chicago", "Illinois", "United States", "US", 41.8781, -87.6298},
            {"Los Angeles", "California", "United States", "US", 34.0522, -118.2437},
            {"Toronto", "Ontario", "Canada", "CA", 43.6532, -79.3832},
            {"Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503},
            {"Hanoi", "Hanoi", "Vietnam", "VN", 21.0278, 105.8342},
            {"Singapore", "Singapore", "Singapore", "SG", 1.3521, 103.8198},
            {"Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093},
    };

    /** first address, prefix length, place (index in PLACES) */
    static final Object[][] ADDRESS_RANGES = {
            {"127.0.0.0", 8, 0},
            {"10.0.0.0", 8, 1},
            {"172.16.0.0", 12, 2},
            {"192.168.0.0", 16, 7},
    };

    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer https;

    public static void main(String[] args) throws Exception {
        int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new WeatherServer().start(httpsPort, new File("stubs/server/server.p12"));
        System.out.println("weather server on 127.0.0.1:" + httpsPort + " (https)");
    }

    public void start(int httpsPort, File keyStore) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        https.createContext("/api.php", this::proxy);
        https.createContext("/me", this::ipLocation);
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    private static SSLContext sslContext(File keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    // ---- the weather proxy: param is version=1&type=N&app_id=..&request=<target>, URL-safe Base64 ----

    private void proxy(HttpExchange exchange) throws IOException {
        String plain;
        try {
            plain = new String(Base64.getUrlDecoder().decode(queryParam(exchange, "param")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            send(exchange, 400, "bad param");
            return;
        }
        String answer = answer(plain);
        if (answer == null) {
            send(exchange, 400, "bad request");
            return;
        }
        send(exchange, 200, Base64.getUrlEncoder().withoutPadding().encodeToString(answer.getBytes(StandardCharsets.UTF_8)));
    }

    String answer(String plain) {
        int at = plain.indexOf("request=");
        int typeAt = plain.indexOf("type=");
        if (at < 0 || typeAt < 0) {
            return null;
        }
        String target = plain.substring(at + "request=".length());
        String type = plain.substring(typeAt + 5).split("&")[0];
        try {
            switch (type) {
                case "1":
                    String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    issuedKeys.add(key);
                    return key;
                case "2":
                case "5": {
                    String[] parts = target.substring(target.lastIndexOf('/') + 1).split(",");
                    double lat = Double.parseDouble(parts[0]);
                    double lng = Double.parseDouble(parts[1]);
                    if (parts.length > 2) {
                        return Forecast.day(lat, lng, Long.parseLong(parts[2]));
                    }
                    return Forecast.full(lat, lng, System.currentTimeMillis() / 1000);
                }
                case "4": {
                    String query = target.substring(target.indexOf('?') + 1);
                    for (String pair : query.split("&")) {
                        if (pair.startsWith("latlng=")) {
                            String[] ll = pair.substring(7).split(",");
                            return reverseGeocode(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
                        }
                        if (pair.startsWith("address=")) {
                            return forwardGeocode(URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8));
                        }
                    }
                    return null;
                }
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- geocoding from the place table ----

    private static String result(Object[] place) {
        return "{\"formatted_address\":\"" + place[0] + ", " + place[2] + "\",\"address_components\":["
                + "{\"long_name\":\"" + place[0] + "\",\"short_name\":\"" + place[0] + "\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"" + place[1] + "\",\"short_name\":\"" + place[1] + "\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                + "{\"long_name\":\"" + place[2] + "\",\"short_name\":\"" + place[3] + "\",\"types\":[\"country\",\"political\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":" + place[4] + ",\"lng\":" + place[5] + "}}}";
    }

    private static String results(List<String> found) {
        return "{\"results\":[" + String.join(",", found) + "],\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"}";
    }

    static String forwardGeocode(String address) {
        String wanted = address.trim().toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            String name = (place[0] + ", " + place[1] + ", " + place[2]).toLowerCase(Locale.ROOT);
            // Only the fifteen places in PLACES can match, by a case-insensitive substring of
            // "name, region, country", so an empty or unknown address gives ZERO_RESULTS in this
            // stub, whereas a geocoding service searches its full map data. For example, "york"
            // finds only New York.
            if (!wanted.isEmpty() && (name.startsWith(wanted) || name.contains(wanted))) {
                found.add(result(place));
            }
        }
        return results(found);
    }

    /** The table's place nearest the point, within 100 km. */
    static String reverseGeocode(double lat, double lng) {
        Object[] nearest = null;
        // In this stub, a point more than 100 km from every table place answers ZERO_RESULTS,
        // whereas a geocoding service resolves any point its map data covers. The nearest place is
        // returned even if the point lies in another country.
        double best = 100;
        for (Object[] place : PLACES) {
            double km = distanceKm(lat, lng, (Double) place[4], (Double) place[5]);
            if (km <= best) {
                best = km;
                nearest = place;
            }
        }
        List<String> found = new ArrayList<>();
        if (nearest != null) {
            found.add(result(nearest));
        }
        return results(found);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- the IP-location service: the caller's address in the range table, for an issued key ----

    private void ipLocation(HttpExchange exchange) throws IOException {
        String key = queryParam(exchange, "auth");
        if (key == null || !issuedKeys.contains(key)) {
            send(exchange, 401, "{\"error\":\"invalid auth key\"}");
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        Object[] place = placeOf(caller);
        if (place == null) {
            send(exchange, 404, "{\"error\":\"address not found\"}");
            return;
        }
        send(exchange, 200, "{\"ip_address\":\"" + caller.getHostAddress() + "\",\"city\":\"" + place[0]
                + "\",\"region\":\"" + place[1] + "\",\"country\":\"" + place[2] + "\",\"country_code\":\"" + place[3]
                + "\",\"latitude\":" + place[4] + ",\"longitude\":" + place[5] + "}");
    }

    static Object[] placeOf(InetAddress address) throws IOException {
        if (address.isLoopbackAddress()) {
            address = InetAddress.getByName("127.0.0.1");
        }
        byte[] bytes = address.getAddress();
        if (bytes.length != 4) {
            return null;
        }
        long ip = toLong(bytes);
        for (Object[] range : ADDRESS_RANGES) {
            int prefix = (Integer) range[1];
            long mask = (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
            if ((ip & mask) == (toLong(InetAddress.getByName((String) range[0]).getAddress()) & mask)) {
                return PLACES[(Integer) range[2]];
            }
        }
        return null;
    }

    private static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * A forecast computed from the place and the time, in the weather service's shape and US units:
     * the sun's height gives the day's warmth and UV, the latitude and the season the mean
     * temperature, and a hash of the place and the day the day's clouds, wind and pressure.
     */
    static class Forecast {
        private static final long NEW_MOON = 947182440L; // 2000-01-06 18:14 UTC
        private static final double LUNATION_DAYS = 29.530588853;

        static int offsetHours(double lng) {
            return (int) Math.max(-12, Math.min(14, Math.round(lng / 15)));
        }

        static String zoneId(int offset) {
            return offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" + offset : "+" + (-offset));
        }

        /** Now, the next 49 hours and 8 days. */
        static String full(double lat, double lng, long now) {
            int offset = offsetHours(lng);
            long hourStart = now - Math.floorMod(now, 3600);
            StringBuilder hours = new StringBuilder();
            for (int i = 0; i < 49; i++) {
                hours.append(i == 0 ? "" : ",").append(point(lat, lng, offset, hourStart + i * 3600L, false));
            }
            long midnight = localMidnight(now, offset);
            StringBuilder days = new StringBuilder();
            for (int d = 0; d < 8; d++) {
                days.append(d == 0 ? "" : ",").append(day(lat, lng, offset, midnight + d * 86400L));
            }
            return wrap(lat, lng, offset, point(lat, lng, offset, now, false), hours, days);
        }

        /** The local day that holds the time: its 24 hours, that day and the conditions then. */
        static String day(double lat, double lng, long time) {
            int offset = offsetHours(lng);
            long midnight = localMidnight(time, offset);
            StringBuilder hours = new StringBuilder();
            for (int i = 0; i < 24; i++) {
                hours.append(i == 0 ? "" : ",").append(point(lat, lng, offset, midnight + i * 3600L, false));
            }
            return wrap(lat, lng, offset, point(lat, lng, offset, time, false), hours, new StringBuilder(day(lat, lng, offset, midnight)));
        }

        private static String wrap(double lat, double lng, int offset, String currently, StringBuilder hours, StringBuilder days) {
            return "{\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"timezone\":\"" + zoneId(offset) + "\",\"offset\":" + offset
                    + ",\"currently\":" + currently + ",\"hourly\":{\"data\":[" + hours + "]},\"daily\":{\"data\":[" + days + "]}}";
        }

        static long localMidnight(long time, int offset) {
            long local = time + offset * 3600L;
            return local - Math.floorMod(local, 86400) - offset * 3600L;
        }

        /** A value in [0, 1) fixed by the place, the day and a salt. */
        static double noise(double lat, double lng, long dayIndex, int salt) {
            // Coordinates are rounded to two decimals before hashing, so points about a kilometre
            // apart share the same clouds, wind, pressure and ozone. The same place and local day
            // always give the same values. This is unlike a real forecast, which changes with
            // observed weather.
            long h = Double.doubleToLongBits(Math.round(lat * 100) / 100.0) * 31 + Double.doubleToLongBits(Math.round(lng * 100) / 100.0);
            h = h * 1000003 + dayIndex * 7919 + salt * 104729L;
            h ^= (h >>> 33);
            h *= 0xff51afd7ed558ccdL;
            h ^= (h >>> 33);
            return (h >>> 11) / (double) (1L << 53);
        }

        static double declination(long time) {
            double dayOfYear = Math.floorMod(time / 86400, 365) + 1;
            return 23.44 * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365);
        }

        /** The sun's height above the horizon, in degrees. */
        static double elevation(double lat, double lng, long time) {
            double solarHours = Math.floorMod(time, 86400) / 3600.0 + lng / 15;
            double hourAngle = Math.toRadians(15 * (solarHours - 12));
            double decl = Math.toRadians(declination(time));
            double phi = Math.toRadians(lat);
            return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle)));
        }

        static double meanCelsius(double lat, long time) {
            double dayOfYear = Math.floorMod(time / 86400, 365) + 1;
            double warmest = lat >= 0 ? 196 : 15;
            return 27 - 0.4 * Math.abs(lat) + 0.15 * Math.abs(lat) * Math.cos(2 * Math.PI * (dayOfYear - warmest) / 365);
        }

        private static double r2(double v) {
            return Math.round(v * 100) / 100.0;
        }

        private static double toF(double celsius) {
            return r2(celsius * 9 / 5 + 32);
        }

        /** The weather at one moment, as a data point. */
        static String point(double lat, double lng, int offset, long time, boolean daily) {
            long dayIndex = Math.floorDiv(time + offset * 3600L, 86400);
            double localHour = Math.floorMod(time + offset * 3600L, 86400) / 3600.0;
            double cloud = r2(Math.min(1, Math.max(0, noise(lat, lng, dayIndex, 1) * 0.8 + 0.2 * Math.sin(localHour / 24 * Math.PI))));
            double celsius = meanCelsius(lat, time) + 5 * Math.cos(2 * Math.PI * (localHour - 15) / 24)
                    + 6 * (noise(lat, lng, dayIndex, 2) - 0.5) - 2 * cloud;
            double humidity = r2(0.45 + 0.45 * cloud);
            double precipProbability = r2(Math.min(1, Math.max(0, (cloud - 0.55) * 2.2)));
            double windMph = r2(3 + 20 * noise(lat, lng, dayIndex, 3));
            double elevation = elevation(lat, lng, time);
            double uv = Math.max(0, Math.round(12 * Math.sin(Math.toRadians(Math.max(0, elevation))) * (1 - 0.75 * cloud)));
            double a = 17.27, b = 237.7;
            double alpha = Math.log(humidity) + a * celsius / (b + celsius);
            double dewCelsius = b * alpha / (a - alpha);
            double vapour = humidity * 6.105 * Math.exp(a * celsius / (b + celsius));
            double apparent = celsius + 0.33 * vapour - 0.70 * windMph * 0.44704 - 4.0;
            String precipType = precipProbability < 0.2 ? null : celsius <= 0 ? "snow" : celsius <= 2 ? "sleet" : "rain";
            boolean isDay = daily || elevation > 0;
            String icon = precipType != null ? precipType : windMph > 20 ? "wind" : cloud > 0.85 ? "cloudy"
                    : cloud > 0.4 ? (isDay ? "partly-cloudy-day" : "partly-cloudy-night")
                    : humidity > 0.8 ? "fog" : (isDay ? "clear-day" : "clear-night");
            String summary;
            switch (icon) {
                case "rain":
                    summary = precipProbability < 0.5 ? "Light Rain" : precipProbability > 0.85 ? "Heavy Rain" : "Rain";
                    break;
                case "snow":
                    summary = precipProbability < 0.5 ? "Light Snow" : "Snow";
                    break;
                case "sleet":
                    summary = "Sleet";
                    break;
                case "wind":
                    summary = "Windy";
                    break;
                case "cloudy":
                    summary = cloud > 0.95 ? "Overcast" : "Mostly Cloudy";
                    break;
                case "fog":
                    summary = "Foggy";
                    break;
                case "partly-cloudy-day":
                case "partly-cloudy-night":
                    summary = "Partly Cloudy";
                    break;
                default:
                    summary = humidity > 0.75 && celsius > 24 ? "Humid" : "Clear";
            }
            return "{\"time\":" + time + ",\"summary\":\"" + summary + "\",\"icon\":\"" + icon + "\""
                    + ",\"temperature\":" + toF(celsius) + ",\"apparentTemperature\":" + toF(apparent)
                    + ",\"dewPoint\":" + toF(dewCelsius) + ",\"humidity\":" + humidity
                    + ",\"pressure\":" + r2(1013 + 24 * (noise(lat, lng, dayIndex, 4) - 0.5) - 8 * cloud)
                    + ",\"windSpeed\":" + windMph + ",\"windBearing\":" + Math.round(360 * noise(lat, lng, dayIndex, 5))
                    + ",\"cloudCover\":" + cloud + ",\"uvIndex\":" + uv + ",\"ozone\":" + r2(280 + 60 * noise(lat, lng, dayIndex, 6))
                    + ",\"precipIntensity\":" + r2(Math.max(0, precipProbability - 0.3) * 0.1)
                    + ",\"precipProbability\":" + precipProbability
                    + (precipType == null ? "" : ",\"precipType\":\"" + precipType + "\"") + "}";
        }

        /** The local day that starts at midnight: its noon conditions with the day's extremes, sun and moon. */
        static String day(double lat, double lng, int offset, long midnight) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, apparentMax = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                String hour = point(lat, lng, offset, midnight + h * 3600L, false);
                double t = number(hour, "temperature");
                min = Math.min(min, t);
                max = Math.max(max, t);
                apparentMax = Math.max(apparentMax, number(hour, "apparentTemperature"));
            }
            // Sunrise and sunset come from the declination at noon UTC of the day and the hour
            // angle at which the sun crosses the horizon. Clamping cosH to [-1, 1] makes polar day
            // give 12 half-day hours and polar night give 0, where a real service would report no
            // sunrise or sunset.
            double decl = Math.toRadians(declination(midnight + 43200));
            double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
            double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
            long solarNoon = midnight + Math.round((12 + offset - lng / 15) * 3600);
            long sunrise = solarNoon - Math.round(halfDayHours * 3600);
            long sunset = solarNoon + Math.round(halfDayHours * 3600);
            double moonPhase = r2(Math.floorMod((long) ((midnight - NEW_MOON) / 86400.0 / LUNATION_DAYS * 1e6), 1000000L) / 1e6);
            String noon = point(lat, lng, offset, midnight + 12 * 3600L, true);
            return noon.substring(0, noon.length() - 1).replace("\"time\":" + (midnight + 12 * 3600L), "\"time\":" + midnight)
                    + ",\"temperatureMin\":" + r2(min) + ",\"temperatureMax\":" + r2(max) + ",\"apparentTemperatureMax\":" + r2(apparentMax)
                    + ",\"sunriseTime\":" + sunrise + ",\"sunsetTime\":" + sunset + ",\"moonPhase\":" + moonPhase + "}";
        }

        private static double number(String json, String field) {
            int at = json.indexOf("\"" + field + "\":") + field.length() + 3;
            int end = at;
            while (end < json.length() && "-0123456789.E".indexOf(json.charAt(end)) >= 0) {
                end++;
            }
            return Double.parseDouble(json.substring(at, end));
        }
    }
}
