/*
 * Callback asking the implementer to update its now-playing screen for a position.
 */
package com.pelnotra.musicana.pro.presenters;

public interface ScreenChangeInterface {
    void updateNowPlayingScreen(int position);
}
