package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

/**
 * Lists playlists by name. Tapping a row opens that playlist, and long-pressing a user playlist
 * offers rename or delete.
 */
public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter$PlaylistsHolder> {
    Context pContext;
    ArrayList<PlaylistsModel> playlistsArray = new ArrayList<>();
    /**
     * The long-press menu sets both dialog fields, and its button listeners reach them through
     * this adapter to dismiss them.
     */
    AlertDialog deleteSong;
    AlertDialog alertDialogAndroid;

    public PlaylistsAdapter(Context context, ArrayList<PlaylistsModel> playlistsArray) {
        pContext = context;
        this.playlistsArray = playlistsArray;
    }

    @Override
    public int getItemCount() {
        return (playlistsArray == null) ? 0 : playlistsArray.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull PlaylistsAdapter$PlaylistsHolder holder, int position) {
        PlaylistsModel singlePlayList = playlistsArray.get(position);
        holder.playlistText.setText(singlePlayList.getPlaylistTypes());

        // The listeners are rebuilt on every bind, so they capture the model and position of the
        // row being bound now.
        holder.playlistRow.setOnClickListener(new PlaylistsAdapter$1(this, singlePlayList));
        holder.playlistRow.setOnLongClickListener(new PlaylistsAdapter$2(this, singlePlayList, position));
    }

    @NonNull
    @Override
    public PlaylistsAdapter$PlaylistsHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(pContext).inflate(R.layout.row_playlist, parent, false);
        return new PlaylistsAdapter$PlaylistsHolder(this, view);
    }
}
