/*
 * Carries one guide step, its text and a drawable id, and lets it travel in a Bundle as a
 * Parcelable.
 */
package com.torvavel.weather.forecast.app.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuideStep implements Parcelable {

    /**
     * The framework uses CREATOR to rebuild steps read back from a parcel.
     */
    public static final Creator<WidgetGuideStep> CREATOR = new Creator<WidgetGuideStep>() {
        @Override
        public WidgetGuideStep createFromParcel(Parcel in) {
            return new WidgetGuideStep(in);
        }

        @Override
        public WidgetGuideStep[] newArray(int size) {
            return new WidgetGuideStep[size];
        }
    };
    public String text;
    public int imageRes;

    public WidgetGuideStep(String text, int imageRes) {
        this.text = text;
        this.imageRes = imageRes;
    }

    protected WidgetGuideStep(Parcel in) {
        // Reads in the same order writeToParcel writes, the string first and then the int.
        // Changing the order on only one side would misread the fields.
        text = in.readString();
        imageRes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeInt(imageRes);
    }
}
