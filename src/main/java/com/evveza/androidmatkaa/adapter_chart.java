/*
 * Lists chart names, each with a jodi link and a panel link that open the charts activity. The
 * activity gets an href extra built as constant.project_root + "/results/jodi/" or
 * "/results/panel/" followed by the form-encoded name.
 */
package com.evveza.androidmatkaa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;

class adapter_chart extends RecyclerView.Adapter<adapter_chart.ViewHolder> {
    ArrayList<String> name = new ArrayList<>();
    Context context;

    public adapter_chart(Context context, ArrayList<String> name) {
        this.name = name;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_chart.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.name.setText(name.get(position));
        // The listener reads the name at the position captured when this row was bound.
        holder.jodi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("href", constant.project_root + "/results/jodi/" + URLEncoder.encode(name.get(position)));
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                // activity. URLEncoder turns spaces into plus signs, so "Main Day" gives
                // project_root + "/results/jodi/Main+Day".
                context.startActivity(new Intent(context, charts.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("href", constant.project_root + "/results/jodi/" + URLEncoder.encode(name.get(position))));
            }
        });

        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("href", constant.project_root + "/results/panel/" + URLEncoder.encode(name.get(position)));
                // Builds the same kind of address as the jodi link, using the panel path.
                context.startActivity(new Intent(context, charts.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("href", constant.project_root + "/results/panel/" + URLEncoder.encode(name.get(position))));
            }
        });
    }

    @Override
    public int getItemCount() {
        return name.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView jodi;
        TextView panel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            jodi = itemView.findViewById(R.id.jodi);
            panel = itemView.findViewById(R.id.panel);
        }
    }
}
