/*
 * Binds a user playlist's songs into swipeable, expandable RecyclerView rows that the user can
 * reorder by dragging. Each row loads artwork with Picasso and has a drag handle whose touch-down
 * starts a drag through the OnStartDragListener. Each row also has an action panel whose open or
 * closed state is kept per adapter position in a SparseBooleanArray, so a rebound row shows the
 * same state. A move reorders the shared song list with adjacent swaps and then hands the new
 * order to PlayListUser.trackMoved. Action clicks go to the SongClickListener, and delete actions
 * go to the swipeToDelete callbacks, each with the holder's position at click time.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.CardViewAnimation;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.squareup.picasso.Picasso;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistUserAdapter extends RecyclerView.Adapter<PlaylistUserAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list itself, so the moves and
     * removals below also change the caller's list.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    SongClickListener listener;
    swipeToDelete deleteListener;
    final OnStartDragListener mDragStartListener;


    public PlaylistUserAdapter(Context context, ArrayList<SongInfoModel> SongList, OnStartDragListener dragStartListener, SongClickListener listener, PlaylistUserAdapter.swipeToDelete deleteListener) {
        this.context = context;
        this.SongList = SongList;
        this.listener = listener;
        this.mDragStartListener = dragStartListener;
        this.deleteListener = deleteListener;
    }

    /**
     * Maps adapter position to whether that row's panel is open; get returns false for positions
     * never stored, so rows start collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();


    /**
     * Toggles by the panel's current visibility rather than by expandState, then records the new
     * state so a later bind of that position matches. An open panel gets card elevation 10 and
     * 50px top padding; a closed one goes back to elevation 0.
     */
    final void onClickButton(final RelativeLayout expandableLayout, final int pos, CardView card_view) {
        // Collapse the layout if it is shown, otherwise expand it
        if (expandableLayout.getVisibility() == View.VISIBLE) {
            card_view.setCardElevation(0);
            expandState.put(pos, false);
            CardViewAnimation mAnimator = new CardViewAnimation(context);
            mAnimator.collapse(expandableLayout);
        } else {
            card_view.setCardElevation(10);
            expandState.put(pos, true);
            CardViewAnimation mAnimator = new CardViewAnimation(context);
            mAnimator.expand(expandableLayout);
            expandableLayout.setPadding(0, 50, 0, 0);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item and notifies only that position, so the other rows shift without a full
        // rebind.
        SongList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The resolver is fetched here only to pass on to PlayListUser.trackMoved below.
        ContentResolver mContentResolver = context.getContentResolver();

        // Reorders only when both positions fall inside the list, which keeps Collections.swap
        // within bounds.
        if (fromPosition < SongList.size() && toPosition < SongList.size()) {
            // Moves the item one step at a time with adjacent swaps so the rows between shift by
            // one. For example, moving 1 to 3 swaps (1,2) then (2,3): the old item 1 lands at 3
            // and the old items 2 and 3 move up to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(SongList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(SongList, i, i - 1);
                }
            }
            // One notifyItemMoved call matches the net effect of all the swaps, so RecyclerView
            // animates a single row moving.
            notifyItemMoved(fromPosition, toPosition);
        }
        // Let the PlayListUser activity handle the moved track
        PlayListUser.trackMoved(fromPosition, toPosition, mContentResolver, SongList);

        return true;
    }

    @Override
    public void onDrop() {
    }

    @Override
    public int getItemCount() {
        return SongList.size();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final PlaylistUserAdapter.ViewHolder holder, int position) {

        final SongInfoModel model = SongList.get(position);
        // A position never toggled reads as false here, so its panel is hidden. The panel
        // visibility is set explicitly on every bind because recycled holders keep whatever
        // visibility they last had.
        boolean isExpanded = expandState.get(position);
        holder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        holder.songName.setText(model.SongName);
        holder.artistName.setText(model.ArtistName);
        holder.duration.setText(String.valueOf(model.duration));

        // Replaces the raw number set on the line above with the text Utility.convertDuration
        // produces.
        holder.duration.setText(Utility.convertDuration(model.getDuration()));

        // The placeholder drawable shows until the artwork loads, and it also clears any artwork a
        // recycled holder was still showing.
        Picasso.get().
                load(model.getAlbumIDArtwork()).
                placeholder(R.drawable.placeholder).
                into(holder.iv_artwork);

        // The drag icon goes into expandArrow, which serves as the row's drag handle.
        Picasso.get().
                load(R.mipmap.drag).
                into(holder.expandArrow);

        // bind attaches the tap and long-press handlers to topLayout.
        holder.bind(model, listener);

        holder.expandArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch-down starts a drag. Returning false leaves the event
                // unconsumed, so the view's other handling still runs.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                    mDragStartListener.onStartDrag(holder, model);
                return false;
            }
        });

        // Swipe to delete
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The bottom_wrapper view is pulled out from the left edge, and swiping is enabled in that
        // direction only.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewById(R.id.bottom_wrapper));
        holder.swipeLayout.setRightSwipeEnabled(false);
        holder.swipeLayout.setLeftSwipeEnabled(true);

        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callbacks and the panel toggles below get the holder's position at click
                // time, as a drag moves rows without binding them again.
                deleteListener.swipeTodelete(holder.topLayout, holder.getLayoutPosition(), holder.swipeLayout);
            }
        });

        holder.deleteSongPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the model captured at bind time together with the position read at click
                // time.
                deleteListener.deleteSong(model, holder.swipeLayout, holder.getLayoutPosition());
            }
        });

        holder.PlaySongLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.playNow(model, holder.getLayoutPosition());
                // After the action runs, onClickButton toggles the row's panel. The same pattern
                // repeats for each panel action below.
                onClickButton(holder.expandableLayout, holder.getLayoutPosition(), holder.card_view);
            }
        });

        holder.AddPlayListLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.addToPlaylist(model);
                onClickButton(holder.expandableLayout, holder.getLayoutPosition(), holder.card_view);
            }
        });

        holder.EditTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.editTags(model);
                onClickButton(holder.expandableLayout, holder.getLayoutPosition(), holder.card_view);
            }
        });

        holder.RingtoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.setRingtone(model);
                onClickButton(holder.expandableLayout, holder.getLayoutPosition(), holder.card_view);
            }
        });

        holder.ShareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.shareSong(model);
                onClickButton(holder.expandableLayout, holder.getLayoutPosition(), holder.card_view);
            }
        });

        holder.DeleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.deleteSong(model, holder.getLayoutPosition());
                // Drops the elevation before toggling. If the panel is still visible,
                // onClickButton takes its collapse path, which sets elevation 0 as well.
                holder.card_view.setCardElevation(0);
                onClickButton(holder.expandableLayout, holder.getLayoutPosition(), holder.card_view);
            }
        });
    }

    @Override
    public PlaylistUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the layout params resolve, but does not attach the view,
        // because RecyclerView attaches rows itself.
        View v = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Caches each row's views once per holder. It implements ItemTouchHelperViewHolder so a row
     * can show a tint while it is being dragged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView songName, artistName, duration;
        ImageView iv_artwork, expandArrow, deleteSongPlaylist;
        RelativeLayout expandableLayout;
        LinearLayout PlaySongLayout, AddPlayListLayout, EditTag, RingtoneLayout, ShareLayout, DeleteLayout, topLayout;
        CardView card_view;
        SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {

            super(itemView);
            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            card_view = itemView.findViewById(R.id.card_view);
            expandArrow = itemView.findViewById(R.id.expandArrow);
            PlaySongLayout = itemView.findViewById(R.id.PlaySongLayout);
            AddPlayListLayout = itemView.findViewById(R.id.AddPlayListLayout);
            EditTag = itemView.findViewById(R.id.EditTag);
            RingtoneLayout = itemView.findViewById(R.id.RingtoneLayout);
            ShareLayout = itemView.findViewById(R.id.ShareLayout);
            DeleteLayout = itemView.findViewById(R.id.DeleteLayout);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            deleteSongPlaylist = itemView.findViewById(R.id.deleteSongPlaylist);
            topLayout = itemView.findViewById(R.id.topLayout);

        }

        /**
         * A tap forwards the song, its current position and the tapped view to the listener. A
         * long-press toggles the action panel and returns true, which consumes the gesture.
         */
        public void bind(final SongInfoModel songInfoModel, final SongClickListener listener) {

            topLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(songInfoModel,getLayoutPosition(), topLayout);
                }
            });

            topLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickButton(expandableLayout, getLayoutPosition(), card_view);
                    return true;
                }
            });
        }
        @Override
        public void onItemSelected() {
            // Light gray marks the row while it is selected for a drag; onItemClear below removes
            // the tint.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A transparent background clears the drag tint.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // Callbacks for removing songs from the playlist
    public interface swipeToDelete {

        /**
         * Called on a tap of the swipe layout, with the row's top layout, its current position and
         * the swipe layout.
         */
        void swipeTodelete(LinearLayout layout, int pos, SwipeLayout swipeLayout);

        /**
         * Called from the delete button revealed by swiping, with the song, the swipe layout and
         * the current position.
         */
        void deleteSong(SongInfoModel model, SwipeLayout swipeLayout, int pos);
    }
}
