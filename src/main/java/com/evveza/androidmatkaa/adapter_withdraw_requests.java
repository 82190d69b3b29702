/*
 * Lists withdrawal requests, one row per index of seven parallel lists. Each bind fills the
 * amount, account number, bank, holder, IFSC code, date and status texts, then picks the status
 * colour and icon from the status string. The ViewHolder looks up its views in field initializers
 * rather than in its constructor body. getItemCount uses the amount list as the length, so every
 * other list must be at least that long.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class adapter_withdraw_requests extends RecyclerView.Adapter<adapter_withdraw_requests.ViewHolder>{
    ArrayList<String> amount=new ArrayList<>();
    ArrayList<String> ac_no=new ArrayList<>();
    ArrayList<String> date=new ArrayList<>();
    ArrayList<String> status=new ArrayList<>();
    ArrayList<String> bank=new ArrayList<>();
    ArrayList<String> holder_name=new ArrayList<>();
    ArrayList<String> ifsc=new ArrayList<>();
    Context context;
    // data is passed into the constructor
    public adapter_withdraw_requests(Context context, ArrayList<String> amount, ArrayList<String> ac_no, ArrayList<String> date, ArrayList<String> status, ArrayList<String> bank, ArrayList<String> holder_name, ArrayList<String> ifsc) {
        this.context = context;
        this.amount=amount;
        this.ac_no=ac_no;
        this.date=date;
        this.status=status;
        this.bank=bank;
        this.holder_name=holder_name;
        this.ifsc=ifsc;
    }

    @Override
    public adapter_withdraw_requests.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.withdraw_requests, parent, false);
        return new adapter_withdraw_requests.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // All lists are read at the same position; any list shorter than amount throws
        // IndexOutOfBoundsException.
        holder.date.setText(date.get(position));
        holder.amount.setText(amount.get(position));
        holder.ac_no.setText(ac_no.get(position));
        holder.status.setText(status.get(position));
        holder.bank_name.setText(bank.get(position));
        holder.holder_name.setText(holder_name.get(position));
        holder.ifsc.setText(ifsc.get(position));
        // The second setText replaces the first, so the title shows "Withdraw Details".
        holder.ac_title.setText("Account Number");
        holder.ac_title.setText("Withdraw Details");

        // The match ignores case, so "pending" or "PENDING" is yellow with the pending icon, and
        // "successful" is green with the check icon. Any other value, such as "Rejected" or an
        // empty string, is red with the close icon.
        if (status.get(position).equalsIgnoreCase("Pending")){
            holder.status.setTextColor(context.getResources().getColor(R.color.md_yellow_700));
            Glide.with(context).load(R.drawable.pending).into(holder.status_image);
        }else if (status.get(position).equalsIgnoreCase("Successful")){
            holder.status.setTextColor(context.getResources().getColor(R.color.md_green_700));
            Glide.with(context).load(R.drawable.success_green).into(holder.status_image);

        }else {
            holder.status.setTextColor(context.getResources().getColor(R.color.md_red_700));
            Glide.with(context).load(R.drawable.close_icon).into(holder.status_image);
        }


    }

    @Override
    // total number of rows
    public int getItemCount() {
        // Count taken from the amount list.
        return amount.size();
    }


    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Java runs these initializers after super(itemView) returns and before the constructor
         * body, so itemView is already set when each findViewById runs.
         */
        TextView date=itemView.findViewById(R.id.date);
        TextView amount=itemView.findViewById(R.id.amount);
        TextView status=itemView.findViewById(R.id.status);
        TextView paymentMethod=itemView.findViewById(R.id.payment_method);
        TextView ac_no=itemView.findViewById(R.id.ac_no);
        TextView holder_name=itemView.findViewById(R.id.holder_name);
        TextView bank_name=itemView.findViewById(R.id.bank_name);
        TextView ifsc=itemView.findViewById(R.id.ifsc);
        View pending=itemView.findViewById(R.id.pending);
        ImageView status_image=itemView.findViewById(R.id.status_image);
        View bank_view=itemView.findViewById(R.id.bank_view);
        LinearLayout bank_block=itemView.findViewById(R.id.bank_block);
        LinearLayout holder_block=itemView.findViewById(R.id.holder_block);
        TextView ac_title=itemView.findViewById(R.id.ac_title);
        TextView receipt=itemView.findViewById(R.id.receipt);
        LinearLayout remark_view=itemView.findViewById(R.id.remark_view);
        TextView remark=itemView.findViewById(R.id.remark);

        /**
         * Nothing is left to do here because the field initializers have already found every view.
         */
        public ViewHolder(View itemView) {
            super(itemView);

        }

    }



}
