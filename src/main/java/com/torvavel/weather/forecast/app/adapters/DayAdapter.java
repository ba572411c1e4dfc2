/*
 * Binds a list of DataDay entries into item_day rows, each showing a formatted date, a summary
 * icon, minimum and maximum temperatures, and a precipitation icon with a percent. The stored
 * temperatures are shown as they are when fahrenheit is set, and otherwise go through
 * WeatherUtils.fahrenheitToCelsius. When a BackListener is supplied, every date label is
 * underlined and a tap forwards the row position. Without one, the labels are plain, untappable
 * text. Icons and date formatting come from WeatherUtils.
 */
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

public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null. A null value leaves the date labels plain and removes click handling from every
     * row.
     */
    private BackListener clickListener;
    private DayClickListener dayListener;
    protected Context context;
    /**
     * Time zone text handed to WeatherUtils.formatDay for each row's date.
     */
    private String timeZone;
    private ArrayList<DataDay> days;
    private boolean fahrenheit;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayViewHolder((DayViewHolder)holder, position);
    }

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean fahrenheit, DayClickListener dayListener, BackListener clickListener) {
        super();
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.fahrenheit = fahrenheit;
        this.dayListener = dayListener;
        this.clickListener = clickListener;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    public void bindDayViewHolder(DayViewHolder holder, int position) {
        DataDay day = this.days.get(position);
        long percent;
        float rainPercent;
        // The date text is built by WeatherUtils.formatDay from the raw day time, the adapter's
        // time zone and its context.
        String formattedDate = WeatherUtils.formatDay(day.getTime(), timeZone, this.context);
        // The underline marks the label as tappable. From API 24 (N) the fromHtml overload with a
        // mode flag is used; older versions only have the one-argument form.
        if (clickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayLabel.setText(Html.fromHtml("<u>" + formattedDate + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayLabel.setText(Html.fromHtml("<u>" + formattedDate + "</u>"));
            }
        } else {
            holder.dayLabel.setText(formattedDate);

        }

        // The icon is picked by WeatherUtils.getSummaryIcon from both the summary text and the
        // icon code.
        int icon = WeatherUtils.getSummaryIcon(day.getSummary(), day.getIcon());
        holder.summaryIcon.setImageResource(icon);

        // Fahrenheit shows the stored temperatures as they are; otherwise they are converted to
        // Celsius first. Either way the text is a rounded whole number with no unit, so 21.6
        // shows "22".
        if (fahrenheit) {
            holder.minTemp.setText(Math.round(day.getTemperatureMin()) + "");
            holder.maxTemp.setText(Math.round(day.getTemperatureMax()) + "");
        } else {
            holder.maxTemp.setText(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())) + "");
            holder.minTemp.setText(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())) + "");
        }

        int precipitationIcon = WeatherUtils.getPrecipIcon(day.getPrecipType());
        holder.rainIcon.setImageResource(precipitationIcon);
        // The text is a fraction, and null counts as "0". Unparseable text shows "0%". The int
        // cast truncates instead of rounding, so "0.356" shows "35%".
        try {
            String rainPercentText = day.getPrecipProbability();
            if (rainPercentText == null) {
                rainPercentText = "0";
            }
            rainPercent = Float.parseFloat(rainPercentText);
            percent = (int) (100.0f * rainPercent);
        } catch (NumberFormatException e) {
            percent = 0;
        }
        holder.rainPercent.setText(percent + "%");
        // clickListener is fixed at construction, so either every row gets this listener or none
        // does.
        if (clickListener != null) {
            holder.dayLabel.setOnClickListener(view -> onDayClicked(position, view));
        }
    }

    /**
     * Checks for null again at tap time before forwarding the position with false as the third
     * argument.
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

    /**
     * Inner holder caching the views of item_day, looked up once per inflated row.
     */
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
            this.dayLabel = view.findViewById(R.id.tvDayItem);
            this.minTemp = view.findViewById(R.id.tvMinTemperature);
            this.maxTemp = view.findViewById(R.id.tvMaxTemperature);
            this.rainPercent = view.findViewById(R.id.tv_rain_probability);
            this.rainIcon = view.findViewById(R.id.iv_rain_probability);
            this.summaryIcon = view.findViewById(R.id.ivIconDay);
            this.rowLayout = view.findViewById(R.id.rl_day);
        }
    }
}
