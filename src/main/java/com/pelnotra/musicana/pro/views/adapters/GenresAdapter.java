/*
 * Lists genre names in row_genre rows. When a row's genreLayout is tapped, the genre's model, its
 * layout position and that LinearLayout are passed to GenreItemClickListener. The adapter keeps
 * the caller's list rather than a copy, so changes to it appear once the adapter is notified.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.GenresModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenresHolder> {

    private Context gContext;
    private GenreItemClickListener listenerGenre;
    /**
     * The empty list is always replaced by the constructor argument, which may be null;
     * getItemCount then reports zero rows.
     */
    private ArrayList<GenresModel> Genrelist = new ArrayList<>();

    public GenresAdapter(Context context, ArrayList<GenresModel> genres, GenreItemClickListener itemClickListener){
        gContext=context;
        Genrelist = genres;
        listenerGenre = itemClickListener;

    }

    @Override
    public int getItemCount() {
        if(Genrelist==null){
            return 0;
        }else{
            return Genrelist.size();
        }
    }

    public interface GenreItemClickListener {
        /**
         * Receives the tapped genre's model, its layout position at tap time and the genreLayout
         * view that was tapped.
         */
        void onClickListener(GenresModel model, int position, LinearLayout linearLayout);
    }

    @NonNull
    @Override
    public GenresAdapter.GenresHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(gContext).inflate(R.layout.row_genre,parent,false);
        return new GenresHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenresHolder holder, int position) {
        GenresModel model = Genrelist.get(position);
        holder.genreText.setText(model.getGenreName());
        // This runs on each bind, so a recycled holder's click handler always refers to the genre
        // now shown in that row.
        holder.bindGenre(model,listenerGenre );

    }

    public class GenresHolder extends RecyclerView.ViewHolder {
        TextView genreText;
        LinearLayout genreLayout;
        public GenresHolder(View view) {
            super(view);
            genreText =view.findViewById(R.id.genreText);
            genreLayout =view.findViewById(R.id.genreLayout);
        }

        public void bindGenre(final GenresModel item, final GenreItemClickListener listener ){
            genreLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read when the tap happens, so it reflects the row's
                    // current place even if the list changed after binding.
                    listener.onClickListener(item, getLayoutPosition(), genreLayout );
                }
            });
        }
    }
}
