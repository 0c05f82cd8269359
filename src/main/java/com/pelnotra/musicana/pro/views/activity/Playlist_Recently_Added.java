/*
 * Shows the audio files that MediaStore reports as added in the last 30 days, newest first, in a
 * fast-scroll list. The list is loaded once in onCreate and shared with the adapter. A tap plays a
 * song. A long click starts multi-select mode, in which taps toggle rows and a floating menu
 * plays, adds to a playlist or deletes the collected songs. Row-menu callbacks reject items whose
 * data path starts with "http" and pass the rest to SongMenuOptions. A local broadcast receiver
 * collapses the sliding player panel on the slide-down action while the activity is not paused.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class Playlist_Recently_Added extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener{
	
	/**
	 * Filled once in onCreate. The same instance is handed to the adapter, to playAudio as the
	 * queue and to deleteFile, so all of them work on the rows that are on screen.
	 */
	ArrayList<SongInfoModel> SongList = new ArrayList<>();
	SongAdapter adapter;
	/**
	 * These buttons sit inside arcMenu, which is visible only while a selection is active.
	 */
	private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;
	FloatingActionMenu arcMenu;
	private FastScrollRecyclerView recyclerView_recently_added;
	private ImageView backButton;
	private TextView playlist_text;
	private Toolbar playlist_toolbar;
	SongMenuOptions songMenuOptions;
	/**
	 * Parallel selection lists holding the chosen models, their row views and their adapter
	 * positions. They stay null until the first long click creates them; arcMenu stays hidden
	 * until then, so the menu buttons that read them are not shown earlier.
	 */
	ArrayList<SongInfoModel> longClickSelectedList;
	ArrayList<LinearLayout> selectedLinearLayouts;
	ArrayList<Integer> layoutPositions;
	/**
	 * Replaced with a fresh result from SongMenuOptions each time songs are added to a playlist.
	 */
	ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
	private StorageUtil storageUtil;
	/**
	 * True while multi-select mode is active; it switches a tap from playing a song to toggling
	 * its row.
	 */
	boolean isSelectInit = false;
	/**
	 * Set in onPause and cleared in onResume, so the receiver can tell whether this activity is in
	 * the foreground.
	 */
	boolean isPaused = false;

	private BroadcastReceiver playlistRAReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")){

			}else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")){
				// While paused, the panel is left as it is, so a backgrounded instance does not
				// change its layout.
				if(!isPaused){
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
			}
		}
	};

	/**
	 * Registered from onCreate and removed in onDestroy. LocalBroadcastManager delivers only
	 * intents sent through it inside this app's process.
	 */
	private void registerPlaylistRAreceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
		filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistRAReceiver, filter);
	}

	@Override
	public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
		// A long click starts a fresh selection. The three lists are recreated here, and onClick
		// only touches them once isSelectInit is true, so they exist before any tap adds to them.
		// During a selection a long click toggles the row as a tap does.
		if(isSelectInit) {
			onClick(songInfoModel, position, linearLayout);
			return;
		}
		longClickSelectedList = new ArrayList<>();
		selectedLinearLayouts = new ArrayList<>();
		layoutPositions = new ArrayList<>();
		arcMenu.setVisibility(View.VISIBLE);
		isSelectInit = true;
		songInfoModel.setSelected(!songInfoModel.isSelected());
		linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
		longClickSelectedList.add(songInfoModel);
		selectedLinearLayouts.add(linearLayout);
		layoutPositions.add(position);
	}

	@Override
	public void addToPlaylist(SongInfoModel songInfoModel) {
		// A data path starting with "http" is treated as an online song and refused with a toast.
		// deleteSong, editTags, setRingtone and shareSong apply the same check.
		if(songInfoModel.getData().startsWith("http")){
			Toast.makeText(Playlist_Recently_Added.this, getString(R.string.Cannot_add_online_songs_to_playlist), Toast.LENGTH_SHORT).show();
		}else {
			// The single song is wrapped in a list for the list-taking addToPlaylist call, and the
			// playlists are fetched anew on every call.
			ArrayList<SongInfoModel> songList = new ArrayList<>();
			songList.add(songInfoModel);
			playlistfull = songMenuOptions.getPlaylist();
			songMenuOptions.addToPlaylist(songList, playlistfull, Boolean.FALSE);
		}
	}

	@Override
	public void deleteSong(SongInfoModel songInfoModel, int position) {
		if(songInfoModel.getData().startsWith("http")) {
			Toast.makeText(Playlist_Recently_Added.this, getString(R.string.Cannot_delete_online_songs), Toast.LENGTH_SHORT).show();
		}else {
			// This local list shadows the layoutPositions field, so a single-row delete leaves any
			// multi-select state untouched.
			ArrayList<Integer> layoutPositions = new ArrayList<>();
			ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
			songInfoModelArrayList.add(songInfoModel);
			layoutPositions.add(position);
			// deleteFile receives the position together with the shown list and the adapter.
			songMenuOptions.deleteFile(Playlist_Recently_Added.this, songInfoModel, layoutPositions, songInfoModelArrayList, SongList, adapter, null);
		}
	}

	@Override
	public void editTags(SongInfoModel songInfoModel) {
		if(songInfoModel.getData().startsWith("http")){
			Toast.makeText(Playlist_Recently_Added.this, getString(R.string.Cannot_edit_tags_of_online_songs), Toast.LENGTH_SHORT).show();
		}else {
			songMenuOptions.editTags(Playlist_Recently_Added.this, songInfoModel);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				// The result of the write-settings screen opened with request code 2.
				if (resultCode == RESULT_OK)  {
					Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
				}
				if (resultCode == RESULT_CANCELED)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Sends the click through onBackPressed so it gets the same panel-collapsing behaviour.
	 */
	public void onBackButtonClicked(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// An expanded player panel is collapsed first; only a later back press leaves the
		// activity.
		if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
		if(!isSelectInit) {
			// Outside selection mode the tapped song plays with the whole of SongList as the
			// queue, and position indexes into that list.
			playAudio(position, SongList, songInfoModel, true);
		}else {
			songInfoModel.setSelected(!songInfoModel.isSelected());
			linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
			if(songInfoModel.isSelected()){
				longClickSelectedList.add(songInfoModel);
				selectedLinearLayouts.add(linearLayout);
				layoutPositions.add(position);
			}else {
				longClickSelectedList.remove(songInfoModel);
				selectedLinearLayouts.remove(linearLayout);
				// Boxing to Integer makes this remove by value; remove(int) would remove the
				// element at index position instead.
				layoutPositions.remove(Integer.valueOf(position));
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = findViewById(R.id.container);
		// The layout is inflated into the container frame that BaseActivity provides. It must come
		// after super.onCreate and before the findViewById calls below, which look up views in
		// this inflated layout.
		frameLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_recently_added, null));
		arcMenu = findViewById(R.id.arcMenu);
		// Kept hidden until OnLongClick starts a selection.
		arcMenu.setVisibility(View.GONE);
		closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
		addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
		deletedSelected = findViewById(R.id.deletedSelected);
		playSelected = findViewById(R.id.playSelected);
		recyclerView_recently_added = findViewById(R.id.recyclerView_recently_added);
		playlist_toolbar = findViewById(R.id.playlist_toolbar);
		backButton = findViewById(R.id.backButton);
		playlist_text = findViewById(R.id.playlist_text);
		songMenuOptions = new SongMenuOptions(Playlist_Recently_Added.this);
		storageUtil = new StorageUtil(Playlist_Recently_Added.this);
		registerPlaylistRAreceiver();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		playlist_text.setText(getString(R.string.Recently_added));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView_recently_added.setLayoutManager(linearLayoutManager);
		recyclerView_recently_added.setLayoutAnimation( AnimationUtils.loadLayoutAnimation(Playlist_Recently_Added.this, R.anim.layout_animation_from_bottom));
		// songs added within the last 30 days, newest first
		String selection = MediaStore.Audio.Media.DATE_ADDED + ">" + ((System.currentTimeMillis() / 1000) - (60 * 60 * 24 * 30));
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
		// A null projection asks for every column. The result can be null, which the check below
		// handles.
		Cursor cursor = getApplicationContext().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				selection,
				null,
				sortOrder);
		if(cursor != null){
			// moveToFirst returns false for an empty result, so SongList stays empty and the
			// adapter shows no rows.
			if(cursor.moveToFirst())
				do{
					long song_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					String song_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					Long songDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
					Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
					Uri sArt = Uri.parse("content://media/external/audio/albumart");
					String Song_Cover = ContentUris.withAppendedId(sArt, albumId).toString();
					SongInfoModel song = new SongInfoModel(song_id, song_name, artist_name, dateAdded, null, year, songDuration, path, albumId, Song_Cover);
					SongList.add(song);
				}
				while(cursor.moveToNext());
			// The cursor is closed once every row has been copied into SongList.
			cursor.close();
		}

		// The adapter is built after loading, so the list holds all its rows when it is first
		// bound.
		adapter = new SongAdapter(Playlist_Recently_Added.this, SongList, Playlist_Recently_Added.this);
		recyclerView_recently_added.setAdapter(adapter);

		closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared here, so the next tap plays a song instead of toggling a
				// row.
				isSelectInit = false;
				deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
			}
		});

		playSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!longClickSelectedList.isEmpty()){
					// The selection becomes its own queue, in the order the rows were picked,
					// starting from the first picked song.
					playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
					isSelectInit = false;
					deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
				}
			}
		});

		addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!longClickSelectedList.isEmpty()){
					// The multi-select variants of the playlist calls take the whole selected list
					// at once.
					playlistfull = songMenuOptions.getPlaylistForMultiSelect();
					songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, Boolean.FALSE);
					isSelectInit = false;
					deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
				}
			}
		});

		deletedSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!longClickSelectedList.isEmpty()){
					// Null stands for the single song, and layoutPositions lines up index by index
					// with longClickSelectedList, because both were filled together as rows were
					// picked.
					songMenuOptions.deleteFile(Playlist_Recently_Added.this, null, layoutPositions, longClickSelectedList, SongList, adapter, null);
					isSelectInit = false;
					deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Without it, LocalBroadcastManager would
		// keep referencing the receiver and the destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistRAReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void playNow(SongInfoModel songInfoModel, int position) {
		// Same as a tap outside selection mode: the whole list becomes the queue.
		playAudio(position, SongList, songInfoModel, true);
	}

	@Override
	public void setRingtone(SongInfoModel songInfoModel) {
		if(songInfoModel.getData().startsWith("http")) {
			Toast.makeText(Playlist_Recently_Added.this, getString(R.string.Cannot_set_online_songs_ringtone), Toast.LENGTH_SHORT).show();
		}else {
			// From API 23, changing the ringtone needs the write-settings grant, which
			// Settings.System.canWrite checks. Without the grant, the system screen for this
			// package opens with request code 2, and the user has to ask again after granting.
			// Before API 23 the ringtone is set directly, with no toast.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(Playlist_Recently_Added.this)) {
					songMenuOptions.setRingtone(songInfoModel);
					Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
				} else
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + Playlist_Recently_Added.this.getPackageName()));
					Playlist_Recently_Added.this.startActivityForResult(intent, 2);
				}
			}else {
				songMenuOptions.setRingtone(songInfoModel);
			}
		}
	}

	@Override
	public void shareSong(SongInfoModel songInfoModel) {
		// Only local files are passed on to SongMenuOptions for sharing.
		if(songInfoModel.getData().startsWith("http")) {
			Toast.makeText(Playlist_Recently_Added.this, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
		}else
		{
			songMenuOptions.shareSong(songInfoModel);
		}
	}


}
