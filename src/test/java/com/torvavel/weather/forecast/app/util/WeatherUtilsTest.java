/*
 * Checks WeatherUtils' pure helpers against the app's context. It covers request-parameter
 * encoding and response decoding, and conversions from Fahrenheit, mph, inches and hPa. It also
 * covers the wind label that depends on the saved unit, and the names and drawables picked for
 * bearings, moon phases, icons and summaries.
 */
package com.torvavel.weather.forecast.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.models.Pressure;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theRequestParameterAndTheAnswerRoundTrip() {
        String plain = "version=1&type=4&request=https://x/?address=S%C3%A3o+Paulo&key=K";
        String encoded = WeatherUtils.encodeParam(plain);
        // encodeUrl leaves an already-encoded parameter unchanged, and decodeResponse reverses
        // encodeParam; text that is not an encoded answer, such as an HTML error page, decodes to
        // null.
        assertEquals(encoded, WeatherUtils.encodeUrl(encoded));
        assertEquals(plain, WeatherUtils.decodeResponse(encoded));
        assertNull(WeatherUtils.decodeResponse("<html>error</html>"));
    }

    @Test
    public void unitsAreConvertedFromTheServersUsUnits() {
        // Worked points: 32 °F is 0 °C, and -40 is the same on both scales; 10 mph is 16.09 km/h
        // and 4.47 m/s; 1 in is 25.4 mm; 1013.25 hPa is 760 mmHg and 29.92 inHg.
        assertEquals(0, WeatherUtils.fahrenheitToCelsius(32), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
        assertEquals(16.09, WeatherUtils.toKmh(10), 0.01);
        assertEquals(4.47, WeatherUtils.toMs(10), 0.01);
        assertEquals(25.4, WeatherUtils.toMm(1), 1e-9);
        assertEquals(760, WeatherUtils.toMmHg(1013.25), 0.5);
        assertEquals(29.92, WeatherUtils.toInHg(1013.25), 0.01);

        // With no unit saved, the wind label is in km/h, rounded to a whole number. After Knot is
        // saved under WIND_SPEED_UNIT, 10 mph (8.69 kt) shows as "9 kt".
        assertEquals("16 km/h", WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
        assertEquals("9 kt", WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("inHg", WeatherUtils.getUnitLabel(context, Pressure.inHg));
    }

    @Test
    public void bearingsMoonPhasesAndIconsAreNamed() {
        // 350° falls in the north sector and -135 is read as 225°, south-west. Phase 0.5 is full
        // and 0.97 wraps round to new. "mostly cloudy" comes back capitalized, and an
        // already-capitalized "Hail" is unchanged.
        assertEquals("N", WeatherUtils.getWindDirection(350, context));
        assertEquals("SW", WeatherUtils.getWindDirection(-135, context));
        assertEquals("Full moon", WeatherUtils.formatMoonPhase(0.5, context));
        assertEquals("New moon", WeatherUtils.formatMoonPhase(0.97, context));
        assertEquals(R.drawable.ic_moon_2, WeatherUtils.getMoonPhaseResource(0.25));
        assertEquals(R.drawable.ic_partly_cloudy_night, WeatherUtils.getWeatherIconRes("partly-cloudy-night"));
        assertEquals(R.drawable.ic_snow, WeatherUtils.getSummaryIcon("Light Snow", null));
        assertEquals(R.drawable.ic_snow_probability, WeatherUtils.getPrecipIcon("snow"));
        assertEquals("Mostly Cloudy", WeatherUtils.translateSummary("mostly cloudy", context));
        assertEquals("Hail", WeatherUtils.translateSummary("Hail", context));
    }
}
