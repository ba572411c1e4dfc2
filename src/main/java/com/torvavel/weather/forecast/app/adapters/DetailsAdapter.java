/*
 * Fills each list row with one hour's or one day's weather details, chosen by a list type string
 * that the constructor fixes for the adapter's lifetime. The constructor stores the two item lists
 * and the display settings, and reads every label from resources once. getView casts the item at a
 * position to DataHour or DataDay and formats its values through WeatherUtils and
 * DateFormatHelper. It writes them into views cached in a DetailsViewHolder. Precipitation and
 * pressure units are read from SharedPreference on every bind, so a changed setting shows on rows
 * bound afterwards. Tapping a row hands the same item to one DetailsFragment that the adapter
 * creates on the first tap and then keeps.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.Pressure;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.fragments.DetailsFragment;
import com.dailyforecast.weather.R;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's lists are stored as given, not copied. Items are cast at bind time, so the hour
     * list must hold only DataHour and the day list only DataDay for the list type in use.
     */
    private ArrayList<Object> hourItems, dayItems;
    /**
     * Compared against AdsHolder.DAY_TYPE and HOUR_TYPE and never changed after construction, so
     * one adapter draws only one row kind. That is why the visibility changes made in each branch
     * of getView never need undoing on recycled rows.
     */
    private String listType;
    /**
     * twelveHourFormat picks the "hh:mm a" pattern over "HH:mm" for hour rows. fahrenheit decides
     * whether temperatures are shown raw or passed through fahrenheitToCelsius.
     */
    private boolean fahrenheit, twelveHourFormat;
    /**
     * Passed unchanged to DateFormatHelper and to DetailsFragment.showDetails.
     */
    private int timeOffset = 0;
    /**
     * moonPhase is a numeric string that every hour row shows and that a tap passes on. It must
     * parse with Double.parseDouble, or getView throws. dateFormat is used only for day rows and
     * the details view.
     */
    private String moonPhase = "0", dateFormat = "";
    /**
     * Null until the first row tap, then reused for all later taps.
     */
    private DetailsFragment detailsFragment;
    /**
     * Filled once in the constructor with each colon replaced by a space.
     */
    private String cloudCoverLabel = "", precipitationLabel = "", windChillLabel = "";
    private String moonPhasesLabel = "", windSpeedLabel = "", humidityLabel = "";
    private String dewPointLabel = "", pressureLabel = "", uvIndexLabel = "";
    private String windDirectionLabel = "";

    /**
     * Resolves the ten labels here rather than per bind. A label such as "Humidity:" becomes
     * "Humidity ", so a value appended later reads "Humidity 70%". replace swaps every colon, not
     * only a trailing one.
     */
    public DetailsAdapter(Context context, ArrayList<Object> hourItems, ArrayList<Object> dayItems, String dateFormat, int timeOffset, String listType, boolean fahrenheit, boolean twelveHourFormat) {
        this.context = context;
        this.hourItems = hourItems;
        this.dayItems = dayItems;
        this.timeOffset = timeOffset;
        this.dateFormat = dateFormat;
        this.listType = listType;
        this.fahrenheit = fahrenheit;
        this.twelveHourFormat = twelveHourFormat;
        cloudCoverLabel = context.getString(R.string.lbl_cloud_cover).replace(":", " ");
        precipitationLabel = context.getString(R.string.details_weather_precipitation).replace(":", " ");
        windChillLabel = context.getString(R.string.details_weather_wind_chill).replace(":", " ");
        moonPhasesLabel = context.getString(R.string.lbl_moon_phases).replace(":", " ");
        windSpeedLabel = context.getString(R.string.details_weather_wind_speed).replace(":", " ");
        humidityLabel = context.getString(R.string.details_weather_humidity).replace(":", " ");
        dewPointLabel = context.getString(R.string.details_weather_dew_point).replace(":", " ");
        pressureLabel = context.getString(R.string.details_weather_pressure).replace(":", " ");
        uvIndexLabel = context.getString(R.string.uv_index_str).replace(":", " ");
        windDirectionLabel = context.getString(R.string.details_weather_wind_direct).replace(":", " ");
    }

    /**
     * The value is read at bind time and on tap, so rows already on screen keep the old phase
     * until the list is redrawn, for example after notifyDataSetChanged.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // DAY_TYPE counts the day list. HOUR_TYPE and any other value count the hour list.
        if (listType.equals(AdsHolder.DAY_TYPE)) {
            return this.dayItems.size();
        } else {
            return this.hourItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (this.listType.equals(AdsHolder.DAY_TYPE)) {
            return this.dayItems.get(position);
        } else {
            return this.hourItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item if the lists change order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailsViewHolder aHolder = null;
        if (getItemViewType(position) == 1) {
            aHolder = (convertView == null) ? new DetailsViewHolder() : (DetailsViewHolder) convertView.getTag();
            aHolder.rootLayout.setBackgroundDrawable(null);
        } else {
            // The holder rides on the row as its tag, so a recycled convertView reuses the views
            // found at inflation instead of calling findViewById again.
            final DetailsViewHolder holder = (convertView == null) ? new DetailsViewHolder() : (DetailsViewHolder) convertView.getTag();
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false so the ListView adds the row itself, while the layout
                // params still come from parent.
                convertView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeHourText = convertView.findViewById(R.id.tvTimeHour);
                holder.dateText = convertView.findViewById(R.id.tvDateHourly);
                holder.humidityText = convertView.findViewById(R.id.tvHumidity);
                holder.rainChanceText = convertView.findViewById(R.id.tvRainChanceValueDetail);
                holder.rainChanceIcon = convertView.findViewById(R.id.ivIconRainChanceDetail);
                holder.precipitationText = convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);
                holder.windChillText = convertView.findViewById(R.id.tvWillChill);
                holder.dewPointText = convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
                holder.ozoneText = convertView.findViewById(R.id.tv_ozone);
                holder.pressureText = convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = convertView.findViewById(R.id.ivWeather);
                holder.weatherDayIcon = convertView.findViewById(R.id.ivWeatherDay);
                holder.temperatureText = convertView.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
                holder.dayText = convertView.findViewById(R.id.tvDay);
                holder.summaryText = convertView.findViewById(R.id.tv_summary_item);
                holder.typeTemperatureText = convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhasesText = convertView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = convertView.findViewById(R.id.img_background);
                holder.blurView = convertView.findViewById(R.id.img_blur);
                holder.detailsItemLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailsItemView = convertView.findViewById(R.id.tv_detail_weather_item);
                // set metadata to Details View
                convertView.setTag(holder);
            }
            // Reset on every bind because a recycled row keeps whatever visibility its previous
            // item left.
            holder.blurView.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            // Gives at most three decimals and at least one integer digit: 0.12345 becomes
            // "0.123", 2.5 becomes "2.5" and 0 becomes "0".
            DecimalFormat df = new DecimalFormat("#0.###");
            // The listener is set again on each bind, so a recycled row opens the item at its
            // current position, captured through the final position parameter.
            holder.detailsItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataHour currentHour = null;
                    DataDay currentDay = null;
                    if (detailsFragment == null)
                        detailsFragment = new DetailsFragment();
                    // For the two known list types exactly one of currentHour and currentDay is
                    // non-null. With any other type both stay null when passed on.
                    if (listType.equals(AdsHolder.HOUR_TYPE)) {
                        currentHour = (DataHour) hourItems.get(position);
                        currentDay = null;
                    } else if (listType.equals(AdsHolder.DAY_TYPE)) {
                        currentHour = null;
                        currentDay = (DataDay) dayItems.get(position);
                    }
                    detailsFragment.showDetails(context, currentDay, currentHour, timeOffset, dateFormat, moonPhase);
                }
            });
            // Each builder is filled by whichever branch runs, then trimmed and written out after
            // both branches.
            StringBuilder precipitationStringBuilder = new StringBuilder();
            StringBuilder moonPhaseName = new StringBuilder();
            StringBuilder windDirectionBuilder = new StringBuilder();
            // Starts with the label, and the direction is appended in the branch. The final trim
            // removes any trailing space left by the label.
            windDirectionBuilder.append(windDirectionLabel);
            if (listType.equals(AdsHolder.HOUR_TYPE)) {
                DataHour hour = (DataHour) hourItems.get(position);
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);
                // The snow icon is the fallback for every precipitation type that isRain does not
                // accept as rain.
                if (!WeatherUtils.isRain(context, hour.getPrecipType())) {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
                } else {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
                }
                try {
                    // A null probability counts as "0". "0.5" gives 0.5 × 100 = 50 and then "50%",
                    // and the int cast truncates rather than rounds. A string that fails to parse
                    // leaves " 0", which shows as "0%" after the trim.
                    String probability = (hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability());
                    precipitationStringBuilder.append((int) (Float.parseFloat(probability) * 100));
                } catch (NumberFormatException ex) {
                    precipitationStringBuilder.append(" 0");
                }
                precipitationStringBuilder.append("%");
                // Hour rows cap the summary at two lines. Day rows never set a limit, so the
                // layout's own setting applies to them.
                holder.summaryText.setMaxLines(2);
                holder.summaryText.setText(WeatherUtils.translateSummary(hour.getSummary(), context));
                final StringBuilder stringBuilder = new StringBuilder();
                // Raw temperatures are displayed as Fahrenheit; otherwise each is converted with
                // fahrenheitToCelsius before rounding. Wind chill shows the apparent temperature.
                if (fahrenheit) {
                    stringBuilder.append(dewPointLabel);
                    // Math.round gives a whole number, so a dew point of 49.6 shows as 50.
                    stringBuilder.append(String.valueOf(Math.round(hour.getDewPoint())));
                    holder.dewPointText.setText(stringBuilder.toString());
                    holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
                    holder.typeTemperatureText.setText("F");
                    // The one builder is emptied before each new field so labels and values from
                    // the previous field do not carry over.
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(windChillLabel);
                    stringBuilder.append(String.valueOf((Math.round(hour.getApparentTemperature()))));
                    holder.windChillText.setText(stringBuilder.toString());
                } else {
                    stringBuilder.append(dewPointLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
                    holder.dewPointText.setText(stringBuilder.toString());
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
                    holder.typeTemperatureText.setText("C");
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(windChillLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
                    holder.windChillText.setText(stringBuilder.toString());
                }

                // The unit preference defaults to mm when unset. Only an exact mm match converts
                // through toMm, and every other stored value shows the raw intensity with the inch
                // unit string.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(precipitationLabel);
                    // With df, a converted 2.54 shows as "2.54" and 0.0004 shows as "0".
                    stringBuilder.append(String.valueOf(df.format(WeatherUtils.toMm(hour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                    holder.precipitationText.setText(stringBuilder.toString());
                } else {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(precipitationLabel);
                    stringBuilder.append(df.format(hour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                    holder.precipitationText.setText(stringBuilder.toString());
                }
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(windSpeedLabel);
                // Wind speed formatting, including its unit, is left to
                // WeatherUtils.formatWindSpeed.
                stringBuilder.append(WeatherUtils.formatWindSpeed(context, hour.getWindSpeed()));
                holder.windSpeedText.setText(stringBuilder.toString());
                // The preference is read again for each comparison. mmHg and inHg convert through
                // WeatherUtils. hPa and every other value, including the mbar default, show the
                // raw pressure rounded and differ only in their unit string.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toMmHg(hour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                    holder.pressureText.setText(stringBuilder.toString());
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    // Rounded to a whole number like the other units, so a converted 29.92 shows
                    // as 30.
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toInHg(hour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                    holder.pressureText.setText(stringBuilder.toString());
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf((Math.round(hour.getPressure()))) + " " + context.getString(R.string.unit_hPa));
                    holder.pressureText.setText(stringBuilder.toString());
                } else {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf((Math.round(hour.getPressure()))) + " " + context.getString(R.string.unit_mbar));
                    holder.pressureText.setText(stringBuilder.toString());
                }
                // The int cast drops the fraction, so a UV index of 6.8 shows as 6.
                int uvIndex = (int) hour.getUvIndex();
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(uvIndexLabel).append("" + uvIndex);
                holder.uvIndexText.setText(stringBuilder.toString());

                if (!twelveHourFormat) {
                    // The seconds value is multiplied in long arithmetic. As an int product it
                    // would overflow once seconds passed 2,147,483.
                    holder.timeHourText.setText(DateFormatHelper.formatWithPattern(hour.getTime() * 1000L, timeOffset, "HH:mm"));
                } else {
                    holder.timeHourText.setText(DateFormatHelper.formatWithPattern(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
                }
                // The date line uses the locale's own style, shifted by the same timeOffset as the
                // time.
                holder.dateText.setText(DateFormatHelper.formatWithLocaleStyle(hour.getTime() * 1000L, timeOffset, context));
                // Cloud cover and humidity arrive as fractions: 0.42 × 100.0 rounds to 42 and
                // shows with a percent sign.
                holder.cloudCoverText.setText(cloudCoverLabel + Math.round(hour.getCloudCover() * 100.0) + "%");
                holder.humidityText.setText(humidityLabel + Math.round(hour.getHumidity() * 100.0) + "%");
                // Ozone is appended as getOzone returns it, unrounded, followed by the Dobson unit
                // string.
                holder.ozoneText.setText(hour.getOzone() + " " + context.getString(R.string.unit_dobson));
                // The icon is chosen from both the summary text and the icon code.
                int iconResId = WeatherUtils.getSummaryIcon(hour.getSummary(), hour.getIcon());
                windDirectionBuilder.append(WeatherUtils.getWindDirection(hour.getWindBearing(), context));
                // This parse is not guarded, so a non-numeric moonPhase throws
                // NumberFormatException here. Every hour row shows the same adapter-wide phase,
                // "0" unless setMoonPhase changed it.
                moonPhaseName.append(WeatherUtils.formatMoonPhase(Double.parseDouble(moonPhase), context));
                holder.weatherIcon.setImageResource(iconResId);
                // Hour rows use weatherIcon and hide the day icon. Day rows do the reverse.
                holder.weatherDayIcon.setVisibility(View.GONE);
            }

            if (listType.equals(AdsHolder.DAY_TYPE)) {
                // getItem resolves to the day list here because the list type is DAY_TYPE.
                DataDay day = (DataDay) getItem(position);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                if (!WeatherUtils.isRain(context, day.getPrecipType())) {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
                } else {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
                }
                try {
                    String probability = (day.getPrecipProbability() == null ? "0" : day.getPrecipProbability());
                    precipitationStringBuilder.append((int) (Float.parseFloat(probability) * 100));
                } catch (NumberFormatException ex) {
                    precipitationStringBuilder.append(" 0");
                }
                precipitationStringBuilder.append("%");
                holder.summaryText.setText(WeatherUtils.translateSummary(day.getSummary(), context));
                final StringBuilder stringBuilder = new StringBuilder();
                if (fahrenheit) {
                    stringBuilder.append(windChillLabel);
                    // Day rows show the maximum apparent temperature under the wind chill label.
                    stringBuilder.append(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                    holder.windChillText.setText(stringBuilder.toString());
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(dewPointLabel);
                    stringBuilder.append(String.valueOf(Math.round(day.getDewPoint())));
                    holder.dewPointText.setText(stringBuilder.toString());
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
                } else {
                    stringBuilder.append(windChillLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                    holder.windChillText.setText(stringBuilder.toString());
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(dewPointLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
                    holder.dewPointText.setText(stringBuilder.toString());
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
                }
                // Same unit rule as hour rows: only an exact mm setting converts, and anything
                // else is shown as inches.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(precipitationLabel);
                    stringBuilder.append(String.valueOf(df.format(WeatherUtils.toMm(day.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                    holder.precipitationText.setText(stringBuilder.toString());
                } else {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(precipitationLabel);
                    stringBuilder.append(df.format(day.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                    holder.precipitationText.setText(stringBuilder.toString());
                }
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(windSpeedLabel);
                stringBuilder.append(WeatherUtils.formatWindSpeed(context, day.getWindSpeed()));
                holder.windSpeedText.setText(stringBuilder.toString());
                // Same pressure rule as hour rows. mmHg and inHg convert, while hPa and all other
                // values show the raw value rounded.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toMmHg(day.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                    holder.pressureText.setText(stringBuilder.toString());
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toInHg(day.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                    holder.pressureText.setText(stringBuilder.toString());
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.unit_hPa));
                    holder.pressureText.setText(stringBuilder.toString());
                } else {
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(pressureLabel);
                    stringBuilder.append(String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.unit_mbar));
                    holder.pressureText.setText(stringBuilder.toString());
                }
                int uvIndex = (int) day.getUvIndex();
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(uvIndexLabel).append("" + uvIndex);
                holder.uvIndexText.setText(stringBuilder.toString());
                // A fraction of 0.75 gives 75 and shows as "75%".
                holder.cloudCoverText.setText(cloudCoverLabel + Math.round(day.getCloudCover() * 100.0) + "%");
                // The day text built with dateFormat goes into dateText. dayText is cleared and
                // hidden, overriding the VISIBLE set at the start of this branch.
                String date = WeatherUtils.formatDay(day.getTime(), dateFormat, context);
                holder.dayText.setText("");
                holder.dayText.setVisibility(View.GONE);
                holder.dateText.setText(date);
                // For day rows the time slot holds a locale-style date instead of a clock time.
                holder.timeHourText.setText(DateFormatHelper.formatWithLocaleStyle(day.getTime() * 1000L, timeOffset, context));
                holder.humidityText.setText(humidityLabel + Math.round(day.getHumidity() * 100.0) + "%");
                // Day rows show min and max temperatures instead, so the single temperature view
                // is hidden.
                holder.temperatureText.setVisibility(View.GONE);
                holder.ozoneText.setText(day.getOzone() + " " + context.getString(R.string.unit_dobson));
                int iconResId = WeatherUtils.getSummaryIcon(day.getSummary(), day.getIcon());
                windDirectionBuilder.append(WeatherUtils.getWindDirection(day.getWindBearing(), context));
                // Each day row parses its own moon phase string, and a non-numeric value throws
                // NumberFormatException.
                moonPhaseName.append(WeatherUtils.formatMoonPhase(Double.parseDouble(day.getMoonPhase()), context));
                holder.weatherDayIcon.setImageResource(iconResId);
                holder.weatherIcon.setVisibility(View.GONE);
            }
            // trim removes the spaces left by the label and by the " 0" fallback, so " 0%" shows
            // as "0%".
            holder.windDirectionText.setText(windDirectionBuilder.toString().trim());
            holder.rainChanceText.setText(precipitationStringBuilder.toString().trim());
            // Nothing separates label and name beyond the space left where the label's colon was.
            holder.moonPhasesText.setText(moonPhasesLabel + moonPhaseName.toString().trim());
        }
        return convertView;
    }


    /**
     * Caches a row's views and is stored as the row's tag. Only the fields looked up at inflation
     * are set.
     */
    public class DetailsViewHolder {
        View blurView, detailsItemLayout, detailsItemView;
        ViewGroup rootLayout;
        TextView timeHourText, dateText, precipitationText, rainChanceText, temperatureText, typeTemperatureText, windSpeedText, dewPointText, summaryText, windChillText, cloudCoverText, pressureText, ozoneText, humidityText, uvIndexText;
        TextView windDirectionText, dayText, moonPhasesText, maxTemperatureText, minTemperatureText;
        ImageView rainChanceIcon, weatherIcon, weatherDayIcon, backgroundImage;
        LinearLayout temperatureLayout, minMaxTemperatureLayout;
    }

}
