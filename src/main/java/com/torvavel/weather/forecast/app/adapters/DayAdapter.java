package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.torvavel.weather.forecast.app.weather.listeners.DayClickListener;
import com.dailyforecast.weather.R;

import java.util.ArrayList;

/**
 * One row per day showing the date, a summary icon, min and max temperature, and the precipitation
 * chance. The date label is underlined and clickable only when clickListener is given.
 */
public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BackListener clickListener;
    private DayClickListener dayListener;
    protected Context context;
    private String timeZone;
    private ArrayList<DataDay> days;
    private boolean metric;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayViewHolder((DayViewHolder)holder, position);
    }

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean metric, DayClickListener dayListener, BackListener clickListener) {
        super();
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.metric = metric;
        this.dayListener = dayListener;
        this.clickListener = clickListener;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    public void bindDayViewHolder(DayViewHolder holder, int position) {
        DataDay day = this.days.get(position);
        long maxTemp, _Max, _Min, _Max_F, _Min_F;
        float rainPercent;
        String formattedDate = WeatherUtils.formatDay(day.getTime(), timeZone, this.context);
        // The underline marks the label as tappable. The tap handler at the end is attached under
        // the same condition.
        if (clickListener != null) {
            // The two-argument Html.fromHtml exists only from API 24, so older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                holder.dayLabel.setText(Html.fromHtml("<u>" + formattedDate + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayLabel.setText(Html.fromHtml("<u>" + formattedDate + "</u>"));
            }
        } else {
            holder.dayLabel.setText(formattedDate);

        }

        // The icon is chosen from the summary text and the icon name together.
        int icon = WeatherUtils.getSummaryIcon(day.getSummary(), day.getIcon());
        holder.summaryIcon.setImageResource(icon);

        _Max = Math.round(day.getTemperatureMax());
        _Min = Math.round(day.getTemperatureMin());

        _Max_F = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));

        _Min_F = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        // Metric shows the stored temperatures as they are; otherwise they pass through
        // WeatherUtils.convertTemperature first. Either way the text is a rounded whole number
        // with no unit, so 21.6 shows "22".
        if (metric) {
            if (_Max < 10 && _Max >= 0) {
                holder.minTemp.setText(Math.round(day.getTemperatureMin()) + "");
            } else {
                holder.minTemp.setText(Math.round(day.getTemperatureMin()) + "");
            }
            if (_Min < 10 && _Min >= 0) {
                holder.maxTemp.setText(Math.round(day.getTemperatureMax()) + "");
            } else {
                holder.maxTemp.setText(Math.round(day.getTemperatureMax()) + "");
            }
        } else {
            if (_Max_F < 10 && _Max_F >= 0) {
                holder.maxTemp.setText(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())) + "");
            } else {
                holder.maxTemp.setText(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())) + "");
            }
            if (_Min_F < 10 && _Min_F >= 0) {
                holder.minTemp.setText(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())) + "");
            } else {
                holder.minTemp.setText(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())) + "");
            }
        }

        // The precipitation icon depends only on the type, so it appears even at 0%.
        int precipitationIcon = WeatherUtils.getPrecipIcon(day.getPrecipType());
        holder.rainIcon.setImageResource(precipitationIcon);
        TextView textView = holder.rainPercent;
        StringBuilder append = new StringBuilder().append("");
        // The text is a fraction, and null counts as "0". Unparseable text shows "0%". The int
        // cast truncates instead of rounding, so "0.356" shows "35%". Here maxTemp holds that
        // percentage, not a temperature.
        try {
            String strRainPercent = day.getPrecipProbability();
            if (strRainPercent == null) {
                strRainPercent = "0";
            }
            rainPercent = Float.parseFloat(strRainPercent);
            maxTemp = (long) ((int) (100.0f * rainPercent));
        } catch (NumberFormatException e) {
            maxTemp = 0;
        }
        textView.setText(append.append(maxTemp).append("%").toString());
        if (clickListener != null) {
            holder.dayLabel.setOnClickListener(view -> onDayClicked(position, view));
        }
    }

    /**
     * Rechecks clickListener because it is read again when the tap happens.
     */
    private void onDayClicked(int position, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayLabel;
        public TextView minTemp;
        public TextView maxTemp;
        public TextView rainPercent;
        public ImageView rainIcon;
        public ImageView summaryIcon;
        public RelativeLayout rowLayout;

        public DayViewHolder(View view) {
            super(view);
            this.dayLabel = (TextView) view.findViewById(R.id.tvDayItem);
            this.minTemp = (TextView) view.findViewById(R.id.tvMinTemperature);
            this.maxTemp = (TextView) view.findViewById(R.id.tvMaxTemperature);
            this.rainPercent = (TextView) view.findViewById(R.id.tv_rain_probability);
            this.rainIcon = (ImageView) view.findViewById(R.id.iv_rain_probability);
            this.summaryIcon = (ImageView) view.findViewById(R.id.ivIconDay);
            this.rowLayout = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }
}
