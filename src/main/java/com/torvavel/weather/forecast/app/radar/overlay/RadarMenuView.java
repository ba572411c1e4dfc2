/*
 * Hosts a two-column grid of radar types inside a frame view and keeps the chosen type stored in
 * preferences. On construction it inflates the layout, loads the types and the stored selection,
 * then builds the adapter. A tapped row comes back through onRadarTypeSelected, which persists the
 * choice, moves the highlight and forwards it to the callback.
 */
package com.torvavel.weather.forecast.app.radar.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.base.BaseFrameView;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.radar.RadarType;
import com.torvavel.weather.forecast.app.radar.RadarTypeListener;
import com.torvavel.weather.forecast.app.radar.adapter.RadarMenuAdapter;
import com.torvavel.weather.forecast.app.util.radar.RadarTypeRepository;
import com.dailyforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarMenuView extends BaseFrameView implements OnRadarTypeSelectedListener {

    private Context context;
    private RadarMenuAdapter adapter;
    private RecyclerView recyclerView;
    private View dropView;
    private String selectedType = "";
    private RadarTypeListener callback;
    /**
     * The same list instance is handed to the adapter, so refilling it in loadTypes changes what
     * the adapter shows.
     */
    private List<RadarType> radarTypes = new ArrayList<>();

    public RadarMenuView(Context context, RadarTypeListener callback) {
        super(context);
        this.callback = callback;
        this.context = context;
        init();
    }

    public void init() {
        // Inflate and add the layout before updateView, which looks up the RecyclerView inside it.
        dropView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(dropView);
        loadTypes();
        updateView();
    }

    private void loadTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeRepository.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // With no stored choice the first type becomes the default and is saved; this needs the
        // repository to return at least one type, otherwise get(0) throws.
        if (selectedType.isEmpty()){
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void updateView() {
        adapter = new RadarMenuAdapter(context, radarTypes, this, selectedType);
        recyclerView = dropView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {

        // When offline, the tap is rejected with a toast, and the selection, preference and
        // highlight stay unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        callback.onRadarTypeSelected(radarType);
    }
}
