/*
 * Holds one view reference; getView returns null before setView and after detachView.
 */
package com.torvavel.weather.forecast.app.base;

public abstract class BasePresenter<V extends MvpView> {
    private V view;

    public void setView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
