/*
 * Shows saved addresses in a RecyclerView, one item_location row each, with the formatted address
 * text and a delete icon. The adapter has two modes. In normal mode a row tap passes its position
 * to the BackListener, and the delete icon asks for confirmation and then removes that one
 * address. In selection mode the delete icons are hidden, and row taps add or remove the address
 * text in selectedItems and highlight the chosen rows. Either kind of delete ends by calling
 * AddressListener.onListChanged. The list handed to the constructor is kept as is, so a removal
 * here also changes the caller's list object.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.dailyforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback run after a delete has finished, by both the single-row path and the selection
     * path.
     */
    public interface AddressListener {
        void onListChanged();
    }

    private BackListener clickListener;
    private Context context;
    private boolean selectionMode = false;

    /**
     * Selection is keyed by formatted address text, not by position. Two rows with the same text
     * are therefore highlighted and deleted together.
     */
    private List<String> selectedItems = new ArrayList<>();
    private AddressListener changeListener;
    /**
     * The empty initializer is replaced by the constructor's list.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAddressItem((AddressViewHolder) holder, position);
    }


    public AddressAdapter(Context context, ArrayList<Address> addressList, boolean selectionMode, BackListener clickListener, AddressListener addressListener) {
        super();
        this.context = context;
        this.addresses = addressList;
        this.selectionMode = selectionMode;
        this.clickListener = clickListener;
        this.changeListener = addressListener;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the list object itself; getSelectedItems returns this same live list, so callers
     * see later toggles.
     */
    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Switching mode either way empties the selection and redraws every row, so the delete icons
     * and highlights match the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedItems.isEmpty();
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new AddressViewHolder(view);
    }

    public void bindAddressItem(AddressViewHolder holder, int position) {
        // The background is reset first because holders are recycled; a row that was highlighted
        // earlier would otherwise keep the color.
        holder.container.setBackgroundColor(Color.TRANSPARENT);
        if (selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            if (selectedItems.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());
        // The listener captures the position from this bind, so rows must be rebound when indexes
        // shift.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(position);
            }
        });
        // In selection mode a tap toggles this row's address; otherwise the position goes to the
        // BackListener with false as the third argument.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    clickListener.onItemClick(view, position, false);
                }
            }
        });
    }


    /**
     * Adds the text if it is absent and removes it if present, then redraws all rows so
     * bindAddressItem recomputes the highlights.
     */
    private void toggleSelection(String address) {
        if (selectedItems.contains(address)) {
            selectedItems.remove(address);
        } else {
            selectedItems.add(address);
        }
        notifyDataSetChanged();
    }


    /**
     * One dialog serves both modes. Which delete runs is decided from selectionMode when the
     * positive button is pressed, not when the dialog is shown.
     */
    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectionMode) {
                    deleteSelected();
                } else {
                    deleteAddressAt(position);
                }
            }
        });
        // Cancel has no action of its own; the dialog just closes.
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Each selected address text is passed to Preference.removeAddressInDB. The in-memory list and
     * the row notifications are not touched here, so onListChanged is the only signal of the
     * change.
     */
    private void deleteSelected() {
        for (int i = 0; i < selectedItems.size(); i++) {
            Preference.removeAddressInDB(context, selectedItems.get(i));
        }
        selectedItems.clear();
        changeListener.onListChanged();
    }

    /**
     * Removes the entry from the list and from storage at the same index, then notifies the
     * removal and rebinds rows from that index on, so the positions captured in click listeners
     * match the new indexes. For example, removing index 1 of 4 leaves 3 rows, and the later rows
     * are rebound. Any exception is printed and swallowed, and onListChanged is then skipped.
     */
    private void deleteAddressAt(int position) {
        try {
            addresses.remove(position);
            Preference.removeDataBase(this.context, position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, addresses.size());
            this.changeListener.onListChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Caches the text, delete icon and container views of item_location for reuse.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.addressText = itemView.findViewById(R.id.tvInfoLocation);
            this.deleteButton = itemView.findViewById(R.id.ivDelete);
            this.container = itemView.findViewById(R.id.ll_my_location);
        }
    }
}
