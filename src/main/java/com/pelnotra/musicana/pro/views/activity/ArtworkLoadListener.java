/*
 * Receives the result of the header artwork load. On failure it shows the placeholder and sets a
 * fixed dark background colour. On success it shows the bitmap and, if the adaptive setting is on,
 * starts palette extraction, whose listener reads this object's activity field to recolour the
 * background.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

class ArtworkLoadListener implements RequestListener<Bitmap> {

    /**
     * Package-visible and final so ArtworkPaletteListener can reach the coordinator layout through
     * it.
     */
    final ArtistSongAllSong activity;
    private ImageView parallaxImage;

    ArtworkLoadListener(ArtistSongAllSong activity, ImageView parallaxImage) {
        this.activity = activity;
        this.parallaxImage = parallaxImage;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(R.drawable.placeholder)
                .into(parallaxImage);

        activity.coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
        // Returning true marks the failure as handled by this listener.
        return true;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // The bitmap is set by hand because the request used submit() and has no view target.
        parallaxImage.setImageBitmap(resource);

        // Palette work runs only when the stored album/artist adaptive switch is on; otherwise the
        // background keeps its current colour.
        if (new StorageUtil(activity).getAlbumArtistAdaptiveSwitch()) {
            Palette.from(resource).generate(new ArtworkPaletteListener(this));
        }

        return true;
    }
}
