/*
 * Sets a light sans-serif typeface at construction, so every instance inflated from a layout draws
 * its text thin without the layout naming a font.
 */
package com.torvavel.weather.forecast.app.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The large thin temperature text of the weather card. */
public class TextViewIos extends AppCompatTextView {

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
