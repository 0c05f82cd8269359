/*
 * Binds each AlbumsModel in the shared list to one row_album_tab cell, showing the album name, the
 * artist and the art that Glide loads from the album's art URI. Each bind also sets a tap handler
 * that reports that cell's album to the listener given at construction. A null list counts as
 * empty.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

/**
 * Album cells for the Albums tab. The list is held by reference, so sorting it in place and
 * notifying the adapter reorders the cells.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumHolder> {

    /**
     * Not copied, so it is the caller's list; any change to it shows only after the caller
     * notifies this adapter.
     */
    private ArrayList<AlbumsModel> albums;
    /**
     * Called on the main thread with the album of the tapped cell.
     */
    private AlbumClickListener listener;
    // Albums without art show the plain placeholder.
    private RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder);

    public AlbumsAdapter(ArrayList<AlbumsModel> albums, AlbumClickListener listener) {
        this.albums = albums;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        // Captured as final so the click handler reports the album bound here, even after this
        // holder is reused for another position.
        final AlbumsModel album = albums.get(position);
        holder.albumName.setText(album.getAlbumName());
        holder.artistName.setText(album.getArtistname());
        // Loads through the art view's context, so the load is tied to that screen's lifecycle.
        Glide.with(holder.albumArt.getContext()).load(album.getAlbumArt()).apply(requestOptions).into(holder.albumArt);
        // Set again on every bind because holders are recycled and the old handler would report
        // the old album.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlbumClick(album);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells instead of throwing.
        return albums == null ? 0 : albums.size();
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView albumName, artistName;

        /**
         * Looks the three views up once per holder rather than once per bind.
         */
        AlbumHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.albumTabArt);
            albumName = itemView.findViewById(R.id.albumTabName);
            artistName = itemView.findViewById(R.id.albumTabArtist);
        }
    }

    public interface AlbumClickListener {
        void onAlbumClick(AlbumsModel album);
    }
}
