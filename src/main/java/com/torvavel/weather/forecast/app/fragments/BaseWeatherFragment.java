/*
 * Provides the shared base for the weather screens: a fragment that implements the Volley error
 * listener, the request callback and six change-listener interfaces, all with empty bodies for
 * subclasses to override. onCreate builds a WeatherPresenter around the fragment and registers it
 * with six notifiers in AdsHolder, and onDestroy removes it from the same six. The preference
 * helpers read the 12-hour, Fahrenheit and background-image settings through getContext, which
 * this class points at the current activity.
 */
package com.torvavel.weather.forecast.app.fragments;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.activities.BaseActivity;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.weather.listeners.address.AddressListener;
import com.torvavel.weather.forecast.app.weather.listeners.appearance.AppearanceListener;
import com.torvavel.weather.forecast.app.weather.listeners.data.DataListener;
import com.torvavel.weather.forecast.app.weather.listeners.format.FormatListener;
import com.torvavel.weather.forecast.app.weather.listeners.settings.SettingsListener;
import com.torvavel.weather.forecast.app.weather.listeners.unit.UnitListener;
import com.torvavel.weather.forecast.app.weather.presenter.WeatherPresenter;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, RequestCallback,
		SettingsListener, FormatListener, UnitListener, AddressListener, AppearanceListener,
		DataListener {

	private WeatherPresenter presenter;
	/**
	 * Read from MainActivity's static instance when the fragment object is built, not when it is
	 * attached; subclasses use it to change the background when a list is empty.
	 */
	public MainActivity mainActivity = MainActivity.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new WeatherPresenter(this);
		// Each of these six registrations is paired with a removal in onDestroy, so a new notifier
		// added here needs a matching removeListener there.
		AdsHolder.WeatherCache.addListener(this);
		AdsHolder.WeatherRefresher.addListener(this);
		AdsHolder.WeatherNotifier.addListener(this);
		AdsHolder.UnitNotifier.addListener(this);
		AdsHolder.LocationNotifier.addListener(this);
		AdsHolder.DataNotifier.addListener(this);
	}

	@Override
	public void onDestroy() {
		// Listeners are removed before super.onDestroy(), so no notifier calls back while the fragment
		// tears down.
		AdsHolder.WeatherCache.removeListener(this);
		AdsHolder.WeatherRefresher.removeListener(this);
		AdsHolder.WeatherNotifier.removeListener(this);
		AdsHolder.UnitNotifier.removeListener(this);
		AdsHolder.LocationNotifier.removeListener(this);
		AdsHolder.DataNotifier.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onDateFormatChanged() {

	}

	@Override
	public Context getContext() {
		// Returns the activity that BaseActivity reports as current instead of the host passed to
		// onAttach, so every getContext call in this class and its subclasses goes through it.
		return BaseActivity.getCurrentActivity();
	}

	public boolean is12HourFormat() {
		// The setting is stored as a string; Boolean.parseBoolean gives true only for "true" in
		// any letter case, so any other value, including null, means 24-hour format.
		return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
	}

	public boolean isBgImageHidden() {
		return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getContext());
	}

	public boolean isFahrenheit() {
		return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
	}

	public void showToast(String message) {
		// Prepending an empty string turns a null message into the text "null"; the toast is shown
		// on MainActivity's static instance.
		Toast.makeText(MainActivity.getInstance(), "" + message,
				Toast.LENGTH_LONG).show();
	}

	public void refreshViews() {

	}

	@Override
	public void onTemperatureUnitChanged() {

	}


	@Override
	public void onMeasurementUnitChanged() {

	}

	@Override
	public void onAddressChanged() {

	}

	@Override
	public void onBackgroundChanged() {

	}

	@Override
	public void onWeatherUpdated() {
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onTimeFormatChanged() {

	}

	@Override
	public void onError(RequestType requestType, int responseCode, String message) {

	}

	@Override
	public void onSuccess(RequestType requestType, String response, String extraInfo) {

	}

}
