package com.pelnotra.musicana.pro.views.activity;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.thisisdjmcee.player.pro.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Album-art listener. Both outcomes set a background and start iniStepForLyrics, so lyrics load
 * even without artwork.
 */
class SongLyricsActivity$1 implements RequestListener<Bitmap> {
    final SongLyricsActivity activity;

    SongLyricsActivity$1(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Loads a blurred placeholder. Its target calls iniStepForLyrics, so the lookup still runs
        // once.
        Glide.with(activity.getApplicationContext()).asBitmap().load(R.drawable.placeholder)
                .apply(RequestOptions
                        .bitmapTransform(new BlurTransformation(50))).into(new SongLyricsActivity$1$1(this));
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        activity.lyricsBackground.setImageBitmap(resource);
        activity.iniStepForLyrics();
        // True marks the result as handled here, so the submitted target is not notified.
        return true;
    }
}
