/*
 * Shows a list of playlist models in a RecyclerView, one row per model, and reports row taps to a
 * listener supplied by the caller. The view type passed to the constructor is returned for every
 * position, so onCreateViewHolder inflates one layout for all rows: playlist_dialog when it is 1,
 * the online layout otherwise. Each bind sets the row text from the model's playlist types and
 * attaches a click handler that passes the model and the row's layout position to the listener.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class ListPlayListAdapter  extends RecyclerView.Adapter{
    /**
     * The empty list is replaced by the constructor argument, which may be null; getItemCount then
     * reports zero rows.
     */
    private ArrayList<PlaylistsModel> playlists = new ArrayList<>();
    private Context context;
    private int viewType;
    private ItemClickListener listener;
    /**
     * The list reference is kept as given, so later changes the caller makes to that list are what
     * the adapter reads on the next bind.
     */
    public ListPlayListAdapter(ArrayList<PlaylistsModel> playlists, Context context, ItemClickListener itemClickListener, int viewType)
    {
        this.playlists = playlists;
        this.context = context;
        this.listener = itemClickListener;
        this.viewType= viewType;

    }
    public interface ItemClickListener {
        void onClickListener(PlaylistsModel model,int pos );
    }

    @Override
    public int getItemCount() {
        return playlists==null?0:playlists.size();
    }



    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so RecyclerView treats all rows as interchangeable
        // and recycles any holder into any row.
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlaylistsModel playlistsModel;
        if(holder instanceof ViewHolder) {

            // RecyclerView only binds positions below getItemCount, so the list is non-null and
            // the index is in range here.
            playlistsModel = playlists.get(position);
            ((ViewHolder)holder).playlistType.setText(playlistsModel.getPlaylistTypes());
            ((ViewHolder)holder).bind(playlistsModel,listener);

        }else
        {
            playlistsModel = playlists.get(position);
            ((ViewHolderOnline)holder).playlistType.setText(playlistsModel.getPlaylistTypes());
            ((ViewHolderOnline)holder).bind(playlistsModel,listener);
        }


    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.playlist_dialog, null);
            return new ViewHolder(view);
        }else
        {
            // the online layout is also bound through ViewHolder
            View view = LayoutInflater.from(context).inflate(R.layout.playlist_dialog_online, null);
            return new ViewHolder(view);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView playlistType;
        public ViewHolder(View view) {
            super(view);

            playlistType = view.findViewById(R.id.textView);
        }
        public void bind(PlaylistsModel playlistsModel,ItemClickListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, not when it is bound, so it
                    // reflects the row's current place; the model is the one captured at bind
                    // time. Rebinding a recycled view replaces this click listener.
                    listener.onClickListener(playlistsModel,getLayoutPosition() );
                }
            });


        }
    }
    public class ViewHolderOnline extends RecyclerView.ViewHolder{
        TextView playlistType;
        public ViewHolderOnline(View view) {
            super(view);

            playlistType = view.findViewById(R.id.textView);
        }
        public void bind(PlaylistsModel playlistsModel,ItemClickListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickListener(playlistsModel,getLayoutPosition() );
                }
            });


        }
    }
}
