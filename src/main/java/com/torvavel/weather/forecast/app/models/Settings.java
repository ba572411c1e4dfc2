/*
 * Serializable bundle of five public boolean preference flags, each false until a caller sets it.
 */
package com.torvavel.weather.forecast.app.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;//C
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

}
