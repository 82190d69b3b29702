package com.evveza.androidmatkaa;

/**
 * Callback handed a chat id so the implementer can start that chat.
 */
public interface findChatId {

    void startingChat(String chatId);
}
