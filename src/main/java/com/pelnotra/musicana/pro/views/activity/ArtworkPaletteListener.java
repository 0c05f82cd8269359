/*
 * Colours the artist screen's background from the artwork palette, preferring the dark vibrant
 * swatch and falling back to the dominant one. If neither exists, the background is left
 * unchanged.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;

class ArtworkPaletteListener implements Palette.PaletteAsyncListener {

    private ArtworkLoadListener artworkListener;

    ArtworkPaletteListener(ArtworkLoadListener artworkListener) {
        this.artworkListener = artworkListener;
    }

    @Override
    public void onGenerated(@NonNull Palette palette) {
        // Either swatch may be null when the palette cannot produce it, which is why both are
        // checked below.
        Palette.Swatch vibrant = palette.getDarkVibrantSwatch();
        Palette.Swatch dominant = palette.getDominantSwatch();

        if (vibrant != null) {
            artworkListener.activity.coordinatorLayout.setBackgroundColor(vibrant.getRgb());
        } else if (dominant != null) {
            artworkListener.activity.coordinatorLayout.setBackgroundColor(dominant.getRgb());
        }
    }
}
