/*
 * Binds Message objects to message_row views and picks, for each message, its side, bubble style
 * and content. The viewer's role is read once from the shared preferences; a message is the
 * viewer's own when its admin flag equals that role. With no attachment URL the text is shown; a
 * type starting with "image" shows a Glide-loaded picture; anything else shows a play label, an
 * optional thumbnail and a tap that opens PlayerActivity with the URL.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Chat bubbles: the reader's own messages on the right, the other side's on the left. An image
 * attachment shows the picture; a video or audio attachment opens PlayerActivity on tap.
 */
public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.ViewHolder> {
    Context context;
    ArrayList<Message> messages;
    // For the admin, the admin's messages are his own.
    boolean isAdmin;

    public AdapterMessage(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
        // Read once here, so a later change to is_admin applies only to adapters built afterwards;
        // a missing key reads as 0, not admin.
        isAdmin = context.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getInt("is_admin", 0) == 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = messages.get(position);
        // Example: an admin viewer and an admin message give mine true, so the bubble sits at the
        // end with the accent border; a user viewer with the same message gets false, the start
        // side and the gray bubble.
        boolean mine = message.isFromAdmin() == isAdmin;
        holder.parent.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(mine ? R.drawable.border_button_accent : R.drawable.button_gray_round);
        holder.time.setText(message.getFormattedTime());
        // These resets undo what a recycled holder showed for its previous message, such as hidden
        // text, a visible picture or a player click listener.
        holder.image.setVisibility(View.GONE);
        holder.message.setVisibility(View.VISIBLE);
        holder.bubble.setOnClickListener(null);

        String url = message.getAttachmentUrl();
        // A null type becomes empty so startsWith can run; with a URL present, an empty or unknown
        // type falls to the last branch and is labeled as video.
        String type = message.getAttachmentType() == null ? "" : message.getAttachmentType();
        if (TextUtils.isEmpty(url)) {
            holder.message.setText(message.getContent());
        } else if (type.startsWith("image")) {
            holder.message.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).into(holder.image);
        } else {
            // Video or audio: a play label (with the thumbnail when there is one) opens the player.
            String duration = TextUtils.isEmpty(message.getDuration()) ? "" : " " + message.getDuration();
            // Example: type "audio/mpeg" with duration "0:42" gives the play label with "Audio
            // 0:42"; an empty duration adds nothing, not even the space.
            holder.message.setText((type.startsWith("audio") ? "\u25B6 Audio" : "\u25B6 Video") + duration);
            if (!TextUtils.isEmpty(message.getThumbnail())) {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(context).load(message.getThumbnail()).into(holder.image);
            }
            holder.bubble.setOnClickListener(v -> context.startActivity(new Intent(context, PlayerActivity.class).putExtra("video_url", url)));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent = itemView.findViewById(R.id.message_parent);
        LinearLayout bubble = itemView.findViewById(R.id.bubble);
        ImageView image = itemView.findViewById(R.id.attachment_image);
        TextView message = itemView.findViewById(R.id.message);
        TextView time = itemView.findViewById(R.id.time);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
