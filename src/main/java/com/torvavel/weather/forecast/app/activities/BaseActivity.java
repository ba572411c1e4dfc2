/*
 * Shared base for the app's screens. It hides the soft keyboard when a touch ends outside a
 * focused text field, hands activity results to attached fragments, and keeps the latest created
 * or resumed instance in a static field read through getCurrentActivity. The back key goes to
 * finishOnce, whose flag lets the finish run once until onStop clears it. The callback methods are
 * empty defaults for subclasses.
 */
package com.torvavel.weather.forecast.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, RequestCallback {

    private static BaseActivity currentActivity = null;
    private boolean finishing = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch so the check uses the field that had focus when the touch
        // arrived; the bounds are then tested on whatever holds focus after dispatch.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View currentView = getCurrentFocus();
            int[] screenCoords = new int[2];
            currentView.getLocationOnScreen(screenCoords);
            // Moves the raw screen point into the parent's coordinates to compare with
            // left/right/top/bottom; e.g. a view at screen x 100 with left 20, touched at raw x
            // 50, gives 50 + 20 - 100 = -30, left of 20, so outside.
            float x = event.getRawX() + currentView.getLeft() - screenCoords[0];
            float y = event.getRawY() + currentView.getTop() - screenCoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < currentView.getLeft() || x >= currentView.getRight()
                    || y < currentView.getTop() || y > currentView.getBottom())) {
                try {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is not passed to the superclass, so state it would rebuild from it,
        // such as fragments, is not restored.
        super.onCreate(null);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;

    }

    /**
     * Each non-null attached fragment gets the result before the superclass does; exceptions while
     * doing so are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String error) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the guard so finishOnce can work again once the screen comes back.
        finishing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        finishOnce();
        // Returning false reports the back key as not handled, after the finish was requested.
        return false;
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    protected synchronized void finishOnce() {

        if (finishing) {
            return;
        }

        finishing = true;
        // Calls AppCompatActivity.finish directly, skipping any subclass override of finish.
        super.finish();

    }

    public Context getContext() {
        return this;
    }

}
