/*
 * Shows artist names in row_artists rows and supports search through Android's Filter.
 * originalArtists holds the full set and displayedArtists holds what the rows read.
 * performFiltering runs on a worker thread and builds the matches from originalArtists;
 * publishResults then swaps displayedArtists on the UI thread and redraws every row. Taps on a
 * row's artistLayout reach RecyclerItemClickListener with the artist and its position in the shown
 * list.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ArtistsHolder> implements Filterable {

    private Context aContext;
    private RecyclerItemClickListener listener;
    /**
     * The full set that every search runs against; the filter only reads it.
     */
    ArrayList<ArtistsModel> originalArtists = new ArrayList<>();
    /**
     * What getItemCount and onBindViewHolder read. After a non-empty search this is a new list of
     * matches, separate from originalArtists.
     */
    ArrayList<ArtistsModel> displayedArtists = new ArrayList<>();

    /**
     * Both fields start as the same list object. Until a filter runs, changes the caller makes to
     * artists appear in the rows once the adapter is notified.
     */
    public ArtistsAdapter(Context context, ArrayList<ArtistsModel> artists, RecyclerItemClickListener itemClickListener){
        this.aContext = context;
        this.displayedArtists = artists;
        this.listener = itemClickListener;
        this.originalArtists = artists;
    }

    @Override
    public  Filter  getFilter(){
        return new Filter(){
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence){
                String str = charSequence.toString();
                // The shown list is left to publishResults, on the UI thread the rows are bound on.
                ArrayList<ArtistsModel> found;
                // An empty query restores the full set by reference, so the shown list again
                // tracks changes the caller makes to it.
                if(str.isEmpty()){
                    found = originalArtists;
                }else{
                    ArrayList<ArtistsModel> list = new ArrayList();
                    // The iterator is untyped, hence the cast on each element.
                    Iterator iter= originalArtists.iterator();
                    while(iter.hasNext()) {
                        ArtistsModel artistsModel =(ArtistsModel)iter.next();
                        // The match is a substring test of the lowercased name against the query
                        // as passed. For example, name "Adele" becomes "adele", so the query "del"
                        // matches and "Del" does not.
                        if(artistsModel.getArtistsName().toLowerCase().contains(str)){
                            list.add(artistsModel);
                        }
                    }
                    found = list ;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults){
                // The cast holds because performFiltering always stores an ArrayList<ArtistsModel>
                // in values.
                displayedArtists = (ArrayList<ArtistsModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called on it.
        if(displayedArtists == null){
            return 0;
        }else{
            return displayedArtists.size();
        }
    }

    @Override
    public void onBindViewHolder(ArtistsHolder holder, int position) {
        ArtistsModel artist = displayedArtists.get(position);
        holder.ArtistText.setText(artist.getArtistsName());
        holder.bind(artist,listener );
    }

    @Override
    public ArtistsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(aContext).inflate(R.layout.row_artists,parent,false);
        return new ArtistsHolder(view);
    }


    public class ArtistsHolder extends RecyclerView.ViewHolder{
        TextView  ArtistText;

        private LinearLayout artistLayout;
        public ArtistsHolder(View view) {
            super(view);
            ArtistText = view.findViewById(R.id.ArtistText);
            artistLayout = view.findViewById(R.id.artistLayout);

        }

        public void bind(final ArtistsModel item, final RecyclerItemClickListener listener){
            // Only the artistLayout view takes the tap, not the whole itemView.
            artistLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The position indexes the shown, possibly filtered, list and not
                    // originalArtists. Receivers that need the artist should use item rather than
                    // look the position up in the full set.
                    listener.onClickListener(item, getLayoutPosition());
                }
            });
        }
    }

    public interface RecyclerItemClickListener{
        void onClickListener(ArtistsModel item, int position);
    }

}
