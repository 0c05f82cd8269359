/*
 * Shows a genre's songs as rows in the same row_artistsong layout that ArtistSongAdapter uses,
 * filling in each song's album title, artist name and artwork. Unlike that adapter, every
 * position, including 0, is an ordinary song row. A tap sends the song, its layout position and
 * the row's ImageView and artist TextView to itemClickListener. The caller's list is kept as
 * given, so it must not be null and the caller must notify the adapter after changing it.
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
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class GenresSongAdapter extends RecyclerView.Adapter<GenresSongAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds SongInfoModel songs despite its name, and is always replaced by the constructor list;
     * getItemCount calls size() without a null check.
     */
    private ArrayList<SongInfoModel> AlbumList = new ArrayList<>();
    private itemClickListener listener;

     public GenresSongAdapter (Context context, ArrayList<SongInfoModel> list, itemClickListener listener){
         this.mContext = context;
         this.AlbumList = list;
         this.listener = listener;
     }

    @Override
    public int getItemCount() {
        return this.AlbumList.size();
    }

    @Override
    public void onBindViewHolder(GenresSongAdapter.ViewHolder holder, int position) {

        SongInfoModel albumModel = this.AlbumList.get(position);
        holder.albumName.setText(albumModel.getAlbum());
        holder.artistName.setText(albumModel.getArtistName());
        // asBitmap makes Glide decode the artwork as a Bitmap. The placeholder shows while the
        // image loads.
        Glide.with(this.mContext).asBitmap().load(albumModel.getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(holder.albumArt);
        holder.bind(albumModel,listener);
    }

    @Override
    public GenresSongAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_artistsong, viewGroup, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView albumName;
        ImageView albumArt;
        TextView artistName;

        public ViewHolder(View itemView) {
            super(itemView);
            albumName = itemView.findViewById(R.id.tv_albumName);
            albumArt = itemView.findViewById(R.id.iv_albumArt);
            artistName  = itemView.findViewById(R.id.tv_artistName);
        }
        public void bind(final SongInfoModel item, final itemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Passing the artwork and artist views lets the receiver work with the exact
                    // views of the tapped row; the position is read at tap time, not at bind time.
                    listener.onClick(item, getLayoutPosition(), albumArt, artistName);
                }
            });
        }
    }

     public interface itemClickListener {
        void onClick(SongInfoModel item, int position, ImageView albumArt, TextView artistName);
    }
}
