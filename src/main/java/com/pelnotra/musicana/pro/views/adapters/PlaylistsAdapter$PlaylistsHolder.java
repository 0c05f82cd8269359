package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thisisdjmcee.player.pro.R;

/**
 * Holds the name text and the row layout that receives the click and long-click listeners on each
 * bind.
 */
public class PlaylistsAdapter$PlaylistsHolder extends RecyclerView.ViewHolder {

    TextView playlistText;
    LinearLayout playlistRow;
    private PlaylistsAdapter adapter;

    public PlaylistsAdapter$PlaylistsHolder(PlaylistsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        playlistText = itemView.findViewById(R.id.playlistText);

        playlistRow = itemView.findViewById(R.id.playlist_row);
    }
}
