/*
 * Each notifier is built for one Change kind and sends it to a single static listener set that
 * every instance shares. A listener added through one notifier therefore hears what any other
 * notifier sends. Listeners are plain objects. At send time each one is tested against every
 * callback interface it might implement, and each matching callback is called whose kind is the
 * sent one, or all of them when ALL is sent. The set is copy-on-write, so listeners added or
 * removed during a send take effect from the next send.
 */
package com.torvavel.weather.forecast.app.weather.manager;

import com.torvavel.weather.forecast.app.weather.listeners.address.AddressListener;
import com.torvavel.weather.forecast.app.weather.listeners.appearance.AppearanceListener;
import com.torvavel.weather.forecast.app.weather.listeners.data.DataListener;
import com.torvavel.weather.forecast.app.weather.listeners.format.FormatListener;
import com.torvavel.weather.forecast.app.weather.listeners.unit.UnitListener;
import com.torvavel.weather.forecast.app.weather.observer.cache.CacheObserver;
import com.torvavel.weather.forecast.app.weather.observer.notify.NotifyObserver;
import com.torvavel.weather.forecast.app.weather.observer.refresh.RefreshObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the screens that show weather of one kind of change. Every notifier shares the screens
 * registered on any of them; each calls, on each screen, the callbacks its change concerns.
 */
public class WeatherNotifier {

    public enum Change {TEMPERATURE, MEASUREMENT, TIME_FORMAT, DATE_FORMAT, BACKGROUND, ADDRESS, WEATHER, ALL}

    /**
     * Static and shared by every notifier. Being a set, adding the same object twice registers it
     * once; a listener stays until it is removed.
     */
    private static final Set<Object> LISTENERS = new CopyOnWriteArraySet<>();
    private final Change change;

    /**
     * The kind is fixed here; onSettingChanged and update always send it.
     */
    public WeatherNotifier(Change change) {
        this.change = change;
    }

    public void addListener(Object listener) {
        LISTENERS.add(listener);
    }

    public void removeListener(Object listener) {
        LISTENERS.remove(listener);
    }

    /** Tells the screens of this notifier's change. */
    public void onSettingChanged() {
        notifyListeners(change);
    }

    /**
     * Does the same as onSettingChanged: both send this notifier's own kind.
     */
    public void update() {
        notifyListeners(change);
    }

    /**
     * Sends TIME_FORMAT whatever kind this notifier was made for.
     */
    public void onTimeFormatChanged() {
        notifyListeners(Change.TIME_FORMAT);
    }

    private static boolean is(Change change, Change kind) {
        // ALL matches every kind, so one ALL send calls every callback a listener implements.
        return change == kind || change == Change.ALL;
    }

    private static void notifyListeners(Change change) {
        // Each listener's callbacks run in the order below, and all of one listener's callbacks
        // run before the next listener's. If a callback throws, the loop stops and the remaining
        // listeners are not told.
        for (Object l : LISTENERS) {
            if (l instanceof UnitListener && is(change, Change.TEMPERATURE)) {
                ((UnitListener) l).onTemperatureUnitChanged();
            }
            if (l instanceof UnitListener && is(change, Change.MEASUREMENT)) {
                ((UnitListener) l).onMeasurementUnitChanged();
            }
            if (l instanceof FormatListener && is(change, Change.TIME_FORMAT)) {
                ((FormatListener) l).onTimeFormatChanged();
            }
            if (l instanceof FormatListener && is(change, Change.DATE_FORMAT)) {
                ((FormatListener) l).onDateFormatChanged();
            }
            if (l instanceof AppearanceListener && is(change, Change.BACKGROUND)) {
                ((AppearanceListener) l).onBackgroundChanged();
            }
            if (l instanceof AddressListener && is(change, Change.ADDRESS)) {
                ((AddressListener) l).onAddressChanged();
            }
            // RefreshObserver has no kind of its own and is tied to ADDRESS. An ADDRESS send
            // reaches both AddressListener and RefreshObserver on the same object.
            if (l instanceof RefreshObserver && is(change, Change.ADDRESS)) {
                ((RefreshObserver) l).onDataRefreshed();
            }
            if (l instanceof DataListener && is(change, Change.WEATHER)) {
                ((DataListener) l).onWeatherUpdated();
            }
            // CacheObserver shares the WEATHER kind with DataListener, so an object implementing
            // both gets both calls, DataListener first.
            if (l instanceof CacheObserver && is(change, Change.WEATHER)) {
                ((CacheObserver) l).onDataChanged();
            }
            // Every kind except ADDRESS and WEATHER, ALL included, reaches onSettingsChanged.
            // Example: a TEMPERATURE send to an object implementing both interfaces calls
            // onTemperatureUnitChanged, then onSettingsChanged.
            if (l instanceof NotifyObserver && change != Change.ADDRESS && change != Change.WEATHER) {
                ((NotifyObserver) l).onSettingsChanged();
            }
            // onNotificationChanged runs only for ALL, and after onSettingsChanged in the same
            // pass.
            if (l instanceof NotifyObserver && change == Change.ALL) {
                ((NotifyObserver) l).onNotificationChanged();
            }
        }
    }
}
