package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thisisdjmcee.player.pro.R;

/**
 * Looks up the four row views once per inflated row_song layout, so binding needs no further
 * findViewById calls.
 */
public class Playlist_Recently_Played_Adapter$ViewHolder extends RecyclerView.ViewHolder {

    TextView songName;
    TextView artistName;
    TextView durationText;
    ImageView iv_artwork;
    private Playlist_Recently_Played_Adapter adapter;

    public Playlist_Recently_Played_Adapter$ViewHolder(Playlist_Recently_Played_Adapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        songName = itemView.findViewById(R.id.SongName);
        artistName = itemView.findViewById(R.id.ArtistName);
        durationText = itemView.findViewById(R.id.duration);
        iv_artwork = itemView.findViewById(R.id.iv_artwork);
    }
}
