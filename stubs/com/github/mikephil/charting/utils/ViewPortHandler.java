// Stand-in for MPAndroidChart's view-port handler (the chart library is not served).
package com.github.mikephil.charting.utils;

/**
 * Empty in this stub; the library's class tracks the chart's content area and zoom.
 */
public class ViewPortHandler {
}
