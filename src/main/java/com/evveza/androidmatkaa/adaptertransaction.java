/*
 * Fills transaction_row rows from four parallel string lists (date, remark, amount and type), one
 * row per index. The lists are kept by reference. The row count is the size of the date list, and
 * every other list must be at least that long or binding throws.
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
 * Rows of the deposit history (transactions): date, remark, amount and the entry's type as sent
 * by the server.
 */
class adaptertransaction extends RecyclerView.Adapter<adaptertransaction.ViewHolder> {
    Context context;
    ArrayList<String> date;
    ArrayList<String> remark;
    ArrayList<String> amount;
    ArrayList<String> type;

    public adaptertransaction(Context context, ArrayList<String> date, ArrayList<String> remark, ArrayList<String> amount, ArrayList<String> type) {
        this.context = context;
        this.date = date;
        this.remark = remark;
        this.amount = amount;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.date.setText(date.get(position));
        holder.remark.setText(remark.get(position));
        holder.amount.setText(amount.get(position));
        // The type is shown as the raw server text, with no mapping to a label or a colour.
        holder.type.setText(type.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty date list gives an empty view even when the other lists have entries.
        return date.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date, remark, amount, type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and reused each time the holder is
            // rebound.
            date = itemView.findViewById(R.id.date);
            remark = itemView.findViewById(R.id.remark);
            amount = itemView.findViewById(R.id.amount);
            type = itemView.findViewById(R.id.type);
        }
    }
}
