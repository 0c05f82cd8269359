/*
 * Shows a read-only list of songs in the shared row_song layout, filling each row with the song
 * name, artist, formatted duration and artwork loaded with Glide. No click, swipe or drag handling
 * is attached, so each holder only looks up the four views it fills. A null list counts as zero
 * items, so the view stays empty instead of throwing.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.Utility;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class Playlist_Recently_Added_Adapter extends RecyclerView.Adapter<Playlist_Recently_Added_Adapter.ViewHolder> {
    private Context context;
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();


    public Playlist_Recently_Added_Adapter(ArrayList<SongInfoModel> SongList, Context context) {
        // Keeps the caller's list itself; it may be null, which getItemCount handles.
        this.SongList=SongList;

        this.context = context;
    }

    @Override
    public int getItemCount() {

        // A null list reports zero rows, so onBindViewHolder is never called and never reads from
        // it.
        if(SongList == null){
            return 0;
        }
        else{
            return SongList.size();
        }
    }

    @Override
    public void onBindViewHolder(Playlist_Recently_Added_Adapter.ViewHolder holder, int position) {

        SongInfoModel model = SongList.get(position);
        holder.songName.setText(model.SongName);
        holder.artistName.setText(model.ArtistName);
        holder.duration.setText(String.valueOf(model.duration));

        // Overwrites the raw value set on the line above with the text from
        // Utility.convertDuration.
        holder.duration.setText(Utility.convertDuration(model.getDuration()));

        // No placeholder is set, so a recycled row keeps its old image until Glide replaces it.
        Glide.with(context).load(model.getAlbumIDArtwork()).into(holder.iv_artwork);
    }

    @Override
    public Playlist_Recently_Added_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView songName, artistName, duration;
        ImageView iv_artwork;

        public ViewHolder(View v) {
            super(v);

            songName = v.findViewById(R.id.SongName);
            artistName = v.findViewById(R.id.ArtistName);
            duration = v.findViewById(R.id.duration);
            iv_artwork = v.findViewById(R.id.iv_artwork);
        }
    }
}
