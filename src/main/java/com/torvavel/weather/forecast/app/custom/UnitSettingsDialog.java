/*
 * Lets the user pick a temperature scale, 12- or 24-hour time, a date format, and wind speed,
 * pressure and precipitation units. onCreateView binds the views and loads the stored values into
 * fields. onResume sizes the window and reloads those values. Each row opens a single-choice list
 * whose handler updates only the matching field and label. Nothing is written until Done, when
 * saveSettings stores every field, notifies the shared listeners in AdsHolder and sends a back
 * press to the host activity.
 */
package com.torvavel.weather.forecast.app.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.Pressure;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.DatePatterns;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.dailyforecast.weather.R;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener {
    /**
     * These fields hold the on-screen choices; they are written to storage only by saveSettings.
     */
    boolean fahrenheit = false;
    boolean twelveHourFormat = false;
    /**
     * Unit fields hold enum constant strings produced by toString(). dateFormat holds either a
     * date pattern from DatePatterns or the marker "SYSTEM_DATE_FORMAT".
     */
    String dateFormat = "", windSpeedUnit = "", pressureUnit = "", precipitationUnit = "";
    private ToggleButton temperatureToggle, timeFormatToggle;
    private TextView dateFormatText, precipitationLabel, distanceText, pressureText, precipitationText;
    private View distanceRow, pressureRow, precipitationRow, dateRow, doneButton;
    private Context context;
    private View dialogView;

    /**
     * These lists are built on the first open of each picker and reused on later opens.
     */
    private List<String> windSpeedOptions, pressureOptions, precipitationOptions;

    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Context is captured before any view work because bindViews and loadPreferences read it.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // bindViews must run first, because loadPreferences writes into the views it looks up.
        bindViews();
        loadPreferences();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    private void bindViews() {
        temperatureToggle = dialogView.findViewById(R.id.tg_temperature);
        timeFormatToggle = dialogView.findViewById(R.id.tg_time_format);
        dateFormatText = dialogView.findViewById(R.id.tv_date_format);
        pressureText = dialogView.findViewById(R.id.tv_pressure_format);
        precipitationText = dialogView.findViewById(R.id.tv_precipitation_format);
        precipitationLabel = dialogView.findViewById(R.id.tv_precipitation);
        distanceText = dialogView.findViewById(R.id.tv_distance_format);
        distanceRow = dialogView.findViewById(R.id.rl_distance_format);
        pressureRow = dialogView.findViewById(R.id.rl_pressure_format);
        precipitationRow = dialogView.findViewById(R.id.rl_precipitation_format);
        dateRow = dialogView.findViewById(R.id.rl_date_format);
        doneButton = dialogView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The toggles only update the fields; the values are stored when Done is pressed.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onFahrenheitChanged(buttonView, isChecked);
        });
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onTimeFormatChanged(buttonView, isChecked);
        });
        // Removes every colon from the shared label, for example "Precipitation:" becomes
        // "Precipitation".
        precipitationLabel.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
        // The banner is attached only when ads are enabled and a shared ad view already exists.
        if (AdHelper.isAdEnabled(context) && AdsHolder.adView != null) {
            LinearLayout layout = dialogView.findViewById(R.id.ll_banner_dialog);
            AdHelper.attachAdView(context, layout, AdsHolder.adView);
        }

    }

    private void onFahrenheitChanged(CompoundButton buttonView, boolean isChecked) {
        fahrenheit = isChecked;
    }

    private void onTimeFormatChanged(CompoundButton buttonView, boolean isChecked) {
        twelveHourFormat = isChecked;
    }

    /**
     * Reads the stored settings into the fields and refreshes every row. It also runs from onResume(), so
     * each run resets on-screen picks to the stored values.
     */
    private void loadPreferences() {
        // Boolean.parseBoolean gives false for a missing or non-"true" value, so both toggles
        // start off when nothing is stored.
        twelveHourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Defaults apply when a key is absent: km/h, mbar and mm.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(twelveHourFormat);
        temperatureToggle.setChecked(fahrenheit);

        // An empty or system date format shows the "System" label; any other pattern shows the
        // current time formatted with that pattern as a preview.
        dateFormatText.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        // valueOf turns the stored string back into the enum constant, so it must match a constant
        // name.
        distanceText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureText.setText(WeatherUtils.getUnitLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationText.setText(WeatherUtils.getUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width, height and gravity change, giving
        // a full-width dialog centred on screen.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);

        // Reloading here discards any unsaved choices each time the dialog resumes.
        loadPreferences();
    }


    /**
     * Each setting is written before its listener is notified, so the listener reads the new
     * value. The call to onBackPressed at the end leaves this screen only after every value is
     * stored.
     */
    private void saveSettings() {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), getActivity());
        WeatherUtils.onUnitSettingsChanged(getContext());
        AdsHolder.weatherCache.onSettingChanged();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(twelveHourFormat), getActivity());
        WeatherUtils.onUnitSettingsChanged(getContext());
        AdsHolder.weatherNotifier.onTimeFormatChanged();


        // The ongoing notification is restarted only when that option is on, after the temperature
        // and time format are stored.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())) {
            NotificationScheduler.startForegroundNotificationService(getActivity());
        }
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        AdsHolder.weatherNotifier.onSettingChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        AdsHolder.weatherRefresher.onSettingChanged();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        AdsHolder.weatherAlerts.onSettingChanged();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        AdsHolder.widgetRefresher.onSettingChanged();

        getActivity().onBackPressed();
    }


    /**
     * Builds a preview of today's date in the device's date setting. It uses the system's pattern
     * when one is set, and otherwise falls back to the locale's medium date format.
     */
    private String getSystemDateFormat() {
        java.text.DateFormat format;
        String systemPattern = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(systemPattern)) {
            format = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            format = new SimpleDateFormat(systemPattern);
        }
        // java.text.DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds.
        return format.format(System.currentTimeMillis()).trim();
    }

    /**
     * Entry 0 is the system preview followed by the "System" label. Each later entry is the
     * current time in one pattern, followed by that pattern in parentheses.
     */
    private void showDateFormatDialog() {
        List<String> options = new ArrayList<>();
        String systemFormat = getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")";
        options.add(systemFormat);
        for (int i = 0; i < DatePatterns.patterns.length; i++) {
            String option = UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.patterns[i]);
            option = option + " (" + DatePatterns.patterns[i] + ")";
            options.add(option);
        }

        // index 0 is the system format, so pattern indexes are shifted by one
        int selectedIndex = 0;
        // A stored system marker or a pattern not found in the list leaves the selection at 0.
        for (int i = 0; i < DatePatterns.patterns.length; i++) {
            if (dateFormat.equals(DatePatterns.patterns[i])) {
                selectedIndex = i + 1;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(options)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    onDateFormatSelected(dialog, itemView, which, text);
                    // Returning true lets the list accept the chosen item.
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Maps the list position back to a pattern. For example, which = 3 selects patterns[2], and
     * which = 0 stores the system marker.
     */
    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DatePatterns.patterns[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        return true;
    }

    private void showWindSpeedDialog() {
        // The list of option labels is built only on the first open.
        if (windSpeedOptions == null) {
            windSpeedOptions = WindSpeed.getList(context);
        }

        int selectedIndex = 0;
        // The preselected row is the unit's position in WindSpeed.values(); a stored value that
        // matches no constant leaves row 0 selected.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    onWindSpeedSelected(dialog, itemView, which, text);
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Positions 0 to 4 map to Mph, Kmh, Ms, Knot and Fts. This mapping must stay in the same order
     * as WindSpeed.getList and WindSpeed.values(), or the preselected row and the stored unit will
     * disagree. Any other position changes nothing.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            distanceText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            distanceText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            distanceText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            distanceText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            distanceText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        if (pressureOptions == null) {
            pressureOptions = Pressure.getList(context);
        }
        // The preselected row comes from the position in Pressure.values(), defaulting to 0 when
        // nothing matches.
        int selectedIndex = 0;
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    onPressureSelected(dialog, itemView, which, text);
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Positions 0 to 3 map to mmHg, inHg, hPa and mbar. Keep this order in line with
     * Pressure.getList and Pressure.values(); any other position changes nothing.
     */
    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureText.setText(WeatherUtils.getUnitLabel(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureText.setText(WeatherUtils.getUnitLabel(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureText.setText(WeatherUtils.getUnitLabel(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureText.setText(WeatherUtils.getUnitLabel(context, Pressure.mbar));
        }
        return true;
    }

    private void showPrecipitationDialog() {
        if (precipitationOptions == null) {
            precipitationOptions = Precipitation.getList(context);
        }

        // The preselected row comes from the position in Precipitation.values(), defaulting to 0
        // when nothing matches.
        int selectedIndex = 0;
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    onPrecipitationSelected(dialog, itemView, which, text);
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Position 0 maps to mm and position 1 maps to inches; any other position leaves the unit as
     * it is.
     */
    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationText.setText(WeatherUtils.getUnitLabel(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationText.setText(WeatherUtils.getUnitLabel(context, Precipitation.in));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Row clicks open the matching picker, and Done stores everything and closes the screen;
        // clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.btn_done:
                saveSettings();
                break;
        }
    }
}
