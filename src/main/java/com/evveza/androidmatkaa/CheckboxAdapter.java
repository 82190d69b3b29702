/*
 * Binds DialogMarketModel entries to checkbox_row rows, one CheckBox each, labeled with the market
 * name. A tick writes the new state into the model first and then calls the listener with the
 * row's current position, so the listener already sees the updated model. Because models are
 * changed in place, getGamesList returns the current checked states.
 */
package com.evveza.androidmatkaa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Checkable market list of the GameHistory filter dialog. Ticking a row updates its model and
 * tells the listener.
 */
public class CheckboxAdapter extends RecyclerView.Adapter<CheckboxAdapter.ViewHolder> {
    private List<DialogMarketModel> gamesList;
    private OnItemCheckedChangeListener listener;

    public interface OnItemCheckedChangeListener {
        void onItemCheckedChange(int position, boolean isChecked);
    }

    public CheckboxAdapter(List<DialogMarketModel> gamesList, OnItemCheckedChangeListener listener) {
        this.gamesList = gamesList;
        this.listener = listener;
    }

    public List<DialogMarketModel> getGamesList() {
        return gamesList;
    }

    public void setGamesList(List<DialogMarketModel> gamesList) {
        // Replaces the reference only; the rows change once the caller notifies the adapter.
        this.gamesList = gamesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DialogMarketModel game = gamesList.get(position);
        // Cleared first, so setChecked on a recycled row does not fire the old row's listener.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setText(game.getName());
        holder.checkbox.setChecked(game.isChecked());
        holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            game.setChecked(isChecked);
            // Position is read at tap time so it matches the row even after the list changes.
            listener.onItemCheckedChange(holder.getAdapterPosition(), isChecked);
        });
    }

    @Override
    public int getItemCount() {
        // Size of the current list, so after setGamesList the count follows the new list.
        return gamesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
}
