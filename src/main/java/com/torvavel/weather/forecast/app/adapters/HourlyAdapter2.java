/*
 * Binds each hourly forecast entry to a compact RecyclerView row showing its time, weather icon
 * and precipitation chance. onCreateViewHolder inflates the row, and the holder caches its views.
 * onBindViewHolder reads the DataHour at the position, picks the icons, and formats the time in
 * 24- or 12-hour style with the given offset. It widens the time view to fit that text. Clicks on
 * a row go to a DayClickListener, and every touch goes to an HourClickListener along with the row
 * position.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.weather.listeners.DayClickListener;
import com.torvavel.weather.forecast.app.weather.listeners.HourClickListener;
import com.dailyforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter2 extends RecyclerView.Adapter<HourlyAdapter2.HourlyViewHolder> {

    protected Context context;
    private int timeOffset = 0;
    private boolean fahrenheit;
    private boolean twelveHourFormat;
    public int selected = 0;
    /**
     * Stored as given, so getItemCount and binding follow whatever the caller's list holds.
     */
    private ArrayList<DataHour> hours;
    /**
     * May be null, in which case clicks are ignored.
     */
    private DayClickListener clickListener;
    /**
     * Must be non-null, because every touch on a row calls it directly.
     */
    private HourClickListener touchListener;

    public HourlyAdapter2(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean is12HourFormat, DayClickListener onClickListener, HourClickListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.twelveHourFormat = is12HourFormat;
        this.fahrenheit = isFahrenheit;
        this.clickListener = onClickListener;
        this.touchListener = touchListener;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        int iconRes = WeatherUtils.getWeatherIconRes(hour.getIcon());
        // A summary containing "humid", in any case, overrides the icon chosen from the icon code.
        // getSummary must not return null here.
        if (hour.getSummary().toLowerCase().contains("humid")) {
            iconRes = R.drawable.humidity_min;
        }
        holder.iconView.setImageResource(iconRes);
        try {
            // A null or unparseable probability throws, and the catch below hides the whole
            // rain-chance group. "0.5" gives Math.round(50.0) = 50 and the text "50%".
            float rainChance = Float.parseFloat(hour.getPrecipProbability());
            String rainChanceString = Math.round(rainChance * 100) + "%";
            holder.rainChanceText.setText(rainChanceString);
            // Only a type equal to snow, ignoring case, gets the snow icon. Null and every other
            // type show the rain icon.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow"))
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            else holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The 12-hour text is longer, so the time view gets 70 dp instead of 50 dp, converted to
        // pixels for the screen density.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.hourText.getLayoutParams();
        if (!twelveHourFormat) {
            params.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourText.setText(DateFormatHelper.formatWithPattern(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            params.width = UtilsLib.convertDPtoPixel(context, 70);
            // Lowercased with dots removed, so output such as "09:00 P.M." shows as "09:00 pm".
            holder.hourText.setText(DateFormatHelper.formatWithPattern(hour.getTime() * 1000L, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        holder.hourText.setLayoutParams(params);

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onViewClick(v, false);
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still fires
        // after this callback reports the bind-time position.
        holder.clickArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onHourTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.hours.size();
    }


    /**
     * Looks up each row view once when the holder is created, so rebinding a recycled row skips
     * findViewById.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView iconView;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;
        private LinearLayout clickArea;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            this.hourText = itemView.findViewById(R.id.tvHourItem);
            this.iconView = itemView.findViewById(R.id.ivIconHourly);
            this.rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
            this.rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            this.clickArea = itemView.findViewById(R.id.ll_hour);
            this.rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }
}
