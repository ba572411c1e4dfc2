// Stand-in for MPAndroidChart's chart entry (the chart library is not served): one x, y point.
package com.github.mikephil.charting.data;

/**
 * Holds no x or y in this stub, unlike the library's Entry, which stores both.
 */
public class Entry {
}
