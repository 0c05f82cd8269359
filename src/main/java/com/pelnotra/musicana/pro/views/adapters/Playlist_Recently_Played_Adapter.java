/*
 * Shows a list of SongInfoModel entries as row_song rows in a RecyclerView, with song name,
 * artist, formatted duration and album artwork. onCreateViewHolder inflates a row and the
 * ViewHolder looks up its four views once, so onBindViewHolder only fills them for the given
 * position. The adapter keeps the list reference it was given, and a null list is shown as zero
 * rows.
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

public class Playlist_Recently_Played_Adapter extends RecyclerView.Adapter<Playlist_Recently_Played_Adapter.ViewHolder> {
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Context context;

    public Playlist_Recently_Played_Adapter(ArrayList<SongInfoModel> SongList, Context context) {
        this.SongList = SongList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows and onBindViewHolder is
        // never called.
        return (SongList == null) ? 0 : SongList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SongInfoModel singleSong = SongList.get(position);
        holder.songName.setText(singleSong.SongName);
        holder.artistName.setText(singleSong.ArtistName);
        holder.durationText.setText(String.valueOf(singleSong.duration));
        // The text shown is this formatted value, because it replaces the raw number set on the
        // line above.
        holder.durationText.setText(Utility.convertDuration(singleSong.getDuration()));
        // Glide loads the artwork asynchronously into the recycled image view, and the request is
        // tied to the adapter's context.
        Glide.with(context).load(singleSong.getAlbumIDArtwork()).into(holder.iv_artwork);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        return new ViewHolder(this, v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView songName;
        TextView artistName;
        TextView durationText;
        ImageView iv_artwork;
        private Playlist_Recently_Played_Adapter adapter;

        public ViewHolder(Playlist_Recently_Played_Adapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            // Views are found once per holder, so rebinding a recycled row does no lookups.
            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            durationText = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);
        }
    }
}
