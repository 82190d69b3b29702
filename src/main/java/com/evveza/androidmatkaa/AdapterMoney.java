/*
 * Binds three parallel string lists to money_row views: entry i of remark, amount and date fills
 * row i.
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
 * Rows of remark, amount and date, used by Wallet and ledger.
 */
class AdapterMoney extends RecyclerView.Adapter<AdapterMoney.ViewHolder> {
    Context context;
    ArrayList<String> remark;
    ArrayList<String> amount;
    ArrayList<String> date;

    /**
     * The lists are stored by reference, not copied, so the caller's later additions show once it
     * notifies the adapter.
     */
    public AdapterMoney(Context context, ArrayList<String> remark, ArrayList<String> amount, ArrayList<String> date) {
        this.context = context;
        this.remark = remark;
        this.amount = amount;
        this.date = date;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.money_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.remark.setText(remark.get(position));
        holder.amount.setText(amount.get(position));
        holder.date.setText(date.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from date alone, so remark and amount must be at least as long, or
        // binding the extra rows throws IndexOutOfBoundsException.
        return date.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView remark, amount, date;

        /**
         * The three views are looked up once per holder, not on every bind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            remark = itemView.findViewById(R.id.remark);
            amount = itemView.findViewById(R.id.amount);
            date = itemView.findViewById(R.id.date);
        }
    }
}
