/*
 * Marker interface for screen-level views; it adds nothing to MvpView.
 */
package com.torvavel.weather.forecast.app.base;

public interface BaseView extends MvpView {

}
