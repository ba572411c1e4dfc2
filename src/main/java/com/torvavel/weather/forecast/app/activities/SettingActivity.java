/*
 * Settings screen shown before the main screen until the user confirms it once. On creation it
 * asks for location permission, starts the news service when available, and, if a confirmation is
 * stored under KEY_REMEMBER, forwards straight to MainActivity without building the screen.
 * Otherwise the toggles write into an in-memory Settings object, while the wind-speed dialog and
 * the network location answer write units straight to SharedPreference; system time and date
 * formats are probed at start-up. Tapping Done stores the settings, schedules or cancels
 * notifications according to the system notification state, opens MainActivity and closes this
 * screen.
 */
package com.torvavel.weather.forecast.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.network.LocationDetector;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.util.DatePatterns;
import com.torvavel.weather.forecast.app.util.NotificationPermissionChecker;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.CountryCodes;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.LocationNetwork;
import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.Settings;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.news.WeatherNewsHelper;
import com.dailyforecast.weather.R;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private TextView windSpeedText;
    private View windSpeedLayout;
    private NotificationPermissionChecker notificationChecker;

    /**
     * Collects toggle choices; nothing in it is stored until Done is tapped, so leaving the screen
     * another way drops them.
     */
    private Settings settings = new Settings();

    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Starts the news screen service only when WeatherNewsHelper reports the feature available; an
     * exception is printed and does not stop onCreate.
     */
    private void refreshNews() {
        try {
            if (WeatherNewsHelper.isFeatureAvailable(this)) {
                WeatherNewsHelper.startScreenService(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        DebugLog.loge(UtilsLib.getInfoDevices(this));

        try {
            if (!RuntimePermissions.checkAccessLocationPermission(getContext())) {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } catch (Exception e) {

        }

        // The default true makes the first launch take this branch; writing false afterwards keeps
        // later launches out of it.
        if (preferenceHelper.getBooleanSPR("KEY_FIRST_APP_INSTALLED", getContext(), true)) {
            WeatherNewsHelper.markShownToday(getContext());
            preferenceHelper.saveBooleanSPR("KEY_FIRST_APP_INSTALLED", false, getContext());
        }

        refreshNews();

        // When setup was confirmed earlier, MainActivity has already been started and finish
        // called, so returning here skips all view setup and the location lookup.
        if (navigateIfRemembered()) {
            return;
        }

        TextView tvDone = findViewById(R.id.tvDone);

        notificationChecker = new NotificationPermissionChecker(getContext());
        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = findViewById(R.id.tgLock_settings);
        windSpeedText = findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

        ToggleButton notificationToggle = findViewById(R.id.tgNotifi_settings);
        ToggleButton ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);
        // Both probes run after the toggles are found, because detectDefaultTimeFormat touches
        // timeFormatToggle, and before the listeners are attached, which is why that method also
        // sets settings.isTimeFormat12 itself.
        detectDefaultTimeFormat();
        detectDateFormat();

        // The label shows the stored unit, or Kmh when nothing is stored; valueOf turns the stored
        // text back into a WindSpeed constant.
        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.valueOf(SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });
        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on without lock-screen permission opens the permission
                // request, yet the choice is recorded as on; onActivityResult turns it back off
                // for request code 1102 if permission is still missing.
                if (isChecked && !WeatherUtils.hasLockScreenPermission(SettingActivity.this)) {
                    WeatherUtils.requestLockScreenPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });

        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // The notification switches accept taps only when the system allows notifications; this is
        // checked once, when the screen is created.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });


        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity is launched first, then all values are saved and this screen
                // finishes; KEY_REMEMBER set to "true" is what makes navigateIfRemembered skip
                // this screen on later launches.
                Intent intent = new Intent(SettingActivity.this.getContext(), MainActivity.class);
                SettingActivity.this.startActivity(intent);
                SettingActivity.this.overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
                preferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getCurrentActivity());
                preferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
                // Time format, temperature and daily notification are stored as the strings "true"
                // or "false", lock screen and ongoing notification as booleans, and the whole
                // Settings object is also stored under KEY_SETTINGS.
                preferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 ? "true" : "false", BaseActivity.getCurrentActivity());
                preferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF ? "true" : "false", BaseActivity.getCurrentActivity());
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                preferenceHelper.saveStringSPR("KEY_NOTIFICATION", settings.isDailyNotification ? "true" : "false", getContext());
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getContext());
                preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                // With notifications blocked by the system, alarms and the ongoing service are
                // left as they are, the choices are still saved, and each of the two checks shows
                // its own toast.
                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isDailyNotification) {
                        NotificationScheduler.scheduleDailyAlarms(getContext());
                    } else {
                        NotificationScheduler.cancelDailyAlarms(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification) {
                        NotificationScheduler.startForegroundNotificationService(getContext());
                    } else {
                        NotificationScheduler.stopNotificationService(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                AdsHolder.WeatherRefresher.update();
                AdsHolder.WeatherCache.update();
                AdsHolder.WeatherNotifier.update();
                // Plain finish, not finishOnce, so the back-key guard flag is not involved.
                finish();


            }
        });
        // The network-address lookup runs once, when the screen is first created: a re-created
        // screen keeps the units already picked.
        if (savedInstanceState == null) {
            // The activity is passed as the callback; its onSuccess below reacts to the
            // CURRENT_LOCATION_IP answer.
            LocationDetector locationDetector = new LocationDetector(this);
            locationDetector.detectLocation(this);
        }
    }

    /**
     * Formats the current time with the system time format and reads a space as an AM/PM marker,
     * e.g. "3:05 PM" switches to 12-hour while "15:05" leaves the setting as it was. It only ever
     * turns 12-hour on; exceptions are logged.
     */
    public void detectDefaultTimeFormat() {
        try {
            String defaultTimeFormat = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Dialog positions 0 to 4 map to Mph, Kmh, Ms, Knot and Fts in the callback, while the
     * preselected index comes from WindSpeed.values(). WindSpeed.getList and the enum must list
     * units in that same order. With nothing stored, the lookup uses Kmh, as the label does; with no
     * match, the first entry is preselected.
     */
    private void showWindSpeedDialog() {
        List<String> values = WindSpeed.getList(getContext());
        String currentWindSpeed = SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int index = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (currentWindSpeed.equals(WindSpeed.values()[i].toString())) {
                index = i;
            }
        }

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(values)
                .itemsCallbackSingleChoice(index, (MaterialDialog dialog, View view, int i, CharSequence charSequence) -> {
                    // The pick is written to SharedPreference at once and the label updated, so it
                    // holds even if Done is never tapped; it does not pass through settings.
                    if (i == 0) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Mph));
                    } else if (i == 1) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Kmh));
                    } else if (i == 2) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Ms));
                    } else if (i == 3) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Knot));
                    } else if (i == 4) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Fts));
                    }
                    return true;
                }).negativeText(R.string.button_cancel).build().show();
    }

    /**
     * Finds the DatePatterns entry whose output for now equals the system's formatted date and
     * stores it as DATE_FORMAT. The system pattern comes from the DATE_FORMAT setting, falling
     * back to the locale's medium date format when that is empty. The first match wins, so on a
     * day whose day and month numbers are equal a day-first and a month-first pattern can both
     * match and the earlier one is stored. With no match nothing is written; exceptions are only
     * logged.
     */
    public void detectDateFormat() {
        try {
            String systemPattern = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat systemFormat;
            if (TextUtils.isEmpty(systemPattern)) {
                systemFormat = DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                systemFormat = new SimpleDateFormat(systemPattern);
            }
            // The field order is only logged and plays no part in the match.
            char[] chars = DateFormat.getDateFormatOrder(getApplicationContext());
            DebugLog.loge("chars:\n" + chars.toString());
            for (int i = 0; i < chars.length; i++) {
                DebugLog.loge("chars:\n" + chars[i]);
            }


            String currentTime = systemFormat.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);
            for (int i = 0; i < DatePatterns.patterns.length; i++) {
                String dateStr = UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.patterns[i]).trim();
                if (dateStr.equals(currentTime)) {
                    SharedPreference.setString(SettingActivity.this, "DATE_FORMAT", DatePatterns.patterns[i]);
                    DebugLog.loge("Date pattern: " + DatePatterns.patterns[i]);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns whether setup was confirmed earlier. parseBoolean gives true only for "true" in any
     * letter case, so a missing key counts as not remembered and leads to
     * WeatherUtils.prepareFirstRun.
     */
    public boolean navigateIfRemembered() {
        boolean remembered = Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_REMEMBER", SettingActivity.this));
        if (remembered) {
            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP starts MainActivity and closes activities above an existing
            // instance in its task; with NO_ANIMATION and overridePendingTransition(0, 0) the
            // hand-off shows no transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Pass on the location chosen from a widget
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            WeatherUtils.prepareFirstRun(this.getContext());
        }
        return remembered;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        super.onSuccess(requestType, response, extraInfo);
        // Only the CURRENT_LOCATION_IP answer is read, and only if its text contains
        // "country_code"; other request types and answers are ignored.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {

                Gson gson = new Gson();
                JsonObject element = gson.fromJson(response, JsonObject.class);

                // The text is parsed to a JsonObject first and then mapped onto LocationNetwork;
                // malformed JSON throws and is caught below.
                LocationNetwork locationNetwork = gson.fromJson(element, new TypeToken<LocationNetwork>() {
                }.getType());

                String countryCode = locationNetwork.country_code;
                // The two country lists are checked independently, so a country can switch on
                // Fahrenheit, imperial wind and precipitation units, both or neither. A null
                // country code matches nothing, since equals is called on the list entries.
                for (int i = 0; i < CountryCodes.FAHRENHEIT_COUNTRIES.length; i++) {
                    if (CountryCodes.FAHRENHEIT_COUNTRIES[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        // setChecked also fires the toggle listener, which sets the same flag.
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }

                for (int i = 0; i < CountryCodes.IMPERIAL_UNIT_COUNTRIES.length; i++) {
                    if (CountryCodes.IMPERIAL_UNIT_COUNTRIES[i].equals(countryCode)) {
                        // Units go straight to SharedPreference, as in the wind dialog, rather
                        // than into settings.
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        SharedPreference.setString(getContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());

                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Mph));

                        break;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1102) {
            if (!WeatherUtils.hasLockScreenPermission(this)) {
                // setChecked(false) fires the lock-screen listener, which sets
                // settings.isLockScreen back to false.
                lockScreenToggle.setChecked(false);
            }
        }
        // The base class then passes the result to each attached fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the base one-time finish, then calls finish() without checking the guard flag.
     */
    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }

}
