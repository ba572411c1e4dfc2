/*
 * Forecast read from the server's JSON by field name: the server fills the time zone, offset and
 * the current, hourly and daily blocks, while the app stamps the fetch time and the place through
 * the only two setters.
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A place's forecast as the weather server answers it (field names are its JSON keys), plus the
 * time it was fetched and the place it belongs to.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    /**
     * Hours from UTC as text; DateFormatHelper.getOffsetMillis turns "-5.5" into -19800000 ms and
     * text that does not parse into 0.
     */
    private String offset;
    private Currently currently;
    /**
     * Null when the answer lacks the block; a present block whose JSON has no data keeps the empty
     * list its field starts with.
     */
    private Hourly hourly;
    private Daily daily;
    /**
     * Set by the app, not the server; 0 until setUpdatedTime is called.
     */
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public static class Hourly implements Serializable {
        private ArrayList<DataHour> data = new ArrayList<>();

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily implements Serializable {
        private ArrayList<DataDay> data = new ArrayList<>();

        public ArrayList<DataDay> getData() {
            return data;
        }
    }
}
