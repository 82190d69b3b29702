/*
 * Shows one row per bid from eight parallel string lists, inflating played_row and filling its
 * views by position. The row count follows the date list, so every other list must hold at least
 * as many entries. The time list has no view of its own and is joined to the date for display.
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
 * One row per bid of GameHistory: market, game, number, amount, date and time, bid id and status.
 */
class adapterplayed extends RecyclerView.Adapter<adapterplayed.ViewHolder> {
    Context context;
    /**
     * Parallel lists: index i of each one describes bid i. They are held by reference, so the
     * adapter shows whatever the caller's lists contain.
     */
    ArrayList<String> date, market, amount, number, time, bid_id, game, bid_status;

    public adapterplayed(Context context, ArrayList<String> date, ArrayList<String> market, ArrayList<String> amount, ArrayList<String> number, ArrayList<String> time, ArrayList<String> bid_id, ArrayList<String> game, ArrayList<String> bid_status) {
        this.context = context;
        this.date = date;
        this.market = market;
        this.amount = amount;
        this.number = number;
        this.time = time;
        this.bid_id = bid_id;
        this.game = game;
        this.bid_status = bid_status;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.played_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.market.setText(market.get(position));
        holder.game.setText(game.get(position));
        holder.number.setText(number.get(position));
        holder.amount.setText(amount.get(position));
        // Date and time share one view, separated by a space, so a date "D" and a time "T" show as
        // "D T".
        holder.date.setText(date.get(position) + " " + time.get(position));
        holder.bid_id.setText(bid_id.get(position));
        holder.bid_status.setText(bid_status.get(position));
    }

    @Override
    public int getItemCount() {
        // Rows follow the date list only; time, bid_id and the rest must each be at least this
        // long, or binding throws.
        return date.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter. The seven
     * views are looked up once per inflated row and reused when the row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView market, game, number, amount, date, bid_id, bid_status;

        public ViewHolder(View itemView) {
            super(itemView);
            market = itemView.findViewById(R.id.market);
            game = itemView.findViewById(R.id.game);
            number = itemView.findViewById(R.id.number);
            amount = itemView.findViewById(R.id.amount);
            date = itemView.findViewById(R.id.date);
            bid_id = itemView.findViewById(R.id.bid_id);
            bid_status = itemView.findViewById(R.id.bid_status);
        }
    }
}
