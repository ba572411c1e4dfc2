/*
 * Backs a list of search results, showing each Address's formatted address in an
 * item_search_location row. A tap on a row forwards its position to the BackListener with false.
 * Recycled row views reuse a SearchRowHolder stored in the view's tag, so findViewById runs only
 * when a row is first inflated. The item id is simply the position.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.dailyforecast.weather.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    /**
     * Holder kept in the row view's tag, so a recycled view's children are found without another
     * lookup.
     */
    public class SearchRowHolder {
        TextView addressText;
        LinearLayout container;
    }

    private BackListener clickListener;
    private Context context;
    private ArrayList<Address> addresses;


    public SearchAdapter(Context context, ArrayList<Address> addresses, BackListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    public int getCount() {
        return this.addresses.size();
    }

    public Object getItem(int i) {
        return this.addresses.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        SearchRowHolder holder;
        // A new row is inflated only when no recycled view is passed in. A null parent means the
        // root's layout_ attributes are not applied at inflation.
        if (view == null) {
            holder = new SearchRowHolder();
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_location, null);
            holder.addressText = view.findViewById(R.id.tv_info_location_search);
            holder.container = view.findViewById(R.id.ll_item_search);
            view.setTag(holder);
        } else {
            holder = (SearchRowHolder) view.getTag();
        }
        holder.addressText.setText(this.addresses.get(position).getFormatted_address());
        // The listener is replaced on every call, so a recycled row reports its new position
        // rather than the one it had before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickListener.onItemClick(view, position, false);
            }
        });
        return view;
    }
}
