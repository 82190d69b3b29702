/*
 * Binds a list of Conversation objects to conversation_row views, one row per list entry.
 * onBindViewHolder fills the four text views and shows the new-message mark from isNewMessage,
 * which is true when either the push flag or the server's unseen flag is set. A tap starts
 * ChatScreen with the row's chat id under the extra key "chat_id".
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The admin's conversations: name, mobile, last message and a mark for new messages. A row opens
 * that chat in ChatScreen.
 */
public class AdapterConversation extends RecyclerView.Adapter<AdapterConversation.ViewHolder> {
    Context context;
    /**
     * The list is kept by reference, so the owner can change it and then notify the adapter;
     * getItemCount reads its current size.
     */
    ArrayList<Conversation> conversations;

    public AdapterConversation(Context context, ArrayList<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.name.setText(conversation.getName());
        holder.mobile.setText(conversation.getMobile());
        holder.last_message.setText(conversation.getLastMessage());
        // GONE rather than INVISIBLE, so a row without the mark takes no space for it; the
        // visibility is set both ways on every bind because rows are recycled.
        holder.new_message.setVisibility(conversation.isNewMessage() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ChatScreen.class).putExtra("chat_id", conversation.getChatId())));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name = itemView.findViewById(R.id.name);
        TextView mobile = itemView.findViewById(R.id.mobile);
        TextView last_message = itemView.findViewById(R.id.last_message);
        TextView new_message = itemView.findViewById(R.id.new_message);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
