package com.evveza.androidmatkaa;

/**
 * One row of the admin's conversation list (ChatList) or of the user search (ChatStart).
 */
public class Conversation {
    private String name;
    private boolean isNewMessage;
    private String mobile;
    private String chatId;
    private String lastMessage;
    // True when the server says the last message is not seen yet.
    private boolean unseen;

    public Conversation(String name, boolean isNewMessage, String mobile, String chatId, String lastMessage, boolean unseen) {
        this.name = name;
        this.isNewMessage = isNewMessage;
        this.mobile = mobile;
        this.chatId = chatId;
        this.lastMessage = lastMessage;
        this.unseen = unseen;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getChatId() {
        return chatId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    // A row is marked new when a push brought a message or the server reports it unseen.
    public boolean isNewMessage() {
        return isNewMessage || unseen;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
