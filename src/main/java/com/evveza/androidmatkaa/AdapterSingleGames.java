/*
 * Binds three index-aligned lists of queued bids to single_games_row views, with the row count
 * taken from numbers. The lists passed in are held by reference, so removals from those same lists
 * show once the adapter is notified. A tap on a row's delete icon calls removeGame on the
 * GameRemovable with the row's current position.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of the queued bids (number, amount, OPEN/CLOSE type). The delete icon hands the row's
 * position back to the screen, which removes it from its three lists.
 */
class AdapterSingleGames extends RecyclerView.Adapter<AdapterSingleGames.ViewHolder> {
    Context context;
    ArrayList<String> numbers;
    ArrayList<String> amounts;
    ArrayList<String> types;
    GameRemovable gameRemovable;

    public AdapterSingleGames(Context context, ArrayList<String> numbers, ArrayList<String> amounts, ArrayList<String> types, GameRemovable gameRemovable) {
        this.context = context;
        this.numbers = numbers;
        this.amounts = amounts;
        this.types = types;
        this.gameRemovable = gameRemovable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_games_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.number.setText(numbers.get(position));
        holder.amount.setText(amounts.get(position));
        holder.type.setText(types.get(position));
        // The position is read when the icon is tapped, not captured at bind time, so after
        // earlier rows are removed the index still points at this row.
        holder.delete.setOnClickListener(v -> gameRemovable.removeGame(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // numbers sets the count; amounts and types must be at least as long or binding throws
        // IndexOutOfBoundsException.
        return numbers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView number, amount, type;
        ImageView delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            amount = itemView.findViewById(R.id.amount);
            type = itemView.findViewById(R.id.type);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
