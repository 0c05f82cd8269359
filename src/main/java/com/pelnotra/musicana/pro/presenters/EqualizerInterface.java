/*
 * Callbacks for the equalizer's on/off state, a preset choice and per-band level changes.
 */
package com.pelnotra.musicana.pro.presenters;

public interface EqualizerInterface {
    void updateEqualizerStatus(boolean isEnabled);

    void setPresets(int index);

    void updateBandLevels(int index, int level);
}
