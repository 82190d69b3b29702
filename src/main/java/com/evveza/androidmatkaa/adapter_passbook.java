/*
 * Shows a passbook of wallet entries, one row per index across several parallel lists.
 * onCreateViewHolder inflates a row, and the ViewHolder finds its views once. onBindViewHolder
 * then fills the texts from the same index in every list and colours the amount by the type
 * string. An entry whose PassbookExpModel reports expandable gets a detail panel that the arrow
 * icon or the top area opens and closes; other entries hide the icon. The row count comes from the
 * date list, so every other list, the model list included, must hold at least as many entries.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class adapter_passbook extends RecyclerView.Adapter<adapter_passbook.ViewHolder>{
    /**
     * The constructor replaces these empty defaults with the caller's own lists, so later changes
     * the caller makes to them are read the next time a row is bound.
     */
    ArrayList<String> date=new ArrayList<>();
    ArrayList<String> amount=new ArrayList<>();
    ArrayList<String> type=new ArrayList<>();
    ArrayList<String> remark=new ArrayList<>();
    ArrayList<String> before_deduction=new ArrayList<>();
    ArrayList<String> after_deduction=new ArrayList<>();
    /**
     * One model per row, read for the expandable flag and for the texts of the detail panel.
     */
    ArrayList<PassbookExpModel>passbookExpModelArrayList=new ArrayList<>();
    Context context;
    // data is passed into the constructor
    public adapter_passbook(Context context, ArrayList<String> date,ArrayList<String> amount,ArrayList<String> type,ArrayList<String> remark,ArrayList<String> before_deduction,ArrayList<String> after_deduction,ArrayList<PassbookExpModel>passbookExpModelArrayList) {
        this.context = context;
        this.date=date;
        this.amount=amount;
        this.type=type;
        this.remark=remark;
        this.before_deduction=before_deduction;
        this.after_deduction=after_deduction;
        this.passbookExpModelArrayList=passbookExpModelArrayList;
    }

    @Override
    public adapter_passbook.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.passbook, parent, false);
        return new adapter_passbook.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Every list is read at the same position, so a list shorter than the date list throws
        // IndexOutOfBoundsException when that row is bound.
        holder.date.setText(date.get(position));
        holder.amount.setText(amount.get(position));
        holder.remark.setText(remark.get(position));
        holder.before_deduction.setText(before_deduction.get(position));
        holder.after_deduction.setText(after_deduction.get(position));
        // The comparison is case-sensitive: only "credit" turns green, while "Credit", "debit" or
        // any other value turns red.
        if (type.get(position).equals("credit")){
            holder.amount.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        }else{
            holder.amount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));

        }
        // A recycled row may hold another row's opened panel: every row starts collapsed.
        holder.ex_view.setVisibility(View.GONE);
        // Reset the arrow to the down image so it matches the collapsed panel set just above.
        Glide.with(context).load(R.drawable.down).into(holder.exp_icon);
        // Detail texts are filled only for expandable rows; the panel's date comes from the shared
        // date list, not from the model.
        if (passbookExpModelArrayList.get(position).getExpandable()){
            holder.exp_icon.setVisibility(View.VISIBLE);
            holder.ex_type.setText(passbookExpModelArrayList.get(position).getType());
            holder.ex_game.setText(passbookExpModelArrayList.get(position).getGame());
            holder.ex_market.setText(passbookExpModelArrayList.get(position).getMarket());
            holder.ex_date.setText(date.get(position));
            holder.ex_played.setText(passbookExpModelArrayList.get(position).getPlayed_for());
            holder.ex_win.setText(passbookExpModelArrayList.get(position).getWin_ratio());
            holder.ex_bid.setText(passbookExpModelArrayList.get(position).getBid_amount());
            holder.ex_status.setText(passbookExpModelArrayList.get(position).getStatus());
            holder.ex_number.setText(passbookExpModelArrayList.get(position).getEx_number());
            // The listener reads the panel's current visibility instead of a stored flag, so each
            // tap flips it, whichever row the holder showed before.
            holder.exp_icon.setOnClickListener(v->{
                if (holder.ex_view.getVisibility() == View.GONE){
                    holder.ex_view.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.up).into(holder.exp_icon);
                    }else {
                    holder.ex_view.setVisibility(View.GONE);
                    Glide.with(context).load(R.drawable.down).into(holder.exp_icon);
                    }
            });
            // Tapping the summary area toggles the panel the same way as the icon, so either
            // target opens it.
            holder.topView.setOnClickListener(v->{
                if (holder.ex_view.getVisibility() == View.GONE){
                    holder.ex_view.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.up).into(holder.exp_icon);
                }else {
                    holder.ex_view.setVisibility(View.GONE);
                    Glide.with(context).load(R.drawable.down).into(holder.exp_icon);
                }
            });
        }else {
            // Clearing the top listener stops a holder reused from an expandable row from opening
            // a panel here; the icon's own listener stays attached, but the icon is GONE and
            // cannot be tapped.
            holder.exp_icon.setVisibility(View.GONE);
            holder.topView.setOnClickListener(null);
        }
    }

    @Override
    // total number of rows
    public int getItemCount() {
        return date.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView amount;
        TextView remark;
        TextView before_deduction;
        TextView after_deduction;

        /**
         * Views of the expandable detail part, hidden by default on each bind.
         */
        ImageView exp_icon;
        RelativeLayout topView;
        LinearLayout ex_view;
        TextView ex_type,ex_game,ex_market,ex_date,ex_played,ex_win,ex_bid,ex_status,ex_number;

        /**
         * All lookups happen once per inflated row and are reused on every later bind of this
         * holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            remark = itemView.findViewById(R.id.remark);
            before_deduction = itemView.findViewById(R.id.before_deduction);
            after_deduction = itemView.findViewById(R.id.after_deduction);
            exp_icon = itemView.findViewById(R.id.exp_icon);
            topView = itemView.findViewById(R.id.topView);
            ex_view = itemView.findViewById(R.id.ex_view);
            ex_type = itemView.findViewById(R.id.ex_type);
            ex_game = itemView.findViewById(R.id.ex_game);
            ex_market = itemView.findViewById(R.id.ex_market);
            ex_date = itemView.findViewById(R.id.ex_date);
            ex_played = itemView.findViewById(R.id.ex_played);
            ex_win = itemView.findViewById(R.id.ex_win);
            ex_bid = itemView.findViewById(R.id.ex_bid);
            ex_status = itemView.findViewById(R.id.ex_status);
            ex_number = itemView.findViewById(R.id.ex_number);

        }

    }



}
