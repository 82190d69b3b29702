package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Users found by ChatStart's search. A row hands the user's mobile number to findChatId.
 */
public class AdapterStartConversation extends RecyclerView.Adapter<AdapterStartConversation.ViewHolder> {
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
        holder.new_message.setVisibility(View.GONE);
        // Search hits all carry chat id "0", so the mobile number identifies the user.
        holder.itemView.setOnClickListener(v -> findChatId.startingChat(conversation.getMobile()));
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
