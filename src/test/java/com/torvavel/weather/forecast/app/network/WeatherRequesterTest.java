/*
 * Exercises WeatherRequester and HttpRequester against the local test server. The tests cover full
 * forecasts, one day's hours, the fifteen-minute freshness check, extra info per request, failure
 * reporting and timeouts. Answers are parsed with WeatherUtils, then stored and read back through
 * ApplicationModules, so the tests also cover the cache key format and what survives a save. Most
 * tests wait on a RecordingCallback's done flag. The freshness check answers before getWeatherData
 * returns, and the timeout test runs the requesters' timeout runnables by hand.
 */
package com.torvavel.weather.forecast.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvavel.weather.forecast.app.BaseApplication;

import org.robolectric.RuntimeEnvironment;

import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequesterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void forecastIsFetchedParsedAndKeptUnderItsPlace() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // A last-update time of 0 is always more than fifteen minutes before now, so the request
        // is always sent.
        new WeatherRequester(callback).getWeatherData(51.5074, -0.1278, 0);
        TestServer.waitFor(() -> callback.done);

        assertEquals(RequestType.WEATHER_REQUEST, callback.type);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(callback.response);
        String key = WeatherUtils.buildLocationKey(51.5074, -0.1278);
        ApplicationModules.getInstance().saveWeatherData(context, key, weather);

        // Read back by a literal key, so buildLocationKey(51.5074, -0.1278) must produce exactly
        // "51.5074,-0.1278": latitude, comma, longitude, no spaces.
        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(context, "51.5074,-0.1278");
        assertEquals("Etc/GMT", kept.getTimezone());
        assertTrue(kept.getHourly().getData().size() >= 48);
        assertEquals(8, kept.getDaily().getData().size());
        assertTrue(kept.getCurrently().getTemperature() > -60 && kept.getCurrently().getTemperature() < 130);
        // There is no assertion here: parseDouble throws NumberFormatException and fails the test
        // if the stored moon phase is not a number.
        Double.parseDouble(kept.getDaily().getData().get(0).getMoonPhase());
    }

    @Test
    public void oneDaysHoursAreFetchedForItsTime() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // Passed through as the request's extra info, so callback.extra is this value as a string,
        // and it serves as the hourly cache key below.
        long time = 1765800000L;
        new WeatherRequester(callback).requestHourlyWeather(21.0278, 105.8342, time);
        TestServer.waitFor(() -> callback.done);

        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, callback.type);
        assertEquals(String.valueOf(time), callback.extra);
        WeatherEntity day = WeatherUtils.parseWeatherEntity(callback.response);
        ApplicationModules.getInstance().saveHourlyWeatherData(context, callback.extra, day);
        WeatherEntity kept = ApplicationModules.getInstance().getHourlyWeatherData(context, callback.extra);
        assertEquals(24, kept.getHourly().getData().size());
        // The offset is stored as a string; for this place it must parse to 7.
        assertEquals(7f, Float.parseFloat(kept.getOffset()), 0);
    }

    @Test
    public void anUpdateYoungerThanFifteenMinutesIsNotFetchedAgain() throws Exception {
        RecordingCallback recent = new RecordingCallback();
        // 14 minutes is 840000 ms before now, inside the fifteen-minute window. The requester
        // answers onError with -101 straight away, so done is already true without waiting.
        new WeatherRequester(recent).getWeatherData(48.8566, 2.3522, System.currentTimeMillis() - 14 * 60 * 1000);
        assertTrue(recent.done);
        assertEquals(-101, recent.errorCode);
        assertNull(recent.response);

        RecordingCallback old = new RecordingCallback();
        // 16 minutes is 960000 ms before now, past the window, so this request does go to the
        // server.
        new WeatherRequester(old).getWeatherData(48.8566, 2.3522, System.currentTimeMillis() - 16 * 60 * 1000);
        TestServer.waitFor(() -> old.done);
        assertTrue(old.response.contains("timezone"));
    }

    @Test
    public void eachAnswerComesWithTheExtraInfoOfItsOwnRequest() throws Exception {
        // A concurrent map because answers may be recorded on a different thread from the one
        // polling its size.
        java.util.Map<String, String> answers = new java.util.concurrent.ConcurrentHashMap<>();
        // This callback overrides onSuccess without setting done, so the wait below is on the
        // map's size instead.
        WeatherRequester requester = new WeatherRequester(new RecordingCallback() {
            @Override
            public void onSuccess(RequestType requestType, String response, String extraInfo) {
                answers.put(extraInfo, response);
            }
        });
        requester.setExtraInfo("London");
        requester.getWeatherData(51.5074, -0.1278, 0);
        // The extra info is changed before the first answer can arrive, yet the London answer must
        // still carry "London". So the extra info has to be captured when each request is made,
        // not read when it is answered.
        requester.setExtraInfo("Paris");
        requester.getWeatherData(48.8566, 2.3522, 0);
        TestServer.waitFor(() -> answers.size() == 2);

        // The trailing comma keeps 51.5074 from matching a longer number that merely starts with
        // those digits.
        assertTrue(answers.get("London").contains("\"latitude\":51.5074,"));
        assertTrue(answers.get("Paris").contains("\"latitude\":48.8566,"));
    }

    @Test
    public void aFailedRequestIsReportedAsAFailure() throws Exception {
        Boolean[] answer = new Boolean[1];
        // A query the server cannot answer; the listener must receive success false rather than
        // hear nothing or get an exception.
        new HttpRequester().request("https://api.weather-service.example/api.php?param=!", "BAD", true, (success, object) -> answer[0] = success);
        TestServer.waitFor(() -> answer[0] != null);
        assertFalse(answer[0]);
    }

    @Test
    public void aRequestPastItsTimeoutIsCancelledAndEndsInOneError() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        // Counts every request the shared queue finishes, so the test can tell when both requests
        // are over even after their timeouts fired.
        BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.incrementAndGet());
        RecordingCallback daily = new RecordingCallback();
        RecordingCallback hourly = new RecordingCallback();
        WeatherRequester dailyRequester = new WeatherRequester(daily);
        WeatherRequester hourlyRequester = new WeatherRequester(hourly);
        dailyRequester.getWeatherData(51.5074, -0.1278, 0);
        hourlyRequester.requestHourlyWeather(21.0278, 105.8342, 1765800000L);
        // the ten seconds pass before the main thread takes the answers
        dailyRequester.timeoutRunnable.run();
        // Running both timeout runnables before the main looper hands over any answer stands in
        // for the timeout elapsing. Each runnable must report -101 on its own callback.
        hourlyRequester.hourlyTimeoutRunnable.run();
        assertEquals(-101, daily.errorCode);
        assertEquals(-101, hourly.errorCode);

        // Both requests still reach the finished listener, and their late answers must not reach
        // onSuccess, so response stays null on both callbacks.
        TestServer.waitFor(() -> finished.get() == 2);
        assertEquals(2, finished.get());
        assertNull(daily.response);
        assertNull(hourly.response);
    }
}
