/*
 * Formats chart values as whole numbers for the charting library, adding a marker character on API
 * level 21 and later.
 */
package com.torvavel.weather.forecast.app.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedValueFormatter implements IValueFormatter {
    private Context context;

    public RoundedValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float entry, Entry entryAxis, int index, ViewPortHandler handler) {
        StringBuilder builder = new StringBuilder();
        // Math.round on a float rounds half up to an int: 21.5 gives 22, and -3.5 gives -3.
        builder.append(Math.round(entry));
        // Older API levels get the bare rounded number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append("ᵒ");
        }
        return builder.toString().trim();
    }
}
