/*
 * Shows search results with the same conversation_row layout and holder class as
 * AdapterConversation, but never shows the new-message mark. A tap opens nothing directly; it
 * passes the user's mobile number to findChatId.startingChat.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Users found by ChatStart's search. A row hands the user's mobile number to findChatId.
 */
public class AdapterStartConversation extends RecyclerView.Adapter<AdapterConversation.ViewHolder> {
    Context context;
    ArrayList<Conversation> conversations;
    findChatId findChatId;

    public AdapterStartConversation(Context context, ArrayList<Conversation> conversations, findChatId findChatId) {
        this.context = context;
        this.conversations = conversations;
        this.findChatId = findChatId;
    }

    @NonNull
    @Override
    public AdapterConversation.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row, parent, false);
        // Reusing AdapterConversation's static holder means both adapters need conversation_row to
        // have the name, mobile, last_message and new_message views.
        return new AdapterConversation.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterConversation.ViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.name.setText(conversation.getName());
        holder.mobile.setText(conversation.getMobile());
        holder.last_message.setText(conversation.getLastMessage());
        // Hidden on every bind, whatever the Conversation reports about new messages.
        holder.new_message.setVisibility(View.GONE);
        // Search hits all carry chat id "0", so the mobile number identifies the user.
        holder.itemView.setOnClickListener(v -> findChatId.startingChat(conversation.getMobile()));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }
}
