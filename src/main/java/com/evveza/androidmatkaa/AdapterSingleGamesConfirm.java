/*
 * Binds three index-aligned bid lists to single_games_confirm_row views with no listeners, so the
 * rows only show number, amount and type.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Read-only rows of the bids in the bet_confirm dialog.
 */
class AdapterSingleGamesConfirm extends RecyclerView.Adapter<AdapterSingleGamesConfirm.ViewHolder> {
    Context context;
    ArrayList<String> numbers;
    ArrayList<String> amounts;
    ArrayList<String> types;

    /**
     * Lists are stored by reference; the count comes from numbers, so amounts and types need at
     * least as many entries or binding throws IndexOutOfBoundsException.
     */
    public AdapterSingleGamesConfirm(Context context, ArrayList<String> numbers, ArrayList<String> amounts, ArrayList<String> types) {
        this.context = context;
        this.numbers = numbers;
        this.amounts = amounts;
        this.types = types;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_games_confirm_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.number.setText(numbers.get(position));
        holder.amount.setText(amounts.get(position));
        holder.type.setText(types.get(position));
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    /**
     * The holder looks up its three text views once when created, so each bind only sets their
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView number, amount, type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            amount = itemView.findViewById(R.id.amount);
            type = itemView.findViewById(R.id.type);
        }
    }
}
