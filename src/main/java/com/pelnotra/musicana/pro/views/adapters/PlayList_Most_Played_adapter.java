/*
 * Displays a list of songs in a RecyclerView using the row_song layout, with no click handling.
 * For each row it fills the name, artist and duration text from the SongInfoModel and has Glide
 * load the album artwork into the row's image view.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class PlayList_Most_Played_adapter  extends RecyclerView.Adapter<PlayList_Most_Played_adapter.Viewholder> {
    /**
     * Overwritten by the constructor argument; a null list is reported as zero rows.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Context context;
    public PlayList_Most_Played_adapter(ArrayList<SongInfoModel> SongList, Context context)
    {
        this.SongList = SongList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return SongList==null?0:SongList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {
        SongInfoModel songInfoModel = SongList.get(position);

        viewholder.songName.setText(songInfoModel.SongName);
        viewholder.artistName.setText(songInfoModel.ArtistName);
        viewholder.duration.setText(songInfoModel.duration+"");
        // This text replaces the raw duration set just before, so the row shows the form returned
        // by Utility.convertDuration.
        viewholder.duration.setText(Utility.convertDuration(songInfoModel.getDuration()));
        // Glide loads asynchronously and ties the request to the context's lifecycle; a new load
        // into the same ImageView cancels the earlier one, so a recycled row does not keep the
        // previous song's artwork.
        Glide.with(context).load(songInfoModel.getAlbumIDArtwork()).into(viewholder.iv_artwork);

    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies the RecyclerView's layout params to
        // the row without adding it to the parent here.
        View view  = LayoutInflater.from(context).inflate(R.layout.row_song,viewGroup,false);
        return new PlayList_Most_Played_adapter.Viewholder(view);
    }

    public class Viewholder extends RecyclerView.ViewHolder{
        TextView songName,artistName,duration;
        ImageView iv_artwork;
        public Viewholder(View view) {
            super(view);
            songName = view.findViewById(R.id.SongName);
            artistName = view.findViewById(R.id.ArtistName);
            duration = view.findViewById(R.id.duration);
            iv_artwork = view.findViewById(R.id.iv_artwork);


        }
    }
}
