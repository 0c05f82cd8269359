/*
 * A Fragment that draws a now-playing panel in two forms: a collapsed strip and an expanded
 * screen. It reads the saved queue and index from StorageUtil, shows the current song's text and
 * artwork, and turns taps into local broadcasts or into a playAudio call on the host. The host
 * stored in onAttach is the shared reference that nearly every method checks, together with
 * isAdded, before it touches views. Handler(MediaPlayer) starts a one-second loop on mHandler that
 * moves the seek bar, the progress bar and the timer; onDestroy removes that loop. Other code
 * calls the public methods to show playback state, and onPanelSlideUp crossfades between the two
 * layouts.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;
import com.pelnotra.musicana.pro.views.activity.SongLyricsActivity;
import com.thisisdjmcee.player.pro.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Every view field stays null until onCreateView has run. The public update methods guard only on
 * isAdded and activity, so they should be called after the view exists.
 */
public class NowPlayingScreen3 extends Fragment {

    private ImageView shuffleSong, repeatSong, nextSong, playQueueImage;
    ImageView overflow_menu;
    private ImageView previousImage;
    StorageUtil storageUtil;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Boolean isPlaying = false;
    private TextView nowPlaying;
    public ImageView downArrow, playSlideImage;
    AppCompatActivity activity;
    TextView durationTimer;
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    SongInfoModel songInfoModel;
    public ProgressBar songBufferProgress, songBufferProgressBig;
    TextView SongNameSlide;
    TextView ArtistNameSlide;
    CircleImageView collapsed_slide_image;
    KenBurnsView backgroundImage;
    TextView fullArtistName, fullSongName;
    public FloatingActionButton PlayPauseImage;
    SeekBar circularSeekBar;
    /**
     * The song duration in milliseconds, read by Handler from MediaPlayer.getDuration and divided
     * by 1000 to give both bar maxima in seconds.
     */
    long currentSongLength;
    ProgressBar song_progress_bar;
    TimeInterpolator decelerateInterpolator;
    /**
     * The tick task built by Handler. onDestroy removes it from mHandler to stop the repeating
     * updates.
     */
    private Runnable runnable;
    /**
     * Set to true by the first tick. onResume starts a new tick loop only while this is false, so
     * a second loop is not stacked on a running one.
     */
    boolean handlerIsRunning = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. The tick runnable reposts
     * itself here.
     */
    Handler mHandler = new Handler();

    /**
     * Returns true only when the host is attached and ActivityManager lists a running service
     * whose class name equals serviceClass. In every other case, including a missing manager, it
     * returns false.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        if (isAdded() && activity != null) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Integer.MAX_VALUE removes any cap on how many running services are returned, so
                // the match is checked against the whole list.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Factory with no arguments. All state comes from StorageUtil and the host, not from a Bundle.
     */
    public static NowPlayingScreen3 newInstance() {
        return new NowPlayingScreen3();
    }

    /**
     * Hides both buffering spinners, makes both play buttons clickable again and shows the pause
     * icons. onResume uses the same icons when the service reports that it is playing.
     */
    public void ButtonPause() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            // The tap handlers set clickable to false after each tap. Until this method or
            // ButtonPlay runs, both buttons ignore further taps.
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
        }

    }

    /**
     * Mirror of ButtonPause. It clears the spinners and restores clicks in the same way, but shows
     * the play icons.
     */
    public void ButtonPlay() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
        }

    }

    /**
     * Builds a runnable that reads the player once a second. For example, a duration of 245000 ms
     * gives both bars a max of 245, and a position of 61500 ms gives a progress of 61. The timer
     * shows the raw millisecond position as formatted by Utility.convertDuration.
     */
    public void Handler(final MediaPlayer player) {
        if (activity != null && isAdded()) {
            currentSongLength = player.getDuration();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Here the cast applies to currentSongLength before the division, while the
                    // next line divides first. Both give whole seconds as long as the duration
                    // fits in an int.
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    song_progress_bar.setMax((int) (currentSongLength / 1000));
                    int currentPosition = player.getCurrentPosition() / 1000;

                    circularSeekBar.setProgress(currentPosition);

                    // Animates the thin bar from its current value to the new second over one
                    // second with deceleration, so it glides between ticks instead of jumping.
                    ObjectAnimator animation = ObjectAnimator.ofInt(song_progress_bar, "progress", currentPosition);
                    animation.setDuration(1000); // this is the time the animation takes, in milliseconds
                    animation.setInterpolator(decelerateInterpolator);
                    animation.start();
                    durationTimer.setText(Utility.convertDuration(player.getCurrentPosition()));
                    // Reposting keeps the loop alive. It stops only when mHandler's callbacks for
                    // this runnable are removed, as in onDestroy.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;
                }
            };
        }

        if (activity != null && isAdded()) {
            // Runs the first tick at once on the UI thread. Every later tick comes from the repost
            // on mHandler.
            activity.runOnUiThread(runnable);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host is kept. With any other host, activity stays null and
        // most handlers and update methods do nothing.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_playing_screen_3, container, false);
        // The source of the saved queue and index, and of the shuffle, repeat and equalizer
        // settings read below and in the handlers.
        storageUtil = new StorageUtil(activity);
        playQueueImage = view.findViewById(R.id.playQueue);
        // The expanded-only controls start gone, transparent and unclickable. onPanelSlideUp shows
        // them and fades them in.
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0);
        playQueueImage.setClickable(false);

        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0);
        overflow_menu.setClickable(false);
        nowPlaying = view.findViewById(R.id.nowPlaying);
        downArrow = view.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0);
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0);
        backgroundImage = view.findViewById(R.id.background_image);
        shuffleSong = view.findViewById(R.id.shuffleSong);
        repeatSong = view.findViewById(R.id.repeatSong);
        nextSong = view.findViewById(R.id.nextImage);
        previousImage = view.findViewById(R.id.previousImage);
        durationTimer = view.findViewById(R.id.durationTimer);
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // The seek bar stays disabled until its first progress change, which enables it in
        // onProgressChanged.
        circularSeekBar.setEnabled(false);
        fullSongName = view.findViewById(R.id.fullSongName);
        // Selection is what lets a marquee ellipsize scroll the song title.
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Draws the floating play button above its siblings so it can overlap them.
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);
        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);
        // The shuffle tint is white when shuffle is on and dimWhite when it is off. setShuffle,
        // setShuffleOn and shuffleStatusColor keep the same rule.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }
        // Repeat status 0 shows the plain icon dimmed, 1 the repeat-one icon in white, and 2 the
        // plain icon in white. Any other value leaves the layout's default look.
        if (storageUtil.getRepeatStatus() == 0) {
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.ic_action_repeat_1);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 2) {
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        decelerateInterpolator = new DecelerateInterpolator();
        // Collapsed play button. When the service is not running, it starts the saved song at the
        // saved index through the host's playAudio. Otherwise it broadcasts a play/pause toggle.
        // Either way the button stops taking clicks until ButtonPlay or ButtonPause runs.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The host must be a BaseActivity. With any other AppCompatActivity the cast
                    // for playAudio throws, and the catch ends the tap.
                    if (activity != null) {
                        if (!isServiceRunning(MediaPlayerService.class)) {
                            // The enabled flag is set separately by setPlaySlideImagefalse and
                            // setPlaySlideImagetrue. While it is false, taps do nothing.
                            if (playSlideImage.isEnabled()) {
                                ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                                playSlideImage.setClickable(false);
                            }
                        } else {
                            if (playSlideImage.isEnabled()) {
                                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                                playSlideImage.setClickable(false);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });


        // The big play button follows the same two paths as the collapsed one, with an added
        // isAdded check.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (activity != null && isAdded()) {
                        if (!isServiceRunning(MediaPlayerService.class)) {
                            if (PlayPauseImage.isEnabled()) {
                                ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                                PlayPauseImage.setClickable(false);
                            }
                        } else {
                            if (PlayPauseImage.isEnabled()) {
                                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                                PlayPauseImage.setClickable(false);
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }
        });


        // Next and previous only send their action broadcasts. The fragment changes none of its
        // own state here.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
                if (activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
            }
        });


        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
                if (activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
            }
        });


        // A shuffle tap flips the stored setting, updates the tints and broadcasts the new status.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });


        // A repeat tap moves the stored repeat status through 0, 1, 2 and back to 0.
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });


        // Asks the listener of ACTION_SLIDE_DOWN to collapse the panel.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN"));

            }
        });


        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the queue screen through the fragment, then applies the slide transition
                // on the host when one exists.
                startActivity(new Intent(activity, QueuePlaylist.class));
                if (activity != null)

                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        // Opens the overflow popup. Items are matched by comparing their titles with string
        // resources, so the menu titles must equal those strings exactly.
        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, overflow_menu);
                popupMenu.getMenuInflater().inflate(R.menu.overflow_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getTitle().equals(getString(R.string.lyrics))) {
                            try {
                                Intent intent_song_lyrics = new Intent(activity, SongLyricsActivity.class);
                                Bundle bundle = new Bundle();
                                if (activity != null) {
                                    // The current song is taken at the saved index and passed as a
                                    // Serializable inside a Bundle under the "SongDetails" extra.
                                    bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent_song_lyrics.putExtra("SongDetails", bundle);
                                    activity.startActivity(intent_song_lyrics);
                                }
                            } catch (Exception e) {

                            }

                        } else if (menuItem.getTitle().equals(getString(R.string.share))) {
                            if (activity != null && isAdded()) {
                                try {
                                    // A song whose data starts with "http" is treated as online
                                    // and cannot be shared; the toast says so and the click is
                                    // consumed.
                                    if (storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    Uri uri = Uri.parse(""); // dummy uri
                                    File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());
                                    if (activity != null)
                                        uri = FileProvider.getUriForFile(activity, "com.pelnotra.musicana.pro.provider", file);
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    share.setDataAndType(uri, "audio/*");
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (activity != null)
                                        activity.startActivity(Intent.createChooser(share, "Share audio File"));
                                } catch (Exception e) {

                                }
                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // An equalizer choice of 1 opens the in-app equalizer. Any other value
                            // opens the system audio-effect panel if some activity resolves that
                            // intent, and otherwise shows a toast.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(activity, MusicanaEqualizer.class));
                            } else {
                                Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && eqIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(eqIntent, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.add_to_playlist))) {
                            try {
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                // Local songs go to the playlist chooser. Songs whose data starts
                                // with "http" take the online playlist path, which also receives
                                // storageUtil.
                                if (!songInfoModel.getData().startsWith("http")) {
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    ArrayList<SongInfoModel> songArrayList = new ArrayList<SongInfoModel>();
                                    songArrayList.add(songInfoModel);
                                    songMenuOptions.addToPlaylistForNPS(songArrayList, songMenuOptions.getPlaylistForNPS(), true);
                                } else {
                                    ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<SongInfoModel>();
                                    songInfoModelArrayList.add(songInfoModel);
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    songMenuOptions.addToPlaylistForOnlineNPS(songInfoModelArrayList, storageUtil);
                                }
                            } catch (Exception e) {

                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.go_to_artist))) {
                            try {
                                String artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                                // Looks up the artist by name through the host. When the result is
                                // null, or the lookup throws, nothing opens.
                                ArtistsModel artistsModel = (activity != null) ? ((BaseActivity) activity).getArtistDetails(artistName) : null;
                                if (artistsModel != null) {
                                    Intent intent = new Intent(activity, ArtistSong.class);
                                    intent.putExtra("artist_id", artistsModel.getArtistID());
                                    intent.putExtra("artist_name", artistsModel.getArtistsName());
                                    intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                    intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {

                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.go_to_album))) {
                            try {
                                String songAlbum = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                                if (activity != null) {
                                    try {
                                        // An IllegalArgumentException from the album lookup shows
                                        // a toast. Any other exception is swallowed by the outer
                                        // catch.
                                        AlbumsModel albumsModel = ((BaseActivity) activity).getAlbumDetails(songAlbum);
                                        if (albumsModel != null) {
                                            Intent intent = new Intent(activity, AlbumsSong.class);
                                            intent.putExtra("album_id", albumsModel.getAlbumId());
                                            intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                            intent.putExtra("artist_name", albumsModel.getArtistname());
                                            intent.putExtra("album_name", albumsModel.getAlbumName());
                                            intent.putExtra("album_art", albumsModel.getAlbumArt());
                                            startActivity(intent);
                                        }
                                    } catch (IllegalArgumentException ex) {
                                        Toast.makeText(activity, getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }
                        // Every item, matched or not, reports the click as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


        // Any progress change enables the bar. Changes made by the user broadcast the new position
        // in bar units, which are seconds once Handler has set the max. For example, dragging to
        // 90 sends 90.
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circularSeekBar.setEnabled(true);
                if (fromUser) {
                    int seekbarpos = circularSeekBar.getProgress();
                    Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
                    intent.putExtra("Progress", seekbarpos);
                    if (activity != null)
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick loop so it no longer posts to a destroyed fragment's views.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded). Collapsed items fade as 1 - slideOffset
     * and expanded items as slideOffset; at 0.25, for example, they get 0.75 and 0.25. The
     * expanded items are made visible on every call and are never set back to gone here.
     */
    public void onPanelSlideUp(float slideOffset) {
        if (isAdded() && activity != null) {
            SongNameSlide.setAlpha(1 - slideOffset);
            ArtistNameSlide.setAlpha(1 - slideOffset);
            playSlideImage.setAlpha(1 - slideOffset);
            collapsed_slide_image.setAlpha(1 - slideOffset);
            song_progress_bar.setAlpha(1 - slideOffset);
            songBufferProgress.setAlpha(1 - slideOffset);

            fullSongName.setVisibility(View.VISIBLE);
            fullSongName.setAlpha(slideOffset);

            fullArtistName.setVisibility(View.VISIBLE);
            fullArtistName.setAlpha(slideOffset);

            nowPlaying.setVisibility(View.VISIBLE);
            nowPlaying.setAlpha(slideOffset);

            downArrow.setVisibility(View.VISIBLE);
            downArrow.setAlpha(slideOffset);

            overflow_menu.setVisibility(View.VISIBLE);
            overflow_menu.setAlpha(slideOffset);

            overflow_menu.setVisibility(View.VISIBLE);
            overflow_menu.setAlpha(slideOffset);

            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            // Only at exactly 1, fully expanded, are the overflow and queue buttons clickable, so
            // taps on half-faded buttons do nothing.
            if (slideOffset == 1) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }

    }

    /**
     * Reloads the queue and index, fills in the text and artwork, and matches the play icons to
     * the service's state. Any exception, such as an index outside the list, skips the rest
     * silently.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (storageUtil.loadAudio() != null) {
                int audioIndex = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(audioIndex);
                setsongText(songInfoModel);
                if (isServiceRunning(MediaPlayerService.class)) {
                    // When isPlaying() returns false the play icons are shown and no tick loop is
                    // started. When it returns true the loop is started if it is not already
                    // running.
                    if (!MediaPlayerService.instance.isPlaying()) {
                        if (isAdded() && activity != null) {

                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                        }
                    } else {
                        if (!handlerIsRunning)
                            Handler(MediaPlayerService.mediaPlayer);
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Moves repeat status 0 to 1 to 2 to 0, with a toast at each step. The 0 and 1 steps fall
     * through to the white tint at the end. The 2 step dims the icon and returns early, and any
     * other value only returns.
     */
    public void repeatStatusColor() {
        if (storageUtil.getRepeatStatus() == 0) {
            Toast.makeText(activity, "Repeat once", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(1);
            repeatSong.setImageResource(R.drawable.ic_action_repeat_1);
        } else if (storageUtil.getRepeatStatus() == 1) {
            Toast.makeText(activity, "Repeat all", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(2);
            repeatSong.setImageResource(R.drawable.repeat_song);
        } else {
            if (storageUtil.getRepeatStatus() == 2) {
                Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
                storageUtil.setRepeatStatus(0);
                repeatSong.setImageResource(R.drawable.repeat_song);
                repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            }
            return;
        }
        // Reached only from the 0-to-1 and 1-to-2 steps.
        repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Turns off the enabled flag that both tap handlers check, so collapsed taps are ignored until
     * setPlaySlideImagetrue runs.
     */
    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(false);
    }

    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(true);
    }

    /**
     * Writes shuffle off and dims the icon without any broadcast, unlike shuffleStatusColor.
     */
    public void setShuffle() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Writes shuffle on and whitens the icon. Unlike a tap, it leaves the repeat status and the
     * broadcast untouched.
     */
    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }


    public void setsongText(final SongInfoModel songInfoModel) {
        if (activity != null && isAdded()) {
            // Glide loads the artwork as a Bitmap with submit(), so Glide puts nothing into a view
            // itself. The listener below does all view updates, and returning false lets the
            // request finish normally.
            Glide.with(activity)
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .transition(BitmapTransitionOptions.withCrossFade(1000))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (isAdded() && activity != null) {
                                // On failure, the placeholder goes into both images and the play
                                // button and seek bar get a plain white tint.
                                Glide.with(activity).load(R.drawable.placeholder).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        backgroundImage.setImageDrawable(resource);
                                        collapsed_slide_image.setImageDrawable(resource);
                                    }

                                });
                                PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                circularSeekBar.getProgressDrawable().setColorFilter(
                                        Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }
                            // The titles are filled in on both outcomes. For songs whose data
                            // starts with "http", the expanded artist line is left empty.
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            fullArtistName.setText(songInfoModel.getData().startsWith("http") ? "" : songInfoModel.getArtistName());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            collapsed_slide_image.setImageBitmap(resource);
                            // The bitmap is set on the circle image at once and crossfaded into
                            // the Ken Burns background over 500 ms.
                            Glide.with(activity).load(resource).transition(DrawableTransitionOptions.withCrossFade(500)).into(backgroundImage);
                            // Palette runs asynchronously and calls back with the result. The
                            // vibrant swatch colour tints the play button, the seek bar track and
                            // the thumb, with white as the fallback when there is no vibrant
                            // swatch.
                            Palette.from(resource)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(@NonNull Palette palette) {
                                            Palette.Swatch swatch = palette.getVibrantSwatch();
                                            if (swatch == null) {
                                                PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                                circularSeekBar.getProgressDrawable().setColorFilter(
                                                        Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                                circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                                return;
                                            }
                                            PlayPauseImage.setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                            circularSeekBar.getProgressDrawable().setColorFilter(
                                                    swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                            circularSeekBar.getThumb().setColorFilter(swatch.getRgb(), PorterDuff.Mode.SRC_ATOP);
                                        }
                                    });
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            fullArtistName.setText(songInfoModel.getData().startsWith("http") ? "" : songInfoModel.getArtistName());
                            return false;
                        }
                    })
                    .submit();

        }
    }

    /**
     * Flips shuffle and tints the icon to match. Turning shuffle on also resets repeat to 0 and
     * dims the repeat icon. Both cases send the same ACTION_PLAY_SHUFFLE_ALL broadcast and differ
     * only in the ShuffleStatus extra, "on" or "off".
     */
    public void shuffleStatusColor() {
        Intent broadcastIntent;
        String shuffleStatus;
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleStatus = "off";
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            // Turning shuffle on forces repeat off, so the two modes are never both active after
            // this tap.
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleStatus = "on";
        }
        broadcastIntent.putExtra("ShuffleStatus", shuffleStatus);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
    }

}
