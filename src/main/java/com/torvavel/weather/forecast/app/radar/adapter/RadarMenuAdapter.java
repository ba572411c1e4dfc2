/*
 * Shows radar types as selectable rows and highlights the one whose type matches the current
 * selection. Each bound row sends its RadarType to the listener on click. The adapter never
 * changes its own selection, so the highlight moves only when the owner calls setSelectedType
 * afterwards.
 */
package com.torvavel.weather.forecast.app.radar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.models.radar.RadarType;
import com.torvavel.weather.forecast.app.radar.overlay.OnRadarTypeSelectedListener;
import com.dailyforecast.weather.R;

import java.util.List;

public class RadarMenuAdapter extends RecyclerView.Adapter<RadarMenuAdapter.MenuViewHolder> {

    private Context context;
    /**
     * Compared with each item's type ignoring case, so "Rain" matches "rain"; a null value leaves
     * every row unhighlighted.
     */
    private String selectedType;
    private List<RadarType> radarTypes;
    private OnRadarTypeSelectedListener listener;

    public RadarMenuAdapter(Context context, List<RadarType> radarItems, OnRadarTypeSelectedListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarItems;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds every row because both the old and the new highlighted row must be redrawn.
        notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int pos) {
        final RadarType radarItem = radarTypes.get(pos);
        holder.titleView.setText(radarItem.title);
        // Rows are recycled, so both branches set the icon, background and text color; skipping
        // one would leave a reused row with the styling of its previous item.
        if (radarItem.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarItem.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarItem.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The click listener is replaced on each bind, so a recycled row reports the item now at
        // its position.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so all rows share the item layout and any holder can be reused
        // for any position.
        return 0;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        ViewGroup itemContainer;
        TextView titleView;
        ImageView iconView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            itemContainer = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
