/*
 * Drives a two-state now-playing panel: a collapsed mini player and an expanded full screen whose
 * extra controls fade in as the panel slides up. Playback commands leave the fragment as local
 * broadcasts. The exception is the first play when the media service is not running, which calls
 * the host activity's playAudio instead. The current queue, index, shuffle and repeat modes are
 * read from and written to StorageUtil. onResume reloads the current song, redraws artwork and
 * text, and starts a one-second tick that mirrors the player's position into the seek bar, the
 * progress bar and the timer.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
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

import jp.wasabeef.glide.transformations.BlurTransformation;

public class NowPlayingScreen2 extends Fragment {
    /**
     * Shared by every tick's progress animation, so each one-second step eases out instead of
     * jumping.
     */
    TimeInterpolator decelerateInterpolator;
    ImageView backgroundImage, circleImage, overflow_menu;
    /**
     * Replaced with a new animator on each tick; it holds only the most recent one.
     */
    ObjectAnimator progressAnimator;
    /**
     * Song currently shown, taken from the stored queue at the stored index in onResume.
     */
    SongInfoModel songInfoModel;
    CircleImageView collapsed_slide_image;
    SeekBar circularSeekBar;
    /**
     * Host activity set in onAttach; it stays null if the host is not an AppCompatActivity, and
     * then most handlers below do nothing.
     */
    AppCompatActivity activity;
    TextView fullSongName, fullArtistName, SongNameSlide, ArtistNameSlide, durationTimer;
    /**
     * Play/pause button of the expanded screen; it is public along with the buffer spinners and
     * the mini-player button, so code outside the fragment can reach them directly.
     */
    public FloatingActionButton PlayPauseImage;
    ProgressBar song_progress_bar;
    public ProgressBar songBufferProgress;
    public ProgressBar songBufferProgressBig;
    private TextView maxDuration, nowPlaying;
    public ImageView playSlideImage;
    private ImageView previousImage;
    private ImageView nextSong;
    private ImageView shuffleSong;
    private ImageView playQueueImage;
    private ImageView downArrow;
    private ImageView repeatSong;
    RequestOptions requestOptions;
    /**
     * The progress tick built by Handler(MediaPlayer); it reposts itself every second until
     * onDestroy removes it.
     */
    private Runnable runnable;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";

    private Boolean isPlaying = false;

    /**
     * Replaced as a whole in onResume by the queue StorageUtil returns.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    /**
     * Set to true by the first run of the tick and checked in onResume, so resuming while playing
     * does not start a second loop posting to mHandler; nothing in this class sets it back to
     * false.
     */
    boolean handlerIsRunning = false;

    /**
     * Persistent store for the queue, the current index and the shuffle, repeat and equalizer
     * settings. It is created in onCreateView, so every handler and toggle method relies on the
     * view having been created first.
     */
    StorageUtil storageUtil;
    /**
     * Created when the fragment object is constructed, so the tick is posted to the looper of the
     * thread that constructed it.
     */
    Handler mHandler = new Handler();
    /**
     * Duration of the playing track in milliseconds, captured once each time Handler(MediaPlayer)
     * sets up the tick.
     */
    long currentSongLength;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.now_playing_screen_2, container, false);
        // Must exist before the shuffle and repeat state is read below and before any listener can
        // fire.
        storageUtil = new StorageUtil(activity);
        playQueueImage = v.findViewById(R.id.playQueue);
        // The queue button, overflow menu, down arrow and "now playing" label belong to the
        // expanded screen. They start hidden and fully transparent, and onPanelSlideUp makes them
        // visible and fades them in.
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0);
        playQueueImage.setClickable(false);
        overflow_menu = v.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0);
        nowPlaying = v.findViewById(R.id.nowPlaying);
        downArrow = v.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0);
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0);
        backgroundImage = v.findViewById(R.id.background_image);
        shuffleSong = v.findViewById(R.id.shuffleSong);
        repeatSong = v.findViewById(R.id.repeatSong);
        nextSong = v.findViewById(R.id.nextImage);
        previousImage = v.findViewById(R.id.previousImage);
        durationTimer = v.findViewById(R.id.durationTimer);
        maxDuration = v.findViewById(R.id.maxDuration);
        circleImage = v.findViewById(R.id.circularImage);
        circularSeekBar = v.findViewById(R.id.circularSeekBar);
        // Disabled until its listener sees the first progress change, which comes from the tick,
        // so the user cannot drag it before a playback position has been shown.
        circularSeekBar.setEnabled(false);
        fullSongName = v.findViewById(R.id.fullSongName);
        // Selecting the view lets a marquee-ellipsized title scroll.
        fullSongName.setSelected(true);
        fullArtistName = v.findViewById(R.id.fullArtistName);
        // Full title and artist stay hidden while collapsed; onPanelSlideUp shows them.
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = v.findViewById(R.id.songButton);
        PlayPauseImage = v.findViewById(R.id.playpauseImage);
        // Raised above sibling views so the artwork does not cover the button or take its taps.
        PlayPauseImage.bringToFront();
        SongNameSlide = v.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = v.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = v.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = v.findViewById(R.id.song_progress_bar);
        songBufferProgress = v.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = v.findViewById(R.id.songBufferProgressBig);

        // Checking shuffle/ Loop Status
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat status 0 is off (standard icon, dimmed), 1 repeats once (single-repeat icon,
        // white) and 2 repeats all (standard icon, white). Any other value leaves the layout's
        // default icon untouched.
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

        //Creating background blur for image
        requestOptions = new RequestOptions()
                .transform(new BlurTransformation(70));
        decelerateInterpolator = new DecelerateInterpolator();


        // Mini-player play button. When the media service is not running it starts the stored
        // queue at the stored index through the host's playAudio; otherwise it broadcasts a
        // play/pause toggle. Either way the button stops being clickable until ButtonPlay or
        // ButtonPause restores it, so repeated taps do not send repeated commands. A disabled
        // button (see setPlaySlideImagefalse) sends nothing. A null list, an index outside it, or
        // a host that is not a BaseActivity throws, and the catch turns the tap into a no-op.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  try {
                                                      BaseActivity baseActivity = ((BaseActivity) activity);
                                                      if (baseActivity != null) {
                                                          if (!isServiceRunning(MediaPlayerService.class)) {
                                                              if (playSlideImage.isEnabled()) {
                                                                  // loadAudio is called twice here, once for the list
                                                                  // argument and once to pick the item at the same
                                                                  // index.
                                                                  baseActivity.playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(),
                                                                          storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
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
                                          }

        );
        // Same logic as the mini-player button, applied to the expanded screen's button. The two
        // buttons lock independently, and both unlock together in ButtonPlay and ButtonPause.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  try {
                                                      BaseActivity baseActivity = ((BaseActivity) activity);
                                                      if (baseActivity != null) {
                                                          if (!isServiceRunning(MediaPlayerService.class)) {
                                                              if (PlayPauseImage.isEnabled()) {
                                                                  baseActivity.playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(),
                                                                          storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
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
                                          }

        );

        // Next and previous only broadcast the request; which track follows is decided by whatever
        // receives it.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                }
            }
        });
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                }

            }
        });
        // Shuffle and repeat toggles store the new mode and update their icons; see
        // shuffleStatusColor and repeatStatusColor.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        // Opens the queue screen with a slide transition. onPanelSlideUp keeps this button
        // unclickable unless the panel is fully expanded.
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, QueuePlaylist.class));
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are matched by their displayed title against string resources, so menu
                // titles and these strings must stay identical in every locale.
                PopupMenu popupMenu = new PopupMenu(activity, overflow_menu);
                popupMenu.getMenuInflater().inflate(R.menu.overflow_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            try{
                                // Lyrics: the current song goes in as a serializable extra inside
                                // a bundle, so the receiving activity reads the "SongDetails"
                                // bundle and then the "SongInfoModelObj" key.
                                Intent intent = new Intent(activity, SongLyricsActivity.class);
                                Bundle args;
                                BaseActivity baseActivity = ((BaseActivity) activity);
                                if (baseActivity != null) {
                                    args = new Bundle();
                                    args.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent.putExtra("SongDetails", args);
                                    activity.startActivity(intent);

                                }
                            }catch (Exception e){}
                        } else if (item.getTitle().equals(getString(R.string.share))) {
                            // Share runs only while attached, since getString and the activity are
                            // both needed below.
                            if (activity != null && isAdded()) {
                                try {
                                    SongInfoModel playingItem = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                    // If song is a local file.
                                    if (!playingItem.getData().startsWith("http")) {
                                        Uri contentUri = Uri.parse("");
                                        File toShare = new File(playingItem.getData());
                                        // FileProvider maps the file path to a content URI under
                                        // the app's provider authority, and the read-permission
                                        // flag below lets the chosen app open it. A path outside
                                        // the provider's configured roots throws, and the catch
                                        // swallows it.
                                        if (activity != null)
                                            contentUri = FileProvider.getUriForFile(activity, "com.pelnotra.musicana.pro.provider",
                                                    toShare);

                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                        shareIntent.setDataAndType(contentUri, "audio/*");
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (activity != null)
                                            activity.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // Equalizer choice 1 opens the in-app equalizer. Any other value tries
                            // the system audio-effect panel and shows a toast when no activity can
                            // handle that intent.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(activity, MusicanaEqualizer.class));
                            } else {
                                // Apply equalizer
                                Intent eqpanel = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && eqpanel.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(eqpanel, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {
                            try{
                                SongInfoModel playingItem = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                                // Local songs go through the regular playlist flow with a one-song
                                // list; streamed songs take a separate online path that also
                                // receives the StorageUtil.
                                if (!playingItem.getData().startsWith("http")) {
                                    SongMenuOptions menuOptionsObj = new SongMenuOptions(activity);
                                    ArrayList<SongInfoModel> trackList = new ArrayList<>();
                                    trackList.add(playingItem);
                                    menuOptionsObj.addToPlaylistForNPS(trackList, menuOptionsObj.getPlaylistForNPS(), true);
                                }else{
                                    ArrayList<SongInfoModel> trackList = new ArrayList<>();
                                    trackList.add(playingItem);
                                    SongMenuOptions menuOptionsObj = new SongMenuOptions(activity);
                                    menuOptionsObj.addToPlaylistForOnlineNPS(trackList, storageUtil);
                                }
                            }catch (Exception e){}
                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {
                            try {
                                String artistName;
                                ArtistsModel artistObj = null;
                                // Go to artist looks the artist up by name through the host; a
                                // null result opens nothing.
                                if (storageUtil.loadAudio().get(storageUtil.loadAudioIndex()) != null) {
                                    artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                                    BaseActivity baseActivity = ((BaseActivity) activity);
                                    if (baseActivity != null) {
                                        artistObj = baseActivity.getArtistDetails(artistName);

                                    }
                                    if (artistObj != null) {
                                        Intent intent = new Intent(activity, ArtistSong.class);
                                        intent.putExtra("artist_id", artistObj.getArtistID());
                                        intent.putExtra("artist_name", artistObj.getArtistsName());
                                        intent.putExtra("artist_albums", artistObj.getArtistAlbums());
                                        intent.putExtra("artist_tracks", artistObj.getArtistTracks());
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            try {
                                String albumName;
                                AlbumsModel albumObj = null;
                                albumName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                                BaseActivity baseActivity = ((BaseActivity) activity);
                                if (baseActivity != null) {
                                    try {
                                        // An IllegalArgumentException from the lookup shows a "no
                                        // album" toast. Other exceptions are ignored, and with
                                        // albumObj still null no screen opens.
                                        albumObj = baseActivity.getAlbumDetails(albumName);
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(activity, getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }

                                if (albumObj != null) {

                                    Intent intent = new Intent(activity, AlbumsSong.class);
                                    intent.putExtra("album_id", albumObj.getAlbumId());
                                    intent.putExtra("total_songs", albumObj.getTotalSongs());
                                    intent.putExtra("artist_name", albumObj.getArtistname());
                                    intent.putExtra("album_name", albumObj.getAlbumName());
                                    intent.putExtra("album_art", albumObj.getAlbumArt());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // Returns true for every item, including ones whose title matches none of
                        // the branches, so the click always counts as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


        // Asks for the panel to collapse through a broadcast rather than touching the panel
        // directly.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                }
            }
        });

        // Seek bar values are whole seconds, matching the tick, which sets the maximum to the
        // track length in seconds; a user seek broadcasts that second count as the Progress extra.
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circularSeekBar.setEnabled(true);
                // Only changes made by the user's finger are sent as a seek. Programmatic
                // setProgress calls from the tick arrive with fromUser false and are not sent back
                // to the service. The first change of any kind also enables the bar, which starts
                // disabled.
                if (fromUser) {
                    BaseActivity baseActivity = ((BaseActivity) activity);
                    if (baseActivity != null && isAdded()) {
                        // Reads the bar's current progress rather than the callback argument; both
                        // hold the same value at this point.
                        int seekPosition = circularSeekBar.getProgress();
                        Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
                        broadcastIntent.putExtra("Progress", seekPosition);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return v;
    }

    /**
     * Scans every running service the ActivityManager reports, with no cap, for one whose class
     * name equals the given class. Returns false when the fragment is detached or no activity is
     * set, so callers treat a detached fragment as if the service were not running.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        boolean serviceIsRunning = false;


        if (activity != null && isAdded()) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        serviceIsRunning = true;
                        break;
                    }

                }
            }
        }

        return serviceIsRunning;
    }

    /**
     * Factory with no arguments; the fragment takes all its state from StorageUtil rather than
     * from a bundle.
     */
    public static NowPlayingScreen2 newInstance() {
        return new NowPlayingScreen2();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-second tick; without this the runnable would keep reposting itself and
        // updating views after the fragment is destroyed.
        mHandler.removeCallbacks(runnable);
    }

    // creating fade effect for not required items for playSlide
    public void onPanelSlideUp(float slideOffsetFinal) {
        if (isAdded() && activity != null) {
            float panelAlphaFinal = 1 - slideOffsetFinal;

            SongNameSlide.setAlpha(panelAlphaFinal);
            ArtistNameSlide.setAlpha(panelAlphaFinal);
            playSlideImage.setAlpha(panelAlphaFinal);
            collapsed_slide_image.setAlpha(panelAlphaFinal);
            song_progress_bar.setAlpha(panelAlphaFinal);
            songBufferProgress.setAlpha(panelAlphaFinal);

            // Expanded views are made visible on every call, even at offset 0, where they stay
            // present but fully transparent.
            fullSongName.setVisibility(View.VISIBLE);
            fullSongName.setAlpha(slideOffsetFinal);

            fullArtistName.setVisibility(View.VISIBLE);
            fullArtistName.setAlpha(slideOffsetFinal);

            nowPlaying.setVisibility(View.VISIBLE);
            nowPlaying.setAlpha(slideOffsetFinal);

            downArrow.setVisibility(View.VISIBLE);
            downArrow.setAlpha(slideOffsetFinal);

            overflow_menu.setVisibility(View.VISIBLE);
            overflow_menu.setAlpha(slideOffsetFinal);

            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffsetFinal);

            // The overflow menu and queue button are clickable only at exactly 1, so a partly
            // expanded panel cannot open them; the down arrow keeps whatever clickability it has
            // while visible.
            if (slideOffsetFinal == 1) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (storageUtil.loadAudio() != null) {
                int index = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(index);
                setsongText(songInfoModel);
                // Icons are synced only while the service runs; otherwise the icons already on
                // screen remain.
                if (isServiceRunning(MediaPlayerService.class)) {
                    if (!MediaPlayerService.instance.isPlaying()) {
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                        }
                    } else {
                        // Starts the tick only once; later resumes while playing rely on the loop
                        // that is already reposting.
                        if (!handlerIsRunning) {
                            Handler(MediaPlayerService.mediaPlayer);
                        }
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
     * Sets up the one-second tick for the given player. It captures the duration once and writes
     * the total-time label, then runs the tick straight away on the UI thread, after which the
     * tick reposts itself. Each run reads the current position, so the bar follows seeks, but the
     * maximum stays at the duration captured here until this method is called again.
     */
    public void Handler(final MediaPlayer mediaPlayer) {
        if (activity != null && isAdded()) {

            currentSongLength = mediaPlayer.getDuration();
            maxDuration.setText(String.valueOf(Utility.convertDuration(currentSongLength)));
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Values are in whole seconds. For a 215000 ms track at position 63500 ms the
                    // seek bar maximum is 215 and its progress 63; that change arrives with
                    // fromUser false, so no seek is broadcast back.
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    int currentPosition = mediaPlayer.getCurrentPosition() / 1000; //In seconds
                    circularSeekBar.setProgress(currentPosition);
                    song_progress_bar.setMax((int) (currentSongLength / 1000));
                    // Animates the mini-player bar from its present value to the new second over
                    // one second, so it moves smoothly between ticks.
                    progressAnimator = ObjectAnimator.ofInt(song_progress_bar, "progress", (currentPosition));
                    progressAnimator.setDuration(1000);
                    progressAnimator.setInterpolator(decelerateInterpolator);
                    progressAnimator.start();
                    // The timer is fed the raw millisecond position; formatting is left to
                    // Utility.convertDuration.
                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposts itself every 1000 ms until onDestroy removes it.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;
                }
            };

        }
        if (activity != null && isAdded()) {
            // Runs the first tick at once instead of waiting a second, so the labels fill as soon
            // as the tick is set up.
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Loads the song's artwork with Glide as a bitmap and sets the titles inside the load
     * callbacks, so the text changes only once the load succeeds or fails. On success the art
     * fills the two round images, a blurred cross-faded copy fills the background, and Palette's
     * vibrant colour tints the play button and seek bar. On failure the placeholder fills all
     * three images. A null song or missing activity does nothing.
     */
    public void setsongText(final SongInfoModel songInfoModel) {
        if (songInfoModel != null && activity != null) {
            Glide.with((Activity) activity)
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            // Loads the placeholder drawable and puts it into all three image
                            // views, including the background, which stays unblurred in this case.
                            Glide.with(activity).load(R.drawable.placeholder).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    circleImage.setImageDrawable(resource);
                                    collapsed_slide_image.setImageDrawable(resource);
                                    backgroundImage.setImageDrawable(resource);
                                }
                            });
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            // Streamed songs (data starting with "http") show an empty artist line
                            // on the expanded screen, while the mini player still shows the
                            // artist.
                            if (!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            // Returning true tells Glide the failure has been handled here.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageBitmap(resource);
                            collapsed_slide_image.setImageBitmap(resource);
                            // The background is loaded from the decoded bitmap with the blur
                            // options built in onCreateView and a 500 ms cross-fade.
                            Glide.with(activity)
                                    .load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            if (!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            // Palette generates asynchronously; white is used when the art has no
                            // vibrant swatch. The seek bar's progress drawable is multiplied by
                            // the colour, while the thumb is painted over with it.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette pallete) {
                                    Palette.Swatch swatch = pallete.getVibrantSwatch();
                                    if (swatch == null) {
                                        PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        PlayPauseImage.setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(swatch.getRgb(), PorterDuff.Mode.SRC_ATOP);

                                    }
                                }
                            });
                            // Returning true marks the resource as consumed, since the images were
                            // already set by hand above.
                            return true;
                        }
                    })
                    .submit();
        }
    }

    /**
     * Enables only the mini-player button; while disabled, its click handler ignores taps. The
     * expanded-screen button is not changed by this pair of methods.
     */
    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(true);
    }

    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(false);
    }

    /**
     * Toggles shuffle. Turning it on also resets repeat to 0 and dims the repeat icon, so this
     * button never leaves shuffle and repeat on together. Either way the new state is stored, the
     * icon is tinted, a toast is shown and a broadcast goes out with ShuffleStatus "on" or "off".
     */
    public void shuffleStatusColor() {

        Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
        if (storageUtil.getShuffleStatus() == true) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            broadcastIntent.putExtra("ShuffleStatus", "off");
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            broadcastIntent.putExtra("ShuffleStatus", "on");
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
    }

    /**
     * Advances repeat from the stored value and shows a toast. No broadcast is sent, unlike
     * shuffle; only the stored value and the icon change. A stored value other than 0, 1 or 2 is
     * left as it is.
     */
    public void repeatStatusColor() {
        // cycles repeat status 0 -> 1 -> 2 -> 0
        if (storageUtil.getRepeatStatus() == 0) {
            Toast.makeText(activity, "Repeat once", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(1);
            repeatSong.setImageResource(R.drawable.ic_action_repeat_1);

        } else if (storageUtil.getRepeatStatus() == 1) {
            Toast.makeText(activity, "Repeat all", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(2);
            repeatSong.setImageResource(R.drawable.repeat_song);
        } else if (storageUtil.getRepeatStatus() == 2) {
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(0);
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            // Returns early so the white tint below, shared by the 0 and 1 branches, is not
            // applied to the off state.
            return;
        } else {
            return;
        }
        repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Shows the pause icons, the state in which a tap pauses. It also hides both buffering
     * spinners and makes both play buttons clickable again after a click handler locked them.
     */
    public void ButtonPause() {

        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
        }
    }

    /**
     * Same as ButtonPause but shows the play icons, the state in which a tap plays.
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
     * Turns shuffle off and dims its icon without a toast or broadcast, unlike the toggle;
     * setShuffleOn is the matching setter for on.
     */
    public void setShuffle() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

}
