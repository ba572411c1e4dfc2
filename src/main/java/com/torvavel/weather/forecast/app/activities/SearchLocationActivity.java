/*
 * Lets the user search for a place by typing, matching first against locally saved searches and
 * falling back to a geocoding request to the server. Text changes go to a PublishSubject debounced
 * by 400 ms, and the settled text goes to searchSavedPlaces. Its callback fills results only if
 * the text still matches currentQuery. An empty local result, the keyboard search key, or a tap on
 * the recent header calls searchOnServer. That call records lastServerQuery and arms a 10-second
 * timeout, and onSuccess or the timeout ends the pending state. Server results are cached locally.
 * Picking a result not yet saved stores it and returns it with RESULT_OK.
 */
package com.torvavel.weather.forecast.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.torvavel.weather.forecast.app.adapters.SearchAdapter;
import com.torvavel.weather.forecast.app.network.HttpRequester;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.UrlBuilder;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.ResultSearch;
import com.torvavel.weather.forecast.app.models.search.SearchAddress;
import com.torvavel.weather.forecast.app.models.search.SearchAddressEntity;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.dailyforecast.weather.R;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements BackListener {
    private EditText searchInput;
    private TextView recentHeader;
    private ListView resultList;
    private LinearLayout bannerBottom;
    private View container, progressBar;
    private ImageView closeIcon;

    /**
     * Receives every non-empty text change; only values that stay unchanged for 400 ms reach the
     * local search.
     */
    private PublishSubject<String> querySubject;
    private Disposable querySubscription;
    private Handler handler;
    private ArrayList<Address> results = new ArrayList<>();
    private SearchAdapter resultAdapter;
    /**
     * Text currently in the box, used to drop local answers for text that is no longer shown.
     */
    private String currentQuery = "";
    /**
     * Text of the server search in flight, or empty when none is; while set, the same text is not
     * searched locally.
     */
    private String lastServerQuery = "";
    /**
     * keyboardOpen is updated by the layout listener; searchPending stays true from a server
     * request until its answer or its timeout.
     */
    private boolean keyboardOpen = false, searchPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved view or
        // fragment state, so the screen always starts empty.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeIcon = findViewById(R.id.iv_close);
        recentHeader = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        resultList = findViewById(R.id.lv_search_location);
        bannerBottom = findViewById(R.id.ll_banner_bottom);

        recentHeader.setVisibility(View.GONE);
        setupQueryDebounce();
        setupKeyboardListener();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: text present clears it; empty text with the keyboard up hides the
                // keyboard; empty text with the keyboard down leaves the screen.
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardOpen) {
                        UtilsLib.hideKeyboard(getContext(), searchInput);
                    } else {
                        SearchLocationActivity.this.onBackPressed();
                    }
                } else {
                    searchInput.setText("");
                }
            }
        });
        recentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentHeader.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getContext(), searchInput);
                // Tapping the recent-searches header skips local matches and asks the server with
                // the trimmed text.
                searchOnServer(searchInput.getText().toString().trim());
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                currentQuery = searchInput.getText().toString();
                // Clearing the text empties the list at once instead of waiting for the debounce;
                // the empty string is never sent to the subject, so a query queued just before can
                // still fire, and the currentQuery check in handleLocalResults is what drops
                // answers for text no longer shown.
                if (searchInput.getText().toString().isEmpty()) {
                    recentHeader.setVisibility(View.GONE);
                    results.clear();
                    showResults();
                } else {
                    querySubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void afterTextChanged(Editable ed) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search key is handled; returning false for other actions
                // lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentHeader.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        loadBanner();
    }

    public void loadBanner() {
        if (AdHelper.isAdEnabled(this)) {
            DebugLog.loge("");
            AdHelper.attachAdView(this, bannerBottom, AdsHolder.mainBannerAd);
        }
    }

    private void setupQueryDebounce() {
        querySubject = PublishSubject.create();
        // Debounce keeps only the last value after 400 ms of quiet, for example typing "Par" then
        // "Pari" quickly searches just "Pari"; results are observed on the main thread because
        // handleQuery updates views.
        querySubscription = querySubject.debounce(400L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String query) {
                handleQuery(query);
            }

            private void handleQuery(String query) {
                if (query != null && !query.isEmpty()) {
                    searchSavedPlaces(query);
                }
            }
        });
    }

    private void setupKeyboardListener() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root height minus container height is taken as the space the keyboard covers, in
                // pixels; above 200 it is treated as open.
                int heightDiff = container.getRootView().getHeight() - container.getHeight();

                if (heightDiff > 200) { // Keyboard is open
                    keyboardOpen = true;
                    bannerBottom.setVisibility(View.GONE);
                } else {
                    keyboardOpen = false;
                    // The banner comes back only if the keyboard is still closed 250 ms later, so
                    // quick layout passes while it opens do not make the banner flicker.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!keyboardOpen) {
                                bannerBottom.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 250);
                }
            }
        });
    }

    public void showResults() {
        // A new adapter is built over the shared results list on every call, so clearing or
        // refilling results and then calling this is how the list is redrawn.
        resultAdapter = new SearchAdapter(this, results, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    private void searchSavedPlaces(String query) {
        // Skips a local search for the text the server is already searching, for example a
        // debounced "Paris" arriving while a server search for "Paris" is pending.
        if (lastServerQuery.equals(query))
            return;
        DebugLog.loge("searchLocal");
        ApplicationModules.getInstance().searchLocal(this, query, (queryResult, relatedAddresses) -> handleLocalResults(query, queryResult, relatedAddresses));
    }

    private void handleLocalResults(String originalQuery, String queryResult, List<Address> relatedAddresses) {
        // Answers for text that no longer matches the box are ignored entirely.
        if (currentQuery.equals(queryResult)) {
            try {
                results.clear();
                // Shows at most 50 local matches; for example, 73 matches keep the first 50,
                // copied so results does not hold a view of the source list.
                if (relatedAddresses.size() >= 50) {
                    results.addAll(new ArrayList<>(relatedAddresses.subList(0, 50)));
                } else {
                    results.addAll(relatedAddresses);
                }
                showResults();
                // No local match falls back to the server with the original, untrimmed query; any
                // match shows the recent-searches header instead.
                if (results.isEmpty()) {
                    recentHeader.setVisibility(View.GONE);
                    searchOnServer(originalQuery);
                } else {
                    recentHeader.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    private void searchOnServer(String query) {
        // Without a network only a toast is shown; lastServerQuery and searchPending are left
        // unchanged.
        if (WeatherUtils.isNetworkConnected(this)) {
            lastServerQuery = query;
            progressBar.setVisibility(View.VISIBLE);
            searchPending = true;
            DebugLog.loge("searchOnServer");
            // The query is passed along with the request and comes back as searchText in
            // onSuccess, where it becomes the cache key.
            new HttpRequester().requestWithCallbackAndTag(UrlBuilder.buildAddressGeocodeUrl(query), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);
            resetTimeout();
        } else {
            Toast.makeText(getContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    public void resetTimeout() {
        // The handler is made lazily on first use, and the same one is reused so the earlier
        // timeout can be removed.
        if (handler == null) {
            handler = new Handler();
        }
        // Removing the earlier callback first keeps only one timeout pending, 10,000 ms after the
        // latest server request.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if onSuccess already ended the search; otherwise it hides the progress
            // bar and falls back to local matches for the current text.
            if (searchPending) {
                searchPending = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                // Cleared before the retry, so the timed-out text itself is searched locally.
                lastServerQuery = "";
                searchSavedPlaces(searchInput.getText().toString().trim());
            }
        }
    };

    private void saveSearchResults(String query, ResultSearch searchResults) {
        // Nothing is cached for an empty query or a missing or empty-bodied response.
        if (query == null || query.isEmpty() || searchResults == null || searchResults.getResults() == null) {
            return;
        }
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = WeatherUtils.toSearchKey(query);
        List<SearchAddressEntity> searchResultList = new ArrayList<>();
        // Each server result becomes one cached entry with name and coordinates; an entry whose
        // fields cannot be read is skipped and the rest are still saved.
        for (int i = 0; i < searchResults.getResults().size(); i++) {
            try {
                Address address = searchResults.getResults().get(i);
                SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                searchAddressEntity.address_name = address.getFormatted_address();
                searchAddressEntity.country_name = "";
                searchAddressEntity.latitude = address.getGeometry().getLocation().getLat();
                searchAddressEntity.longitude = address.getGeometry().getLocation().getLng();
                searchResultList.add(searchAddressEntity);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        searchAddress.results = searchResultList;
        ApplicationModules.getInstance().saveAddressSearched(this, searchAddress);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops debounced queries from reaching views after destroy, and removing the
        // timeout stops a late retry.
        querySubscription.dispose();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }

    @Override
    public synchronized void finishOnce() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String searchText) {
        super.onSuccess(requestType, response, searchText);
        DebugLog.logd("searchText: " + searchText);
        // Other request types are left to the base class call above.
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch result = parseSearchResponse(response);
            if (result != null)
                saveSearchResults(searchText, result);
            // The answer ends the search: its places are listed and its text may be searched again.
            searchPending = false;
            lastServerQuery = "";
            progressBar.setVisibility(View.GONE);
            // An unparsable response still ends the search and shows an empty list.
            results.clear();
            if (result != null && result.getResults() != null)
                results.addAll(result.getResults());
            showResults();
        }
    }

    private ResultSearch parseSearchResponse(String data) {
        try {
            Gson gson = new Gson();
            // Any parse failure is caught and gives null, which callers treat as no results.
            JsonObject json = gson.fromJson(data, JsonObject.class);
            return gson.fromJson(json, new TypeToken<ResultSearch>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int pos, boolean isLongClick) {
        if (view.getId() == R.id.ll_item_search) {
            ArrayList<Address> addressList = Preference.getAddressList(getContext()); //check add or not in the preference
            boolean alreadySaved = false;
            if (addressList != null) {
                for (int i = 0; i < addressList.size(); i++) {
                    boolean hasFormattedAddress = addressList.get(i).getFormatted_address() != null;
                    // A saved entry whose formatted address is null never matches; the comparison
                    // ignores case, so "paris" and "Paris" count as the same place.
                    if (results.get(pos).getFormatted_address().equalsIgnoreCase(addressList.get(i).getFormatted_address()) & hasFormattedAddress) {
                        alreadySaved = true;
                        break;
                    }
                }
            }
            // A place already saved is not stored again and no result is set here; the screen just
            // closes.
            if (!alreadySaved) {
                Preference.addDataBase(this, results.get(pos));
                Intent intentData = new Intent();
                setResult(RESULT_OK, intentData);
                // The chosen Address is returned under KEY_ADD_ADDRESS_SEARCH after it has been
                // added to storage.
                intentData.putExtra("KEY_ADD_ADDRESS_SEARCH", results.get(pos));
            }
            finish();
        }
    }
}
