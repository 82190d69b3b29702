/*
 * Renders manual payment options, one card per index of three parallel lists. A card can hold a
 * UPI id with a copy button, HTML bank instructions and a QR image. Each section is shown only
 * when its string is non-empty and hidden otherwise, so a recycled card never keeps a section from
 * an earlier row. The item count follows the text list.
 */
package com.evveza.androidmatkaa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class adapter_manual_payment extends RecyclerView.Adapter<adapter_manual_payment.ViewHolder> {
    Context context;
    ArrayList<String> qrcode = new ArrayList<>();
    ArrayList<String> upi = new ArrayList<>();
    ArrayList<String> text = new ArrayList<>();

    public adapter_manual_payment(Context context, ArrayList<String> qrcode, ArrayList<String> upi, ArrayList<String> text) {
        this.context = context;
        this.qrcode = qrcode;
        this.upi = upi;
        this.text = text;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.manual_payment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_manual_payment.ViewHolder holder,final int position) {
//        UPI ID view settings
        if(!upi.get(position).equals("")){
            holder.upi_id.setText(upi.get(position));
            holder.upi_view.setVisibility(View.VISIBLE);
            // The listener is set only when a UPI id exists; a hidden section keeps its old
            // listener, but a view that is GONE cannot be tapped.
            holder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the UPI id under the clip label "UPI ID" and confirms with a short
                    // toast.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("UPI ID", upi.get(position));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();

                }
            });
        }else{
            holder.upi_view.setVisibility(View.GONE);
        }


//        Bank text view settings
        if(!text.get(position).equals("")){
            // The bank text is treated as HTML; FROM_HTML_MODE_COMPACT separates block elements
            // with single line breaks instead of blank lines.
            holder.bank_text.setText(Html.fromHtml(text.get(position), Html.FROM_HTML_MODE_COMPACT));
            holder.bank_view.setVisibility(View.VISIBLE);
        }else{
            holder.bank_view.setVisibility(View.GONE);
        }


        if(!qrcode.get(position).equals("")){
            // Unlike the deposit receipt path, the QR string goes to Glide unchanged, so it must
            // already be a full address or another source Glide can load.
            Glide.with(context).load(qrcode.get(position)).into(holder.qr_image);
            holder.qr_view.setVisibility(View.VISIBLE);
        }else{
            holder.qr_view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Rows are counted from text, so qrcode and upi must be at least as long.
        return text.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView upi_id;
        LinearLayout upi_view;
        LinearLayout qr_view;
        LinearLayout bank_view;
        TextView copy;
        TextView bank_text;
        ImageView qr_image;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            upi_id=itemView.findViewById(R.id.upi_id);
            upi_view=itemView.findViewById(R.id.upi_view);
            qr_view=itemView.findViewById(R.id.qr_view);
            bank_view=itemView.findViewById(R.id.bank_view);
            copy=itemView.findViewById(R.id.copy);
            bank_text=itemView.findViewById(R.id.bank_text);
            qr_image=itemView.findViewById(R.id.qr_image);
        }
    }
}
