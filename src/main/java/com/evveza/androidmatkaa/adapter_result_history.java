/*
 * Shows one row per market with its open and close times, reading three parallel lists by
 * position. The row count comes from the market list, so opentime and closetime must hold at least
 * as many entries.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class adapter_result_history extends RecyclerView.Adapter<adapter_result_history.ViewHolder>{
    ArrayList<String> market=new ArrayList<>();
    private ArrayList<String> opentime=new ArrayList<>();
    private ArrayList<String> closetime=new ArrayList<>();
    Context context;
    // data is passed into the constructor
    public adapter_result_history(Context context,ArrayList<String> market,ArrayList<String> opentime,ArrayList<String> closetime) {
        this.context = context;
        // The caller's lists are kept as given, so later changes to them are read at the next
        // bind.
        this.market=market;
        this.opentime=opentime;
        this.closetime=closetime;
    }

    @Override
    public adapter_result_history.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_history, parent, false);
        return new adapter_result_history.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
    // All three lists are read at the same index, so a shorter opentime or closetime list throws
    // IndexOutOfBoundsException.
    holder.market.setText(market.get(position));
    holder.opentime.setText(opentime.get(position));
    holder.closetime.setText(closetime.get(position));
    }

    @Override
    // total number of rows
    public int getItemCount() {
        // Logs the list size at error level each time RecyclerView asks for the count.
        Log.e("msize",""+market.size());
        return market.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView closetime,opentime,market;

        /**
         * Views are looked up once per inflated row and reused on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            closetime = itemView.findViewById(R.id.closetime);
            opentime = itemView.findViewById(R.id.opentime);
            market = itemView.findViewById(R.id.market);

        }

    }
}
