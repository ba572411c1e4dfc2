/*
 * Base screen for the app's activities: it hides the soft keyboard after a tap outside a focused
 * text field, forwards activity results to every attached fragment, and builds a loading dialog
 * when created. onCreate registers the activity as a listener on the shared weather cache and
 * refresher holders, and onDestroy removes it after dismissing the dialogs. The two calls must
 * stay paired, or a destroyed activity would stay registered.
 */
package com.torvavel.weather.forecast.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.listener.cache.CacheListener;
import com.torvavel.weather.forecast.app.weather.listener.refresh.RefreshListener;
import com.torvavel.weather.forecast.app.weather.AdsHolder;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, CacheListener, RefreshListener {

    private ProgressDialog progressDialog;

    private MaterialDialog loadingDialog;

    /**
     * Hides the soft keyboard when the user lifts a finger outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch because the touch itself may move focus; only a field that
        // was focused when the touch began leads to the check below.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int[] screenCoords = new int[2];
            w.getLocationOnScreen(screenCoords);
            // Converts the raw screen point into the field's parent coordinates as rawX minus the
            // field's screen x plus its left edge. Example: a field at screen x 100 with left 20
            // and right 220, tapped at rawX 50, gives x = -30, which is outside; rawX 150 gives
            // 70, which is inside.
            float x = event.getRawX() + w.getLeft() - screenCoords[0];
            float y = event.getRawY() + w.getTop() - screenCoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                // Failures from the keyboard service are swallowed so the dispatch result is still
                // returned.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }

            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createLoadingDialog();
        AdsHolder.WeatherCache.addListener(this);
        AdsHolder.WeatherRefresher.addListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each attached fragment gets the result before the activity's own handling, and null
        // entries in the fragment list are skipped.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createLoadingDialog() {
        loadingDialog = WeatherUtils.buildLoadingDialog(this);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed while their references are still set, and only then are the
        // references cleared.
        dismissProgressDialog();
        dismissLoadingDialog();
        loadingDialog = null;
        progressDialog = null;
        AdsHolder.WeatherCache.removeListener(this);
        AdsHolder.WeatherRefresher.removeListener(this);
        super.onDestroy();
    }

    /**
     * Called by a BaseFrameView created with this activity as its context.
     */
    public void onBaseViewAttached() {
    }

}
