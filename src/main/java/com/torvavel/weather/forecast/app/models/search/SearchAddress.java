/*
 * Plain record; results is null until set and may hold several places for one key.
 */
package com.torvavel.weather.forecast.app.models.search;

import java.util.List;

/** The places a search for one text found, kept under the text's search key. */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
