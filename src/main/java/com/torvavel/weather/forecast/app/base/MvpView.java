/*
 * Root marker interface for every view type a presenter can hold.
 */
package com.torvavel.weather.forecast.app.base;

public interface MvpView {

}
