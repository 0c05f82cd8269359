/*
 * Shows the current play queue stored by StorageUtil. It loads the queue off the main thread, then
 * builds the adapter and a drag helper and scrolls to the stored current index. trackDragged and
 * trackMoved keep the stored queue and its current index in step with drag and swipe edits, so the
 * index stays on the playing track. The save button offers the whole queue as a new playlist
 * through createPlaylistDialog. A tap plays from the tapped position over the queue freshly read
 * from storage. The other song menu callbacks do nothing here.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.pro.EditItemTouchHelperCallbackQueue;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.QueuePlaylistAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class QueuePlaylist extends BaseActivity implements OnStartDragListener, SongClickListener {
    private ImageView backOrClose;
    FastScrollRecyclerView recyclerView_queue;
    public QueuePlaylistAdapter adapter;
    StorageUtil storageUtil;
    ItemTouchHelper mItemTouchHelper;
    /**
     * Replaced by the background load; until it finishes this is the empty list, and adapter and
     * mItemTouchHelper are still null.
     */
    public ArrayList<SongInfoModel> queueSongList = new ArrayList<>();
    SongMenuOptions songMenuOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queueplaylist);
        backOrClose = findViewById(R.id.backOrClose);
        recyclerView_queue = findViewById(R.id.recyclerView_queue);
        storageUtil = new StorageUtil(QueuePlaylist.this);
        songMenuOptions = new SongMenuOptions(QueuePlaylist.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(QueuePlaylist.this);
        recyclerView_queue.setLayoutManager(mLayoutManager);
        //SETTING THE LAYOUT ANIMATION FOR OUR RECYCLERVIEW
        recyclerView_queue.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(QueuePlaylist.this,
                R.anim.layout_animation_from_bottom));
        // The save listener is set right after the load starts, so a very early tap offers
        // whatever queueSongList holds at that moment.
        showPlayingQueueInBG();
        findViewById(R.id.savePlaylistIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songMenuOptions.createPlaylistDialog(queueSongList, false);
            }
        });
        backOrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void showPlayingQueueInBG() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a worker thread and only assigns the field; all view work waits for
                // onPostExecute on the main thread.
                queueSongList = storageUtil.loadAudio();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter = new QueuePlaylistAdapter(QueuePlaylist.this, queueSongList, QueuePlaylist.this, QueuePlaylist.this, QueuePlaylist.this);
                // The touch callback is built on the adapter, so the helper can only be made once
                // the adapter exists.
                ItemTouchHelper.Callback callback = new EditItemTouchHelperCallbackQueue(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView_queue);
                recyclerView_queue.setAdapter(adapter);
                // Opens the list at the stored current track rather than at the top.
                recyclerView_queue.scrollToPosition(storageUtil.loadAudioIndex());
            }
        };
        asyncTask.execute();
    }

    public void updateQueuePlaylist() {
        // Refills the same list object instead of reassigning the field; an empty or null queue is
        // left as is and not reloaded.
        if (queueSongList != null) {
            if (!queueSongList.isEmpty()) {
                queueSongList.clear();
                ArrayList<SongInfoModel> refreshedPlaylist = storageUtil.loadAudio();
                queueSongList.addAll(refreshedPlaylist);
                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onClick(SongInfoModel model, int position, LinearLayout linearLayout) {
        if (model != null) {
            // Plays over the queue as stored, not over queueSongList, so a drag that has not been
            // saved yet is not used.
            playAudio(position, storageUtil.loadAudio(), model, true);
        } else {
            Toast.makeText(this, "Cannot play this song", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnLongClick(SongInfoModel songModel, int position, LinearLayout linearLayout) {

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel model) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void playNow(SongInfoModel model, int position) {

    }

    @Override
    public void addToPlaylist(SongInfoModel model) {

    }

    @Override
    public void deleteSong(SongInfoModel model, int position) {

    }

    @Override
    public void shareSong(SongInfoModel song) {

    }

    @Override
    public void setRingtone(SongInfoModel song) {

    }

    @Override
    public void editTags(SongInfoModel song) {

    }

    /**
     * Saves the edited queue; a draggedToPosition of -1 means no track was removed, so the index
     * is left alone.
     */
    public void trackMoved(ArrayList<SongInfoModel> songInfoModels, int draggedToPosition) {
        storageUtil.storeAudio(songInfoModels);

        if (draggedToPosition != -1) {
            // A swiped-away track: stored index 5 and the track at 2 removed store 4. A removal
            // at 5 or later leaves it at 5. Drags move the index in trackDragged.
            if (draggedToPosition < storageUtil.loadAudioIndex()) {
                storageUtil.storeAudioIndex(storageUtil.loadAudioIndex() - 1);
            }

        }

    }

    /**
     * Keeps the stored current index on the playing song as each step of a drag moves a track
     * from fromPosition to toPosition. The queue itself is saved on the drop.
     */
    public void trackDragged(int fromPosition, int toPosition) {
        // Example: index 4 and a drag from 4 to 6 store 6, because the playing track itself moved.
        int index = storageUtil.loadAudioIndex();
        if (fromPosition == index) {
            storageUtil.storeAudioIndex(toPosition);
        } else if (fromPosition < index && toPosition >= index) {
            storageUtil.storeAudioIndex(index - 1);
        } else if (fromPosition > index && toPosition <= index) {
            storageUtil.storeAudioIndex(index + 1);
        }
    }
}
