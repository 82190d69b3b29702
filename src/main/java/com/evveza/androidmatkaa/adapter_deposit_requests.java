/*
 * Shows deposit requests in a list built from six parallel string lists, one row per index. Each
 * bind fills in the date, amount, note, transaction id and status text. It shows the receipt link
 * only for a real screenshot path and colors the status with a matching icon loaded by Glide.
 * Tapping the receipt opens a cancelable dialog that loads the screenshot from the server under
 * project_root + "/api/".
 */
package com.evveza.androidmatkaa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class adapter_deposit_requests extends RecyclerView.Adapter<adapter_deposit_requests.ViewHolder> {
    Context context;
    ArrayList<String> amount = new ArrayList<>();
    ArrayList<String> transaction_id = new ArrayList<>();
    ArrayList<String> note = new ArrayList<>();
    ArrayList<String> date = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    ArrayList<String> screenshot = new ArrayList<>();

    public adapter_deposit_requests(Context context, ArrayList<String> amount, ArrayList<String> transaction_id, ArrayList<String> note, ArrayList<String> date, ArrayList<String> status, ArrayList<String> screenshot) {
        this.context = context;
        this.amount = amount;
        this.transaction_id = transaction_id;
        this.note = note;
        this.date = date;
        this.status = status;
        this.screenshot = screenshot;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deposit_requests, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_deposit_requests.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.date.setText(date.get(position));
        holder.amount.setText(amount.get(position));
        holder.note.setText(note.get(position));
        holder.fund_id.setText(transaction_id.get(position));
        holder.status.setText(status.get(position));
        // An empty path, or the bare "uploads/" folder with no file name, counts as no screenshot.
        if(!screenshot.get(position).equals("") && !screenshot.get(position).equals("uploads/")) {
            // A recycled row may have hidden the link for a row without a screenshot.
            holder.receipt.setVisibility(View.VISIBLE);
            holder.receipt.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.image_view, null);
                final ImageView image = dialogView.findViewById(R.id.image);
                Log.e("as", constant.project_root + "/api/" + screenshot.get(position));

                // The image URL is project_root + "/api/" + path. For example, "uploads/a.jpg"
                // becomes project_root + "/api/uploads/a.jpg".
                Glide.with(context).load(constant.project_root + "/api/" + screenshot.get(position)).into(image);

                builder.setView(dialogView);
                // Cancelable, so back or a tap outside closes the image; no close button listener
                // is set.
                builder.setCancelable(true);

                AlertDialog alert = builder.create();
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            });
        }else {
            holder.receipt.setVisibility(View.GONE);
        }
        // Status text is matched exactly and case-sensitively. "Pending" gets yellow text and the
        // pending icon, and "Completed" gets green text with success_green. Any other value, such
        // as "pending" or "Rejected", gets red text with close_icon.
        if (status.get(position).equals("Pending")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.md_yellow_700));
            Glide.with(context).load(R.drawable.pending).into(holder.status_image);
        } else if (status.get(position).equals("Completed")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.md_green_700));
            Glide.with(context).load(R.drawable.success_green).into(holder.status_image);
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.md_red_700));
            Glide.with(context).load(R.drawable.close_icon).into(holder.status_image);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows amount; the other five lists must be at least as long.
        return amount.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) has set itemView, so these lookups already
         * see the inflated row.
         */
        TextView date = itemView.findViewById(R.id.date);
        TextView amount = itemView.findViewById(R.id.amount);
        TextView status = itemView.findViewById(R.id.status);
        TextView note = itemView.findViewById(R.id.note);
        View pending = itemView.findViewById(R.id.pending);
        ImageView status_image = itemView.findViewById(R.id.status_image);
        TextView fund_id = itemView.findViewById(R.id.fund_id);
        TextView receipt = itemView.findViewById(R.id.receipt);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
