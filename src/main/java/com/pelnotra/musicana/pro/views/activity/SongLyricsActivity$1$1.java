package com.pelnotra.musicana.pro.views.activity;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Target for the placeholder image loaded after album art fails. It starts the lyrics lookup once
 * the placeholder is ready.
 */
class SongLyricsActivity$1$1 extends SimpleTarget<Bitmap> {
    private SongLyricsActivity$1 owner;

    SongLyricsActivity$1$1(SongLyricsActivity$1 owner) {
        this.owner = owner;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        this.owner.activity.lyricsBackground.setImageBitmap(resource);
        this.owner.activity.iniStepForLyrics();
    }
}
