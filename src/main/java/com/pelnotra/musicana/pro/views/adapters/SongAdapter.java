/*
 * Backs a RecyclerView list of songs in which each row shows the name, artist, formatted duration
 * and album art, and has an expandable action panel whose open rows are tracked by position in
 * expandState. The shown list, SongList, starts as the same object as fullSongList. getFilter
 * matches song names against a query and swaps SongList for the result on the UI thread.
 * onCreateViewHolder always builds a SongHolder, and onBindViewHolder fills it and wires row
 * clicks and panel actions to the SongClickListener. Most panel actions then toggle the panel
 * through onClickButton.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.CardViewAnimation;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.Utility;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> implements Filterable {

    public ArrayList<SongInfoModel> SongList = new ArrayList<>();
    SongClickListener listener;
    // Full, unfiltered list; SongList holds the currently shown (possibly filtered) items.
    ArrayList<SongInfoModel> fullSongList;
    private Context context;
    /**
     * Maps an adapter position to whether that row's panel is open; a position with no entry reads
     * as false, so rows start collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Built once and reused for every artwork load, so each row shows the same placeholder
     * drawable while Glide loads.
     */
    private RequestOptions requestOptions;
    /**
     * Set to true by any published filter result, including the empty query that restores the full
     * list, and never reset to false in this class.
     */
    public boolean isSearch = false;


    public SongAdapter(Context con, ArrayList<SongInfoModel> songs, SongClickListener songClickListener) {
        context = con;
        this.SongList = songs;
        listener = songClickListener;
        // At this point the full list and the shown list are the same list object, the one passed
        // in as songs.
        fullSongList = SongList;
        this.requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_200x200);
    }

    /**
     * Chooses the direction from the panel's current visibility, not from expandState, then
     * records the new state under the given position. Expanding also raises the card to elevation
     * 10, turns the arrow from 0 to 180 degrees and adds 50 pixels of top padding. Collapsing
     * reverses the turn and flattens the card to 0.
     */
    final void onClickButton(final RelativeLayout expandableLayout, final int position, final CardView cardView, final ImageView imageView) {

        if (expandableLayout.getVisibility() == View.VISIBLE) {
            CardViewAnimation animation = new CardViewAnimation(context);
            animation.collapse(expandableLayout);
            animation.createRotateAnimator(imageView, 180f, 0f).start();
            cardView.setCardElevation(0f);
            expandState.put(position, false);
        } else {
            CardViewAnimation animation = new CardViewAnimation(context);
            animation.expand(expandableLayout);
            animation.createRotateAnimator(imageView, 0f, 180f).start();
            cardView.setCardElevation(10f);
            expandState.put(position, true);
            expandableLayout.setPadding(0,50,0,0);

        }
    }


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Only publishResults, on the UI thread, writes SongList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased here only for comparison; the stored names stay
                // unchanged.
                String charString = charSequence.toString();
                ArrayList<SongInfoModel> found;
                if (charString.isEmpty()) {
                    // An empty query returns fullSongList itself, so after publishing, SongList is
                    // once again the same object as the full list.
                    found = fullSongList;
                } else {
                    ArrayList<SongInfoModel> filteredList = new ArrayList<>();
                    for (SongInfoModel songInfo : fullSongList) {
                        // Null entries and songs without a name are skipped, so they can never
                        // appear in a non-empty search result.
                        if (songInfo != null) {
                            if (songInfo.getSongName() != null) {
                                // case-insensitive match on the song name
                                if (songInfo.getSongName().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(songInfo);
                                }
                            }
                        }
                    }
                    // For example, the query "LOVE" keeps "Lovely Day" and "Glove", because
                    // matching is by substring anywhere in the name.
                    found = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Unchecked cast: it works because performFiltering always stores an ArrayList of
                // SongInfoModel in values.
                SongList = (ArrayList<SongInfoModel>) filterResults.values;
                // The rows are new, so no row stays expanded by its old position.
                expandState.clear();
                notifyDataSetChanged();
                isSearch = true;
            }
        };
    }

    @Override
    public int getItemCount() {
        // Reports zero instead of throwing when a null list was passed to the constructor or
        // published.
        return SongList == null ? 0 : SongList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SongHolder songHolder = (SongHolder) holder;
        final SongInfoModel model = SongList.get(position);
        // The expanded state is read by position, so after a row is deleted, the position may refer
        // to a different song than when the row was toggled.
        boolean isExpanded = expandState.get(position);
        try {
            songHolder.songName.setText(model.getSongName());
            songHolder.artistName.setText(model.getArtistName());

            // The second setText replaces this one, so the row keeps the text from
            // Utility.convertDuration.
            songHolder.duration.setText(String.valueOf(model.getDuration()));
            songHolder.duration.setText(Utility.convertDuration(model.getDuration()));
        } catch (Exception ex) {
        }
        // Artwork is requested only when the model has an artwork reference; otherwise no Glide
        // load is started for this row.
        if (model != null && model.getAlbumIDArtwork() != null)
            Glide.with(context).load(model.getAlbumIDArtwork()).apply(requestOptions).into(songHolder.iv_artwork);

        songHolder.bind(model, listener);
        songHolder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // Unselected rows are transparent, so they show no tint.
        songHolder.topLayout.setBackgroundColor(model.isSelected() ? context.getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        // Swiping is turned off on every bind, so recycled rows never keep a swipe-enabled state.
        songHolder.swipeLayout.setSwipeEnabled(false);
        // Each bind replaces the listeners, and each new listener captures this bind's model and
        // position, so a recycled holder never acts on its previous song.
        songHolder.expandArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
        // Every panel action below calls the listener first and then toggles the panel, which
        // closes it when it is open.
        songHolder.PlaySongLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener gets the live layout position, while the toggle uses the position
                // argument, which was captured at bind time.
                listener.playNow(model, songHolder.getLayoutPosition());
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
        songHolder.AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.addToPlaylist(model);
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
        songHolder.EditTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.editTags(model);
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
        songHolder.RingtoneLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.setRingtone(model);
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
        songHolder.ShareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.shareSong(model);
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
        // Deletion passes the live layout position, while the toggle below still keys expandState
        // by the bind-time position.
        songHolder.DeleteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.deleteSong(model, songHolder.getLayoutPosition());
                songHolder.card_view.setCardElevation(0f);
                onClickButton(songHolder.expandableLayout, position,songHolder.card_view,songHolder.expandArrow);
            }
        });
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row its parent's layout
        // params, and the RecyclerView attaches it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        // Every row is a SongHolder, which is what makes the cast in onBindViewHolder hold.
        return new SongHolder(itemView);
    }

    /**
     * The base type that the adapter is declared over. It adds nothing to RecyclerView.ViewHolder,
     * and SongHolder carries all the row views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Looks up each row view once when the holder is created, so binding only reads these fields
     * instead of searching the view tree again.
     */
    public class SongHolder extends ViewHolder {

        TextView songName, artistName, duration;
        ImageView iv_artwork;
        RelativeLayout expandableLayout;
        CardView card_view;
        ImageView expandArrow;
        LinearLayout PlaySongLayout;
        LinearLayout AddPlayListLayout;
        LinearLayout EditTag;
        LinearLayout RingtoneLayout;
        LinearLayout ShareLayout;
        LinearLayout DeleteLayout;
        SwipeLayout swipeLayout;
        LinearLayout topLayout;


        /**
         * Each lookup is cast to the type the bind code expects, so the row_song layout must
         * define every listed id with a matching view type.
         */
        public SongHolder(View itemView) {
            super(itemView);
            songName = (TextView) itemView.findViewById(R.id.SongName);
            artistName = (TextView) itemView.findViewById(R.id.ArtistName);
            duration = (TextView) itemView.findViewById(R.id.duration);
            iv_artwork = (ImageView) itemView.findViewById(R.id.iv_artwork);
            expandableLayout = (RelativeLayout) itemView.findViewById(R.id.expandableLayout);
            card_view = (CardView) itemView.findViewById(R.id.card_view);


            expandArrow = (ImageView) itemView.findViewById(R.id.expandArrow);

            PlaySongLayout = (LinearLayout) itemView.findViewById(R.id.PlaySongLayout);
            AddPlayListLayout = (LinearLayout) itemView.findViewById(R.id.AddPlayListLayout);
            EditTag = (LinearLayout) itemView.findViewById(R.id.EditTag);
            RingtoneLayout = (LinearLayout) itemView.findViewById(R.id.RingtoneLayout);
            ShareLayout = (LinearLayout) itemView.findViewById(R.id.ShareLayout);
            DeleteLayout = (LinearLayout) itemView.findViewById(R.id.DeleteLayout);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
        }

        /**
         * The adapter calls this on each bind so that a row tap and a row long press report this
         * model and the position at the time of the tap, along with topLayout.
         */
        public void bind(final SongInfoModel model, final SongClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(model,getLayoutPosition(), topLayout);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.OnLongClick(model,getLayoutPosition(), topLayout);

                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });

        }
    }

}
