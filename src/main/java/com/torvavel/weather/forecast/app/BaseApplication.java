/*
 * Sets up the process-wide application object. onCreate records it as the shared instance, kills
 * the process when resources are unavailable, then re-registers a screen receiver and starts the
 * widget data cache. One Volley queue is built on first use and shared by every request added
 * later.
 */
package com.torvavel.weather.forecast.app;

import android.os.Process;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torvavel.weather.forecast.app.news.WeatherNewsHelper;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.utility.DebugLog;

public class BaseApplication extends MultiDexApplication {
     public static final String TAG = "BaseApplication";
     /**
      * Process-wide flag, changed only through markActive and markInactive.
      */
     private static boolean active = false;
     private static BaseApplication instance;
     private RequestQueue requestQueue;

     public static boolean isActive() {
          return active;
     }

     public static void markActive() {
          active = true;
     }

     public static void markInactive() {
          active = false;
     }

     /**
      * Returns the object recorded by onCreate; only if none is recorded yet does it construct one
      * with new.
      */
     public static synchronized BaseApplication getInstance() {
          if (instance == null) {
               instance = new BaseApplication();
          }
          return instance;
     }

     public RequestQueue getRequestQueue() {
          if (this.requestQueue == null) {
               this.requestQueue = Volley.newRequestQueue(getApplicationContext());
          }
          return this.requestQueue;
     }

     public <T> void addToRequestQueue(Request<T> req, String tag) {
          // An empty or null tag falls back to TAG, so every request carries a tag usable with
          // Volley's cancelAll.
          req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
          getRequestQueue().add(req);
     }

     @Override
     public void onCreate() {
          super.onCreate();
          instance = this;

          if (isReplacing()) {
               return;
          }
          // Any exception from unregistering is swallowed, so the registration below still runs.
          try {
               WeatherNewsHelper.unregisterScreenReceiver(this);
          } catch (Exception e) {
          }
          WeatherNewsHelper.registerScreenReceiver(this);

          WidgetDataCache.prepare(this);
          WidgetDataCache.start(this);
     }

     // Resources are missing while the app is being replaced; kill the process then.
     private boolean isReplacing() {
          if (getResources() != null) {
               return false;
          }
          DebugLog.loge("app is replacing...kill");
          Process.killProcess(Process.myPid());
          return true;
     }

     @Override
     public void onLowMemory() {
          super.onLowMemory();
          Runtime.getRuntime().gc();
     }

     @Override
     public void onTerminate() {
          super.onTerminate();
     }
}
