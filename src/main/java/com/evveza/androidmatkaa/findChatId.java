package com.evveza.androidmatkaa;

/**
 * Callback handed a user's mobile number so the implementer can find or start the chat with that
 * user.
 */
public interface findChatId {

    void startingChat(String mobile);
}
