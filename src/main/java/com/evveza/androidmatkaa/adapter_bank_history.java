/*
 * Binds one bank-details card per index of eleven parallel string lists for a RecyclerView.
 * onBindViewHolder copies each list's value at that index into its TextView and turns the status
 * code into a colored label. For pending or rejected rows it also makes a tap on the card open the
 * msg_dialog_pending dialog through showPendingDialog. The lists are kept as passed, so the caller
 * must keep them in step; getItemCount follows date.
 */
package com.evveza.androidmatkaa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class adapter_bank_history extends RecyclerView.Adapter<adapter_bank_history.ViewHolder> {
    Context context;
    ArrayList<String> ac = new ArrayList<>();
    ArrayList<String> holdername = new ArrayList<>();
    ArrayList<String> upi = new ArrayList<>();
    ArrayList<String> ifsc = new ArrayList<>();
    ArrayList<String> bankname = new ArrayList<>();
    ArrayList<String> paytm = new ArrayList<>();
    ArrayList<String> phonepe = new ArrayList<>();
    ArrayList<String> gpay = new ArrayList<>();
    ArrayList<String> branch = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    ArrayList<String> date = new ArrayList<>();

    /**
     * Keeps references to the caller's list objects, replacing the empty default lists; later
     * changes to those lists show up on the next bind.
     */
    public adapter_bank_history(Context context, ArrayList<String> ac, ArrayList<String> holdername, ArrayList<String> upi, ArrayList<String> ifsc, ArrayList<String> bankname, ArrayList<String> paytm, ArrayList<String> phonepe, ArrayList<String> gpay, ArrayList<String> branch, ArrayList<String> status, ArrayList<String> date) {
        this.context=context;
        this.ac = ac;
        this.holdername = holdername;
        this.upi = upi;
        this.ifsc = ifsc;
        this.bankname = bankname;
        this.paytm = paytm;
        this.phonepe = phonepe;
        this.gpay = gpay;
        this.branch = branch;
        this.status = status;
        this.date = date;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_details, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_bank_history.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.date.setText(date.get(position));
        holder.ac.setText(ac.get(position));
        holder.holdername.setText(holdername.get(position));
        holder.upi.setText(upi.get(position));
        holder.ifsc.setText(ifsc.get(position));
        holder.bankname.setText(bankname.get(position));
        holder.paytm.setText(paytm.get(position));
        holder.phonepe.setText(phonepe.get(position));
        holder.gpay.setText(gpay.get(position));
        holder.branch.setText(branch.get(position));
        // Status codes: "0" shows PENDING in orange, "2" shows REJECTED in red, and any other
        // value, including an empty one, shows COMPLETED in green.
        if (status.get(position).equals("0")) {
            holder.status.setText("PENDING");
            holder.status.setTextColor(Color.parseColor("#FFA500"));
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPendingDialog(holder.mainView);
                }
            });
        } else if (status.get(position).equals("2")){
            holder.status.setText("REJECTED");
            holder.status.setTextColor(Color.parseColor("#ea1e63"));
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejected rows open the same pending dialog as rows with status "0".
                    showPendingDialog(holder.mainView);
                }
            });
        }
        else {
            holder.status.setText("COMPLETED");
            holder.status.setTextColor(Color.parseColor("#00FF00"));
            // An empty listener replaces whatever listener a recycled card carried, so tapping a
            // completed row does nothing.
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    private void showPendingDialog(CardView mainView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.msg_dialog_pending, null);
        final TextView close = dialogView.findViewById(R.id.close);
        builder.setView(dialogView);
        // Not cancelable, so only the close button below dismisses it.
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        close.setOnClickListener(view -> {
            alert.dismiss();
        });
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.show();
    }


    @Override
    public int getItemCount() {
        // The row count comes from date alone; every other list must be at least this long, or get
        // throws IndexOutOfBoundsException during binding.
        return date.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView ac;
        TextView holdername;
        TextView upi;
        TextView ifsc;
        TextView bankname;
        TextView paytm;
        TextView phonepe;
        TextView gpay;
        TextView branch;
        TextView status;
        CardView mainView;

        /**
         * Looks up every child view once per card, so each bind only sets text and listeners.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            ac = itemView.findViewById(R.id.ac);
            holdername = itemView.findViewById(R.id.holder);
            upi = itemView.findViewById(R.id.upi);
            ifsc = itemView.findViewById(R.id.ifsc);
            bankname = itemView.findViewById(R.id.bank);
            paytm = itemView.findViewById(R.id.paytm);
            phonepe = itemView.findViewById(R.id.phonepe);
            gpay = itemView.findViewById(R.id.gpay);
            branch = itemView.findViewById(R.id.branch);
            status = itemView.findViewById(R.id.status);
            mainView = itemView.findViewById(R.id.main_view);
        }
    }
}
