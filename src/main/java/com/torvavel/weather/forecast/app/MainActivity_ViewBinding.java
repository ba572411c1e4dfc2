/*
 * Attaches MainActivity's progressLoading field to the FrameLayout with id progress_loading inside
 * the given view, and clears it again on unbind.
 */
package com.torvavel.weather.forecast.app;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dailyforecast.weather.R;

public class MainActivity_ViewBinding implements Unbinder {
     private MainActivity target;

     public MainActivity_ViewBinding(MainActivity target, View source) {
          this.target = target;
          // ButterKnife throws if that view is missing or not a FrameLayout, and the quoted field
          // name goes into that error.
          target.progressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'progressLoading'", FrameLayout.class);
     }

     @Override
     public void unbind() {
          MainActivity target = this.target;
          if (target == null) {
               throw new IllegalStateException("Bindings already cleared.");
          }
          this.target = null;
          target.progressLoading = null;
     }
}
