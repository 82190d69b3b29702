/*
 * Binds three parallel string lists, one entry per notification, to rows inflated from
 * notification_row in a RecyclerView. The constructor keeps the lists by reference, and index i of
 * each list fills row i. The row count comes from the date list alone, so the title and message
 * lists must be at least that long.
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
 * Lists bell notifications with their date, title and text.
 */
class adapter_notification_history extends RecyclerView.Adapter<adapter_notification_history.ViewHolder> {
    Context context;
    ArrayList<String> date = new ArrayList<>();
    ArrayList<String> message = new ArrayList<>();
    ArrayList<String> title = new ArrayList<>();

    public adapter_notification_history(Context context, ArrayList<String> date, ArrayList<String> message, ArrayList<String> title) {
        this.context = context;
        this.date = date;
        this.message = message;
        this.title = title;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.date.setText(date.get(position));
        holder.title.setText(title.get(position));
        holder.message.setText(message.get(position));
    }

    @Override
    public int getItemCount() {
        // Only the date list sets the count; a shorter title or message list makes
        // onBindViewHolder throw IndexOutOfBoundsException for the missing positions.
        return date.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These initializers run after super(itemView) has set itemView, so the lookups search the
         * inflated row and not a null view.
         */
        TextView date = itemView.findViewById(R.id.date);
        TextView title = itemView.findViewById(R.id.title);
        TextView message = itemView.findViewById(R.id.message);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
