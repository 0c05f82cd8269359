/*
 * Shows one artist's albums as rows from row_artistsong, each with album art loaded by Glide, an
 * album name and an artist name. Position 0 is always drawn as a fixed "All Songs" row with the
 * placeholder image, whatever its model holds; every other position shows its model's fields.
 * Tapping a row sends the model, its current layout position and the row's ImageView to
 * itemClickListener. The adapter keeps the caller's list itself, so the caller must notify the
 * adapter after changing that list.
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
import com.pelnotra.musicana.pro.models.ArtistSongModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class ArtistSongAdapter  extends RecyclerView.Adapter<ArtistSongAdapter.ViewHolder>{
    private Context context;
    /**
     * The empty list is always replaced by the constructor argument; getItemCount calls size()
     * without a null check, so the list passed in must not be null.
     */
    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();
    private itemClickListener itemClickListener;

    public ArtistSongAdapter(ArrayList<ArtistSongModel> list, Context context, itemClickListener listener){
        this.ArtistSongList = list;
        this.context = context;
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.ArtistSongList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The model at index 0 is still fetched and bound, so the list must hold an entry there
        // for the "All Songs" row, and tapping that row delivers that entry.
        ArtistSongModel albumModel = this.ArtistSongList.get(position);
        // The first row stands for all songs of the artist
        if (position==0){
            holder.albumName.setText("All Songs");
            holder.artistName.setText("");
            // A plain resource load with no RequestOptions, because the placeholder is the image
            // itself.
            Glide.with(context).load(R.drawable.placeholder).into(holder.albumArt);
        }else {

            holder.artistName.setText(albumModel.getArtistName());
            Glide.with(context).load(albumModel.getAlbumArt())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(holder.albumArt);
            holder.albumName.setText(albumModel.getAlbumName());
        }
        // This runs on every bind because holders are recycled, and it replaces whatever listener
        // the row's view carried for its previous item.
        holder.bind(albumModel,itemClickListener );
    }

    @Override
    public ArtistSongAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_artistsong, viewGroup, false);

        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView albumArt;
        TextView albumName, artistName;

        public ViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.iv_albumArt);
            albumName = itemView.findViewById(R.id.tv_albumName);
            artistName = itemView.findViewById(R.id.tv_artistName);
        }

        public void bind(ArtistSongModel  item, ArtistSongAdapter.itemClickListener  listener){
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // matches the row's place in the current layout.
                    listener.onClick(item, getLayoutPosition(),albumArt);
                }
            });
        }
    }

    public interface itemClickListener {
        void onClick(ArtistSongModel item, int position, ImageView albumArt);
    }

}
