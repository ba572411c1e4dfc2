package com.torvavel.weather.forecast.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        new WeatherRequester(callback).getWeatherData(51.5074, -0.1278, 0);
        TestServer.waitFor(() -> callback.done);

        assertEquals(RequestType.WEATHER_REQUEST, callback.type);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(callback.response);
        String key = WeatherUtils.buildLocationKey(51.5074, -0.1278);
        ApplicationModules.getInstants().saveWeatherData(context, key, weather);

        WeatherEntity kept = ApplicationModules.getInstants().getWeatherData(context, "51.5074,-0.1278");
        assertEquals("Etc/GMT", kept.getTimezone());
        assertTrue(kept.getHourly().getData().size() >= 48);
        assertEquals(8, kept.getDaily().getData().size());
        assertTrue(kept.getCurrently().getTemperature() > -60 && kept.getCurrently().getTemperature() < 130);
        Double.parseDouble(kept.getDaily().getData().get(0).getMoonPhase());
    }

    @Test
    public void oneDaysHoursAreFetchedForItsTime() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        long time = 1765800000L;
        new WeatherRequester(callback).requestHourlyWeather(21.0278, 105.8342, time);
        TestServer.waitFor(() -> callback.done);

        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, callback.type);
        assertEquals(String.valueOf(time), callback.extra);
        WeatherEntity day = WeatherUtils.parseWeatherEntity(callback.response);
        ApplicationModules.getInstants().saveHourlyWeatherData(context, callback.extra, day);
        WeatherEntity kept = ApplicationModules.getInstants().getHourlyWeatherData(context, callback.extra);
        assertEquals(24, kept.getHourly().getData().size());
        assertEquals(7f, Float.parseFloat(kept.getOffset()), 0);
    }

    @Test
    public void anUpdateYoungerThanFifteenMinutesIsNotFetchedAgain() throws Exception {
        RecordingCallback recent = new RecordingCallback();
        new WeatherRequester(recent).getWeatherData(48.8566, 2.3522, System.currentTimeMillis() - 14 * 60 * 1000);
        assertTrue(recent.done);
        assertEquals(-101, recent.errorCode);
        assertNull(recent.response);

        RecordingCallback old = new RecordingCallback();
        new WeatherRequester(old).getWeatherData(48.8566, 2.3522, System.currentTimeMillis() - 16 * 60 * 1000);
        TestServer.waitFor(() -> old.done);
        assertTrue(old.response.contains("timezone"));
    }
}
