package com.evveza.androidmatkaa;

/**
 * Implemented by the betting screens; adapters call it when a row is removed or an amount changes.
 */
public interface GameRemovable {
    void removeGame(int position);
}
