/*
 * Shows one editable bet row per number and keeps the amounts typed into them in a map keyed by
 * the number text, a map the caller also holds. Binding gives a missing number the value "0",
 * shows any non-zero stored amount, and attaches a watcher. The watcher writes each edit back to
 * the map, capped at 10000, and then passes the row's adapter position to the GameRemovable
 * callback. Rows are marked non-recyclable, so each holder and its watcher stay with one number.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

class adapterbetting_header extends RecyclerView.Adapter<adapterbetting_header.ViewHolder>{
    ArrayList<String> number=new ArrayList<>();
    /**
     * Gets one entry per bind, the stored amount or "0", so its order follows the order rows were
     * bound in; getNumber returns it.
     */
    private ArrayList<String> list=new ArrayList<>();
    /**
     * Holds the caller's own map, so every write below is visible to the caller and to getHashmap.
     */
    HashMap<String, String> bets = new HashMap<String, String>();
    Context context;
    GameRemovable gameRemovable;
    // data is passed into the constructor
    public adapterbetting_header(Context context, ArrayList<String> number, HashMap<String,String> bets,GameRemovable gameRemovable) {
        this.context = context;
        this.number=number;
        this.bets=bets;
        this.gameRemovable=gameRemovable;
    }

    @Override
    public adapterbetting_header.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.betlayout, parent, false);
        return new adapterbetting_header.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
    holder.number.setText(number.get(position));
        if (bets.containsKey(number.get(position))){
            list.add(bets.get(number.get(position)));
            // A stored "0" leaves the field blank instead of showing 0.
            if (!bets.get(number.get(position)).equals("0")){
                holder.amount.setText(bets.get(number.get(position)));
            }
        }else{
            list.add("0");
            // Puts an entry for every bound number into the map, so the caller finds a value for
            // every number shown so far.
            bets.put(number.get(position),"0");
        }
        holder.amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // amounts above 10000 are capped
                if (!s.toString().isEmpty() && s!=null){
                    // Example: typing "12000" sets the field to "10000" and stores it. That
                    // setText fires this method again with "10000", which is not above the limit,
                    // so "10000" is stored a second time.
                    if (Integer.parseInt(s.toString())>10000){
                        holder.amount.setText("10000");
                        // The key is the number text shown in this row, not the position.
                        bets.put(holder.number.getText().toString(),"10000");
                    }else {
                        bets.put(holder.number.getText().toString(),s.toString());
                    }

                }else {
                    bets.put(holder.number.getText().toString(),"0");

                }
                // Runs after every change, including the repeat call caused by capping.
                gameRemovable.removeGame(holder.getAdapterPosition());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the holder from being reused for another number, which would otherwise carry this
        // watcher along and write the wrong key.
        holder.setIsRecyclable(false);
    }
    /**
     * Returns the bind-order amounts list, not the number list passed to the constructor.
     */
    public ArrayList<String> getNumber() {
        return list;
    }
    public HashMap<String, String> getHashmap() {
        return bets;
    }
    @Override
    // total number of rows
    public int getItemCount() {
        return number.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView number;
        EditText amount;

        public ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            amount = itemView.findViewById(R.id.amount);

        }

    }
}
