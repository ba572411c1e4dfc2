/*
 * Binds DataHour entries into item_hour_view rows, each showing a summary icon, a temperature, a
 * time label, and a precipitation icon with a percent. The temperature is rounded and shown either
 * as stored or converted to Celsius, depending on fahrenheit. The time label comes from
 * DateFormatHelper using the integer time zone and a 24-hour or 12-hour pattern chosen by
 * use12Hour. Rows are bound only; no click handling is set in bindHourViewHolder.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.listeners.DayClickListener;
import com.torvavel.weather.forecast.app.weather.listeners.HourClickListener;
import com.dailyforecast.weather.R;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DayClickListener listener;
    private HourClickListener precipListener;
    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean use12Hour;
    private boolean fahrenheit;
    /**
     * Integer time zone passed unchanged to DateFormatHelper. The default of 0 is replaced by the
     * constructor.
     */
    private int timeZone = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHourViewHolder((HourViewHolder) holder, position);
    }

    /**
     * Inner holder caching the views of item_hour_view for one hour row.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {

        public TextView hourLabel;
        public TextView temperature;
        public ImageView summaryIcon;
        public TextView rainPercent;
        public ImageView rainIcon;
        private LinearLayout rowLayout;

        public HourViewHolder(View itemView) {
            super(itemView);
            this.hourLabel = itemView.findViewById(R.id.tvHourItem);
            this.temperature = itemView.findViewById(R.id.tvTemperature);
            this.summaryIcon = itemView.findViewById(R.id.iv_hourly_summary);
            this.rainPercent = itemView.findViewById(R.id.tv_hourly_rain_probability);
            this.rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            this.rowLayout = itemView.findViewById(R.id.ll_hour);
        }
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZone, boolean fahrenheit, boolean use12Hour, DayClickListener listener, HourClickListener precipListener) {
        super();
        this.context = context;
        this.timeZone = timeZone;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.fahrenheit = fahrenheit;
        this.listener = listener;
        this.precipListener = precipListener;
    }

    public HourViewHolder createHourViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(view);
    }

    public void bindHourViewHolder(HourViewHolder holder, int position) {
        float rainPercent;
        DataHour hour = this.hours.get(position);
        int icon = WeatherUtils.getSummaryIcon(hour.getSummary(), hour.getIcon());
        holder.summaryIcon.setImageResource(icon);
        // Fahrenheit shows the stored temperature; otherwise it is converted to Celsius. Both are
        // rounded to a whole number with no unit.
        if (fahrenheit) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }
        // getTime() is multiplied by 1000 to give milliseconds. In an English locale, "HH:mm"
        // renders 14:00 as "14:00", while "hh:mm a" renders it as "02:00 PM".
        if (!use12Hour) {
            holder.hourLabel.setText(DateFormatHelper.formatWithPattern(hour.getTime() * 1000, this.timeZone, "HH:mm"));
        } else {
            holder.hourLabel.setText(DateFormatHelper.formatWithPattern(hour.getTime() * 1000, this.timeZone, "hh:mm a"));
        }
        // Null counts as "0", and text that fails to parse counts as 0. Only NumberFormatException
        // is caught here.
        try {
            String rainPercentText = hour.getPrecipProbability();
            if (rainPercentText == null) {
                rainPercentText = "0";
            }
            rainPercent = Float.parseFloat(rainPercentText);
        } catch (NumberFormatException nfe) {
            rainPercent = 0;
        }
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        // The int cast truncates, so 0.999 shows "99%" and 0.356 shows "35%".
        holder.rainPercent.setText((int) (100.0f * rainPercent) + "%");
    }


    @Override
    public int getItemCount() {
        return this.hours.size();
    }
}
