/*
 * Binds DataDay entries into item_daily rows, each showing a short weekday name, a weather icon
 * chosen from the icon code, and a precipitation chance with a snow or rain icon. When reading the
 * chance throws, the whole precipitation block is hidden instead of showing a value. A tap on a
 * row forwards its position to the BackListener when one is set.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.dailyforecast.weather.R;

import java.util.ArrayList;

public class WeekAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private BackListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWeekViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeekViewHolder((WeekViewHolder) holder, position);
    }

    public WeekAdapter(Context context, ArrayList<DataDay> days, String timeZone, BackListener clickListener) {
        super();
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.clickListener = clickListener;
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder {
        public TextView dayLabel;
        public ImageView icon;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public RelativeLayout rowLayout;
        public LinearLayout rainChanceLayout;

        public WeekViewHolder(View view) {
            super(view);
            this.dayLabel = view.findViewById(R.id.tv_day_of_week);
            this.icon = view.findViewById(R.id.iv_summary);
            this.rowLayout = view.findViewById(R.id.rl_day_of_week);
            this.rainChanceText = view.findViewById(R.id.tvRainChanceValue);
            this.rainChanceIcon = view.findViewById(R.id.ivIconRainChance);
            this.rainChanceLayout = view.findViewById(R.id.llRainChance);
        }
    }

    public WeekViewHolder createWeekViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_daily, parent, false);
        return new WeekViewHolder(itemView);
    }

    public void bindWeekViewHolder(WeekViewHolder holder, final int position) {
        float rainChance;
        DataDay day = this.days.get(position);
        // Time is in seconds. "EEE" gives the short weekday name.
        String dayOfWeek = WeatherUtils.formatTime(day.getTime() * 1000, this.timeZone, "EEE");
        holder.dayLabel.setText(dayOfWeek);
        holder.icon.setImageResource(WeatherUtils.getWeatherIconRes(day.getIcon()));
        // Unlike the day and hourly adapters, this rounds, so 0.356 shows "36%". A null chance
        // counts as "0" and shows "0%". Any exception, not only a parse failure, hides the
        // precipitation layout.
        try {
            String rainChanceValue = day.getPrecipProbability();
            if (rainChanceValue == null) {
                rainChanceValue = "0";
            }
            rainChance = Float.parseFloat(rainChanceValue);
            holder.rainChanceText.setText(Math.round(100.0f * rainChance) + "%");
            // Lowercasing makes the comparison case-insensitive, so "Snow" gets the snow icon. A
            // null type or any other text gets the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // clickListener is checked at tap time, so with no listener a tap does nothing. The
        // position is the value captured when the row was bound.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
