/*
 * Recycler view holder base: bind stores the given position, then calls the subclass's onBind
 * hook.
 */
package com.torvavel.weather.forecast.app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
        this.position = position;
        onBind();
    }

    protected abstract void onBind();
}
