/*
 * Backs a RecyclerView that shows the play queue as reorderable, swipe-removable rows of
 * SongInfoModel entries. Each row is bound from the list, with artwork loaded by Glide and the
 * drag handle image by Picasso. Touching the handle asks OnStartDragListener to start a drag. The
 * ItemTouchHelperAdapter callbacks then reorder or remove entries in the list and report each
 * change to QueuePlaylist. The constructor keeps a reference to the caller's list, so the caller
 * sees every swap and removal made here.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;
import com.squareup.picasso.Picasso;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;

public class QueuePlaylistAdapter extends RecyclerView.Adapter<QueuePlaylistAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * The constructor replaces this empty list. getItemCount reports zero for a null list, but the
     * other methods index it directly.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Context context;
    private SongClickListener listener;
    OnStartDragListener onStartDragListener;
    private QueuePlaylist queuePlaylist;


    public QueuePlaylistAdapter(Context context, ArrayList<SongInfoModel> song_array, OnStartDragListener onStartDragListener,
                               SongClickListener listener, QueuePlaylist queuePlaylist){
        this.SongList = song_array;
        this.context=context;
        this.listener = listener;
        this.onStartDragListener=onStartDragListener;
        this.queuePlaylist = queuePlaylist;
    }
    @Override
    public int getItemCount() {
        return SongList == null ? 0 : SongList.size();

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull final QueuePlaylistAdapter.ViewHolder holder, int position) {


        final SongInfoModel model = SongList.get(position);
        holder.songName.setText(model.SongName);
        holder.artistName.setText(model.ArtistName);
        holder.duration.setText(String.valueOf(model.duration));

        // This formatted text overwrites the raw value set just above, so the row shows the
        // converted duration.
        holder.duration.setText(Utility.convertDuration(model.getDuration()));

        Glide.with(context)
                .asBitmap()
                .load(model.getAlbumIDArtwork())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder))
                .into(holder.iv_artwork);
        Picasso.get()
                .load(R.mipmap.drag)
                .into(holder.expandArrow);

        // Swiping and the expandable panel are turned off on every bind, so a reused holder never
        // shows either state left over from an earlier row.
        holder.swipeLayout.setSwipeEnabled(false);
        holder.expandableLayout.setVisibility(RelativeLayout.GONE);


        // Click listeners are rebound on every bind because holders are recycled and must point at
        // the current model.
        holder.bind(model,listener);

        // Start a drag whenever the handle view is touched
        holder.expandArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts the drag. Returning false leaves the touch event
                // free for other handlers.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN ) {
                    onStartDragListener.onStartDrag(holder,model);
                }
                return false;
            }
        });

    }

    @Override
    @NonNull
    public QueuePlaylistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_song,null,false);
        return new QueuePlaylistAdapter.ViewHolder(view);
    }

    @Override
    public void onDrop() {
        // On drop the whole reordered list is reported with -1 as the position, while a dismissal
        // passes the removed index instead.
        queuePlaylist.trackMoved(SongList,-1);
    }

    @Override
    public void onItemDismiss(int position) {
        // The entry is removed before notifying, so the adapter's count already matches when the
        // RecyclerView updates. The shortened list is then reported to the activity.
        SongList.remove(position);
        notifyItemRemoved(position);
        updateSongListAfterSwipe(SongList,position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Moves with either index past the end are ignored but still return true. Adjacent swaps
        // shift the item one step at a time: moving 1 to 3 swaps (1,2) then (2,3), so the old item
        // 1 lands at 3 and old items 2 and 3 move up to 1 and 2.
        if (fromPosition < SongList.size() && toPosition < SongList.size()) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(SongList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(SongList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            // The activity is told about each move as it happens, while onDrop reports the final
            // order.
            queuePlaylist.trackDragged(fromPosition, toPosition);
        }

        return true;
    }
    /**
     * Holds the row's views and implements the drag highlight callbacks used by the touch helper.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        TextView songName;
        TextView artistName;
        TextView duration;
        ImageView iv_artwork;
        SwipeLayout swipeLayout;
        RelativeLayout expandableLayout;
        ImageView expandArrow;
        LinearLayout topLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            expandableLayout=itemView.findViewById(R.id.expandableLayout);
            expandArrow=itemView.findViewById(R.id.expandArrow);
            topLayout=itemView.findViewById(R.id.topLayout);
        }

        public void bind(final SongInfoModel model, final SongClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the index stays current after
                    // rows have moved since binding.
                    listener.onClick(model,getLayoutPosition(),topLayout);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.OnLongClick(model,getLayoutPosition(),topLayout);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });

        }

        @Override
        public void onItemClear() {
            // A transparent background removes the drag highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemSelected() {
            // A black background marks the row while it is being dragged, and onItemClear resets
            // it.
            itemView.setBackgroundColor(Color.BLACK);
        }
    }
    /**
     * Passes the list after removal, along with the index the entry was removed from.
     */
    public void updateSongListAfterSwipe(ArrayList<SongInfoModel> modelList,int position){
        queuePlaylist.trackMoved(modelList,position);
    }
}
