/*
 * Lists the songs of one album from the device media store under a collapsing header with the
 * album art, and lets the user play, add to a playlist, delete, edit tags, share or set a song as
 * ringtone. onCreate reads the album id, track count and name from the intent extras, scans every
 * music row, keeps the rows whose album id matches, and gives the list to SongAdapter, which calls
 * back through the SongClickListener methods. A long click starts multi-select, which three
 * parallel lists track until the close button or a floating-menu action clears them through
 * deSelectLayouts. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, collapses the sliding panel only while this screen is resumed.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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

public class ArtistSongAlbumSong extends BaseActivity implements SongClickListener,
		SlidingUpPanelLayout.PanelSlideListener {


	/**
	 * Album id from the intent extras; each media row's ALBUM_ID is compared with it, and it also
	 * builds the album-art URI.
	 */
	private Long albumid;
	private Context activityContext;
	private FastScrollRecyclerView recyclerView_artistalbumsongs;
	ImageView backToArtist2;
	private ImageView backToArtist;
	SongAdapter artistSongAlbumSongAdapter;
	/**
	 * Art URI for the whole album, built from albumid rather than from a row, so every matching
	 * song carries the same string.
	 */
	private String albumArtString;

	private FloatingActionButton closeMultiSelImage;
	private FloatingActionButton addSelectedToPlaylist;
	private FloatingActionButton deletedSelected;
	private FloatingActionButton playSelected;

	private TextView parallaxText;
	private AppBarLayout app_bar;
	CoordinatorLayout coordinatorLayout;
	private TextView NumOfTracks;

	/**
	 * Adapter positions of the selected rows, kept parallel to longClickSelectedList; it stays
	 * null until the first long click, which is also where arcMenu is made visible.
	 */
	ArrayList<Integer> layoutPositions;
	private String NumTracksAlbum;

	FloatingActionMenu arcMenu;

	SongMenuOptions songMenuOptions;

	private SongInfoModel currentSong;
	ArrayList<SongInfoModel> longClickSelectedList;
	ArrayList<LinearLayout> selectedLinearLayouts;
	ArrayList<SongInfoModel> ArtistSongAlbumSongList = new ArrayList<>();
	ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
	private boolean artistSongClass = false;
	/**
	 * True while multi-select is active; it switches onClick from playing a song to toggling its
	 * selection.
	 */
	boolean isSelectInit = false;
	/**
	 * Set in onPause and cleared in onResume so broadcasts received in the background leave the
	 * panel alone.
	 */
	boolean isPaused = false;

	@SuppressLint({"StringFormatMatches", "CheckResult"})
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout contentFrameLayout = findViewById(R.id.container);
		// The screen's own layout is inflated into the container frame supplied by BaseActivity's
		// layout.
		contentFrameLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsong, null));

		arcMenu = findViewById(R.id.arcMenu);
		arcMenu.setVisibility(View.GONE);
		closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
		addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
		deletedSelected = findViewById(R.id.deletedSelected);
		playSelected = findViewById(R.id.playSelected);
		recyclerView_artistalbumsongs = findViewById(R.id.recyclerView_artistSongAllSong);
		NumOfTracks = findViewById(R.id.NumTracks);
		final ImageView parallaxImage = findViewById(R.id.parallaxImage);
		parallaxText = findViewById(R.id.parallaxText);
		app_bar = findViewById(R.id.app_bar);
		backToArtist2 = findViewById(R.id.backToArtist2);
		backToArtist = findViewById(R.id.backToArtist);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		registerartistSongAlbumSongReceiver();
		activityContext = this;

		songMenuOptions = new SongMenuOptions(ArtistSongAlbumSong.this);

		// Bundle.getLong returns 0 when the extra is absent, and no album then matches unless a
		// row also has id 0.
		albumid = getIntent().getExtras().getLong("album_id");
		NumTracksAlbum = getIntent().getExtras().getString("total_songs");
		String album_name = getIntent().getExtras().getString("album_name");
		artistSongClass = getIntent().getExtras().getBoolean("artist_song");

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView_artistalbumsongs.setLayoutManager(mLayoutManager);
		recyclerView_artistalbumsongs.setHasFixedSize(true);

		Context context = getApplicationContext();

		LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(ArtistSongAlbumSong.this,R.anim.layout_animation_from_bottom);
		recyclerView_artistalbumsongs.setLayoutAnimation(animation);

		Cursor cursor_track;
		// Sorting by TRACK ascending makes the list follow the album's track numbers.
		String track_sort_order = MediaStore.Audio.Media.TRACK + " ASC";

		// Rows flagged as non-music, such as ringtones or notifications, are excluded.
		String is_music = MediaStore.Audio.AudioColumns.IS_MUSIC + "!=0";

		Uri track_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		// The query covers the whole external library with all columns; the album filter runs in
		// the loop below, so the work grows with library size, not album size.
		cursor_track = context.getContentResolver().query(track_uri, null, is_music, null, track_sort_order);

		if( cursor_track != null){
			if(cursor_track.moveToFirst()) {
				do {
					long id_track = cursor_track.getLong(cursor_track.getColumnIndex(MediaStore.Audio.Media._ID));
					String name_track = cursor_track.getString(cursor_track.getColumnIndex(MediaStore.Audio.Media.TITLE)); // The title of the track

					String artist_ids = cursor_track.getString(cursor_track.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
					String artist_track=cursor_track.getString(cursor_track.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // Name of the artist
					String path = cursor_track.getString(cursor_track.getColumnIndex(MediaStore.Audio.Media.DATA));
					Long durationInMillis = cursor_track.getLong(cursor_track.getColumnIndex(MediaStore.Audio.Media.DURATION));
					Long album_id = cursor_track.getLong(cursor_track.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

					// This URI depends only on albumid, so it gets the same value on every row,
					// and albumArtString is set even when no row matches.
					Uri uri = Uri.parse("content://media/external/audio/albumart");
					Uri track_uri_artwork = ContentUris.withAppendedId(uri, albumid);
					albumArtString = track_uri_artwork.toString();
					// equals compares the boxed Long values; == would compare object references
					// and could fail for equal ids.
					if(album_id.equals(albumid)){

						currentSong = new SongInfoModel(id_track,name_track, artist_ids,artist_track, durationInMillis, path,albumArtString);
						ArtistSongAlbumSongList.add(currentSong);
					}
				} while (cursor_track.moveToNext());
			}
			cursor_track.close();
		}

		// Without a total_songs extra, the count comes from the matched rows, so 12 matching rows
		// show the tracks string formatted with 12; otherwise the passed string is shown as given.
		if(!(getIntent().hasExtra("total_songs"))){
			NumOfTracks.setText(getResources().getString(R.string.tracks, ArtistSongAlbumSongList.size()));
		}else{
			NumOfTracks.setText(getResources().getString(R.string.tracks, NumTracksAlbum));
		}

		RequestOptions options = new RequestOptions().placeholder(R.drawable.placeholder);

		// submit() is used instead of into(), so the listener below puts the bitmap into the view
		// itself, and returning true from both callbacks tells Glide the result is already
		// handled.
		Glide.with(this).asBitmap().load(albumArtString)
				.apply(options.dontAnimate())
				.listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						// On failure the header shows the placeholder and the background gets a
						// fixed colour.
						Glide.with(getApplicationContext()).asBitmap().load(R.drawable.placeholder).into(parallaxImage);
						coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
						return true;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						parallaxImage.setImageBitmap(resource);
						// The background colour follows the art only when the adaptive setting in
						// StorageUtil is on; otherwise the layout's colour stays.
						if (new StorageUtil(ArtistSongAlbumSong.this).getAlbumArtistAdaptiveSwitch()) {
							Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
								@Override
								public void onGenerated(@NonNull Palette palette) {
									// The dark vibrant swatch is preferred and the dominant one is
									// the fallback; if Palette yields neither, the background is
									// left unchanged.
									Palette.Swatch vibrant = palette.getDarkVibrantSwatch();
									Palette.Swatch dominant = palette.getDominantSwatch();
									if(vibrant==null){
										if(dominant!=null) {
											coordinatorLayout.setBackgroundColor(dominant.getRgb());
										}

									}else{
										coordinatorLayout.setBackgroundColor(vibrant.getRgb());
									}
								}
							});
						}
						return true;
					}
				}).submit();

		parallaxText.setText(album_name);

		app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The second back button appears only when the bar is fully collapsed: with a
				// scroll range of 300, an offset of -300 shows it and -299 hides it.
				if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()){
					backToArtist2.setVisibility(View.VISIBLE);
				}
				else{
					backToArtist2.setVisibility(View.GONE);
				}
			}
		});

		// The activity is passed as the click listener, so the adapter's row events arrive at
		// OnLongClick, onClick and the menu callbacks below.
		artistSongAlbumSongAdapter = new SongAdapter(ArtistSongAlbumSong.this, ArtistSongAlbumSongList, ArtistSongAlbumSong.this);
		recyclerView_artistalbumsongs.setAdapter(artistSongAlbumSongAdapter);

		backToArtist2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		backToArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelectInit = false;
				// Ends the selection without acting on it; deSelectLayouts receives the rows, the
				// songs and the menu so all three are reset together.
				deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
			}
		});

		playSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!longClickSelectedList.isEmpty()) {
					// Plays from index 0 of the selection, so the queue follows the order in which
					// rows were selected, not album order.
					playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
					isSelectInit = false;
					deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
				} else {

					Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
				}
			}
		});

		addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!longClickSelectedList.isEmpty()) {
					// The playlist list is fetched fresh before each add, so playlists created
					// since the last add are offered.
					playlistfull = songMenuOptions.getPlaylistForMultiSelect();
					songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull,false);

					isSelectInit = false;
					deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
				} else {

					Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
				}
			}
		});

		deletedSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!longClickSelectedList.isEmpty()) {
					// The selected positions and songs go with the full album list and adapter, so
					// deleteFile can remove the rows from both; null is passed for the single-song
					// argument.
					songMenuOptions.deleteFile(ArtistSongAlbumSong.this, null, layoutPositions, longClickSelectedList, ArtistSongAlbumSongList, artistSongAlbumSongAdapter, null);
					isSelectInit = false;
					deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
				}else {

					Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private BroadcastReceiver artistSongAlbumSongReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// ACTION_SLIDE_UP is received but causes no change here.
			if(action.equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")){
			}else if (action.equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")){
				// The panel is only collapsed while this screen is in front; isPaused is set in
				// onPause and cleared in onResume.
				if(!isPaused){
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}

			}
		}
	};

	/**
	 * Local broadcasts stay within this app's process; registration happens in onCreate before the
	 * intent extras are read.
	 */
	private void registerartistSongAlbumSongReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
		filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
		LocalBroadcastManager.getInstance(this).registerReceiver(artistSongAlbumSongReceiver, filter);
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
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate; without it the receiver would
		// outlive the activity in LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongAlbumSongReceiver);
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded player panel and only leaves the screen on a second
		// press.
		if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void OnLongClick(SongInfoModel currentSong, int position, LinearLayout linearLayout) {
		// A long click outside a selection replaces all three selection lists, so a selection starts
		// from this one song; during a selection it toggles the row as a tap does. The lists stay
		// parallel: entry n in each refers to the same row.
		if (isSelectInit) {
			onClick(currentSong, position, linearLayout);
			return;
		}
		longClickSelectedList = new ArrayList<>();
		selectedLinearLayouts = new ArrayList<>();
		layoutPositions = new ArrayList<>();
		arcMenu.setVisibility(View.VISIBLE);
		isSelectInit = true;
		currentSong.setSelected(!currentSong.isSelected());
		linearLayout.setBackgroundColor(currentSong.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
		longClickSelectedList.add(currentSong);
		selectedLinearLayouts.add(linearLayout);
		layoutPositions.add(position);
	}

	@Override
	public void onClick(SongInfoModel currentSong, int position, LinearLayout linearLayout) {

		// Outside a selection a tap plays the album list starting from the tapped position.
		if (!isSelectInit){
			playAudio(position, ArtistSongAlbumSongList, currentSong, true);
		}else{
			currentSong.setSelected(!currentSong.isSelected());
			linearLayout.setBackgroundColor(currentSong.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
			// A newly selected song is appended to all three lists at once, keeping entry n in
			// each tied to the same row.
			if (currentSong.isSelected()) {
				longClickSelectedList.add(currentSong);
				selectedLinearLayouts.add(linearLayout);
				layoutPositions.add(position);
			} else {
				// Songs and layouts are removed by equality, dropping the first matching entry
				// from each list.
				longClickSelectedList.remove(currentSong);
				selectedLinearLayouts.remove(linearLayout);
				// The cast calls remove(Object), which drops the value position; remove(int)
				// would instead drop whatever sits at that index, or throw if it is past the end.
				layoutPositions.remove((Integer) position);
			}
		}
	}

	@Override
	public void playNow(SongInfoModel songInfoModel, int position) {
		// The queue is the whole album list starting at the chosen song, as in a plain tap.
		playAudio(position, ArtistSongAlbumSongList, songInfoModel, true);
	}

	@Override
	public void addToPlaylist(SongInfoModel songInfoModel) {
		// The single song is wrapped in a list so the same playlist routine serves single and
		// multiple adds.
		ArrayList<SongInfoModel> songInfo = new ArrayList<>();
		songInfo.add(songInfoModel);
		playlistfull = songMenuOptions.getPlaylist();
		songMenuOptions.addToPlaylist(songInfo, playlistfull, false);
	}

	@Override
	public void deleteSong(SongInfoModel songInfoModel, int position){

		// Single-item lists let one song go through the same deleteFile path as a multi-select
		// delete, with the song also passed on its own.
		ArrayList<Integer> layoutPosition = new ArrayList<>();
		ArrayList<SongInfoModel> deleteCurrentSong = new ArrayList<>();
		deleteCurrentSong.add(songInfoModel);
		layoutPosition.add(position);
		songMenuOptions.deleteFile(ArtistSongAlbumSong.this,songInfoModel,layoutPosition,deleteCurrentSong,ArtistSongAlbumSongList,artistSongAlbumSongAdapter,null);
	}

	@Override
	public void editTags(SongInfoModel songInfoModel) {
		songMenuOptions.editTags(ArtistSongAlbumSong.this, songInfoModel);
	}

	@Override
	public void shareSong(SongInfoModel songInfoModel) {
		songMenuOptions.shareSong(songInfoModel);
	}

	@Override
	public void setRingtone(SongInfoModel songInfoModel) {
		// From API 23 on, changing the ringtone needs the user to grant write-settings access; if
		// that is missing, the settings screen for this package opens with request code 2 instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(this)) {
				songMenuOptions.setRingtone(songInfoModel);
				Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 2);
			}
		} else {
			// Below API 23 no grant is needed, and the ringtone is set without a confirmation
			// toast.
			songMenuOptions.setRingtone(songInfoModel);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the settings request from setRingtone; only a toast is shown, and
		// the ringtone is not set here, so the user has to choose the song again after granting.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
			}
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
