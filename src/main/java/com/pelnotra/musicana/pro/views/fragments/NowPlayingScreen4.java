/*
 * Drives a now-playing panel with a collapsed mini bar and an expanded player, cross-fading
 * between the two as the panel slides. onResume reads the stored queue and index from StorageUtil,
 * setsongText fills the artwork, the blurred background, the titles and accent colors taken from
 * the artwork, and Handler starts a one-second loop that copies the MediaPlayer position into the
 * seek bar, the progress bar and the timer. The controls don't play audio themselves. They send
 * local broadcasts (play/pause, next, previous, seek, shuffle), or they ask BaseActivity to start
 * playback when MediaPlayerService isn't running. After a tap, the play/pause buttons stay
 * unclickable until ButtonPlay or ButtonPause is called.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Bitmap;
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

/**
 * Several views are public or package-private fields, so code outside the class can reach them
 * directly. Most public methods first check isAdded and getActivity, so that calls arriving while
 * the fragment is detached do nothing.
 */
public class NowPlayingScreen4 extends Fragment {

    private ImageView downArrow, shuffleSong, repeatSong, playQueueImage;
    ImageView overflow_menu;
    public ImageView backgroundImage;
    public FloatingActionButton PlayPauseImage;
    private ImageView nextSong, previousImage;
    ImageView circleImage;
    private TextView nowPlaying, maxDuration;
    TextView durationTimer;
    TextView fullSongName, fullArtistName, SongNameSlide, ArtistNameSlide;
    ProgressBar song_progress_bar;
    public ImageView playSlideImage;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Boolean isPlaying = false;
    /**
     * Starts empty, and onResume replaces it with the list loaded from StorageUtil. The current
     * song is then taken from it at the stored index.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    public ProgressBar songBufferProgress, songBufferProgressBig;
    CircleImageView collapsed_slide_image;
    /**
     * Built once in onCreateView with the blur transformation. It is applied only to the
     * background image in setsongText.
     */
    RequestOptions requestOptions;
    SeekBar circularSeekBar;
    TimeInterpolator decelerateInterpolator;
    SongInfoModel songInfoModel;
    StorageUtil storageUtil;
    /**
     * Song duration in milliseconds, read from the MediaPlayer in Handler. The progress runnable
     * reads it again on every tick to size both bars.
     */
    long currentSongLength;
    /**
     * Set in onAttach only when the host is an AppCompatActivity, and stays null otherwise. In
     * that case setsongText returns without loading anything. The shuffle toasts and broadcasts
     * also use this context.
     */
    AppCompatActivity activity;
    /**
     * Becomes true the first time the progress runnable runs. onResume checks it so that it starts
     * a new loop only when none has run yet.
     */
    boolean handlerIsRunning = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * progress runnable reposts itself onto that thread.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the most recent loop built by Handler, so that onDestroy can remove its pending
     * callbacks.
     */
    private Runnable runnable;


    /**
     * Passes no arguments. Everything the screen shows is read later from StorageUtil and the
     * player service.
     */
    public static NowPlayingScreen4 newInstance() {
        return new NowPlayingScreen4();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is guarded because the field is used as a Context for Glide, toasts and
        // broadcasts.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.now_playing_screen_4, container, false);

        // Created before any listener is set, because the click handlers, the initial shuffle and
        // repeat tints, and onResume all read shared playback state through it.
        storageUtil = new StorageUtil(getContext());

        playQueueImage = view.findViewById(R.id.playQueue);
        // Controls that belong only to the expanded player start hidden, fully transparent and
        // unclickable, matching the collapsed panel. onPanelSlideUp makes them visible and fades
        // them in.
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);

        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);

        nowPlaying = view.findViewById(R.id.nowPlaying);
        downArrow = view.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);

        // INVISIBLE rather than GONE keeps the label's layout space reserved while it is hidden.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);

        backgroundImage = view.findViewById(R.id.background_image);
        shuffleSong = view.findViewById(R.id.shuffleSong);
        repeatSong = view.findViewById(R.id.repeatSong);
        nextSong = view.findViewById(R.id.nextImage);
        previousImage = view.findViewById(R.id.previousImage);
        durationTimer = view.findViewById(R.id.durationTimer);
        maxDuration = view.findViewById(R.id.maxDuration);

        circleImage = view.findViewById(R.id.circularImage);
        circleImage.setAlpha(0f);
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // Stays disabled until the first progress change, which onProgressChanged uses to enable
        // it. A drag can't send a seek before the progress loop has set its range.
        circularSeekBar.setEnabled(false);
        fullSongName = view.findViewById(R.id.fullSongName);
        // A TextView must be selected for marquee scrolling to run, so long song names can scroll.
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);

        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Draws the floating button above any sibling views that overlap it in the layout.
        PlayPauseImage.bringToFront();

        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);
        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        // MULTIPLY tinting keeps the icon shape and only changes its color. White marks shuffle on
        // and the dimWhite color marks it off.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat modes stored as integers: 0 shows the plain icon dimmed, 1 shows the repeat-one
        // icon in white, and 2 shows the plain icon in white. Any other value leaves the layout's
        // default icon.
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

        // Gives the background a heavy blur of radius 70. The sharp artwork goes only to the
        // circular image views.
        requestOptions = new RequestOptions().transform(new BlurTransformation(70));

        decelerateInterpolator = new DecelerateInterpolator();

        // The mini bar's play button. If the player service isn't running, it starts playback of
        // the stored song. Otherwise it asks the running player to toggle play/pause.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity() != null) {
                        // Passes the stored index, the stored list and the song at that index to
                        // BaseActivity, so the host must be a BaseActivity. If the index is out of
                        // range, get throws, the catch ends the click, and nothing plays.
                        if (!isServiceRunning(MediaPlayerService.class)) {
                            if (playSlideImage.isEnabled()) {
                                ((BaseActivity) getActivity()).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                                // Blocks repeat taps until ButtonPause or ButtonPlay restores
                                // clickability once the new state is known.
                                playSlideImage.setClickable(false);
                            }
                        } else {
                            if (playSlideImage.isEnabled()) {
                                // The toggle is sent as a local broadcast, so it reaches only
                                // receivers registered with LocalBroadcastManager inside this app.
                                Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                playSlideImage.setClickable(false);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
        // Same logic as the mini bar's button, but it checks isAdded as well and uses the floating
        // button's own enabled state.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (getActivity() == null || !isAdded()) {
                    } else {
                        if (!isServiceRunning(MediaPlayerService.class)) {
                            if (PlayPauseImage.isEnabled()) {
                                ((BaseActivity) getActivity()).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                                PlayPauseImage.setClickable(false);
                            }
                        } else {
                            if (PlayPauseImage.isEnabled()) {
                                Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                PlayPauseImage.setClickable(false);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Next and previous only broadcast their actions. The new song's details reach the screen
        // later, through setsongText and the play/pause methods.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        // Both toggles read the current value from StorageUtil, store the next one and retint the
        // icon. See shuffleStatusColor and repeatStatusColor.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffleStatusColor();
            }
        });
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatStatusColor();
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, anchored to the overflow button, and the menu
                // resource supplies its items.
                PopupMenu popupMenu = new PopupMenu(getContext(), overflow_menu);
                popupMenu.getMenuInflater().inflate(R.menu.overflow_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by their displayed title.
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            try {
                                Intent intent = new Intent(getContext(), SongLyricsActivity.class);
                                Bundle bundle = new Bundle();
                                if (getActivity() != null) {
                                    // The current song is passed to the lyrics screen as a
                                    // Serializable inside a bundle under "SongDetails", so
                                    // SongInfoModel must stay serializable.
                                    bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent.putExtra("SongDetails", bundle);
                                    getActivity().startActivity(intent);

                                }
                            } catch (Exception e) {
                            }

                        } else if (item.getTitle().equals(getString(R.string.share))) {

                            if (getActivity() == null || !isAdded()) {
                            } else {
                                try {
                                    // Songs whose data path starts with "http" are streamed and
                                    // have no local file to share, so they only get a toast.
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {

                                        // Keeps a non-null Uri in case getContext returns null.
                                        // Only the FileProvider branch produces a Uri that points
                                        // at the file.
                                        Uri uri = Uri.parse("");
                                        File audioFile = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());
                                        if (getContext() != null) {
                                            // The authority string must match a FileProvider
                                            // declared in the app manifest, otherwise
                                            // getUriForFile throws and the catch drops the share.
                                            uri = FileProvider.getUriForFile(getContext(), "com.pelnotra.musicana.pro.provider", audioFile);
                                        }
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.setDataAndType(uri, "audio/*");
                                        // Without this flag, the receiving app could not open the
                                        // content Uri, because FileProvider grants access only per
                                        // intent.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (getActivity() != null) {
                                            getActivity().startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // A stored choice of 1 opens the app's own equalizer screen. Any other
                            // value tries the system audio effect panel, and shows a toast when no
                            // activity can handle that intent.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));
                                return true;

                            } else {
                                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                // resolveActivity returns null when no installed app handles the
                                // action, so startActivityForResult is called only when a target
                                // exists.
                                if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivityForResult(intent, 12345);

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {

                            try {

                                SongInfoModel playingItem = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                // Local and streamed songs go through different SongMenuOptions
                                // paths. In each, the current song is wrapped in a one-element
                                // list.
                                if (!playingItem.getData().startsWith("http")) {
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(getContext());
                                    ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
                                    songInfoModels.add(playingItem);
                                    songMenuOptions.addToPlaylistForNPS(songInfoModels, songMenuOptions.getPlaylistForNPS(), true);
                                } else {
                                    ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
                                    songInfoModels.add(playingItem);
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(getContext());
                                    songMenuOptions.addToPlaylistForOnlineNPS(songInfoModels, storageUtil);
                                }

                            } catch (Exception e) {
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {

                            try {
                                // BaseActivity resolves the artist by name. A null result opens
                                // nothing, and no message is shown.
                                ArtistsModel artistsModel = null;
                                String artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                                if (getActivity() != null) {
                                    artistsModel = ((BaseActivity) getActivity()).getArtistDetails(artistName);
                                }
                                if (artistsModel != null) {
                                    Intent intent = new Intent(getContext(), ArtistSong.class);
                                    intent.putExtra("artist_id", artistsModel.getArtistID());
                                    intent.putExtra("artist_name", artistsModel.getArtistsName());
                                    intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                    intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                    startActivity(intent);
                                }

                            } catch (Exception e) {
                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            try {
                                if (getActivity() == null) {
                                } else {
                                    String albumName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                                    try {
                                        // The inner catch turns an IllegalArgumentException from
                                        // the album lookup into a "no album" toast. Other
                                        // exceptions fall through to the outer catch.
                                        AlbumsModel albumsModel = ((BaseActivity) getActivity()).getAlbumDetails(albumName);
                                        if (albumsModel != null) {
                                            Intent intent = new Intent(getContext(), AlbumsSong.class);
                                            intent.putExtra("album_id", albumsModel.getAlbumId());
                                            intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                            intent.putExtra("artist_name", albumsModel.getArtistname());
                                            intent.putExtra("album_name", albumsModel.getAlbumName());
                                            intent.putExtra("album_art", albumsModel.getAlbumArt());
                                            startActivity(intent);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(getContext(), getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Every item reports the click as handled, including titles that match no
                        // branch.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Collapsing the panel is left to whoever receives this broadcast. The fragment changes
        // nothing itself.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition must be called right after startActivity to replace
                // the default animation with the slide-in from the right.
                startActivity(new Intent(getContext(), QueuePlaylist.class));
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Any progress change enables the bar, including one set by the progress loop, so
                // it becomes draggable once the loop has run.
                circularSeekBar.setEnabled(true);
                // Only user drags are sent. The progress loop calls setProgress every second, and
                // without this check each tick would seek the player back to the same position.
                if (fromUser) {
                    if (getActivity() == null || !isAdded()) {
                    } else {
                        // Progress is in whole seconds because the loop sets max to the duration
                        // divided by 1000. Dragging to 90 sends Progress=90, meaning 1:30.
                        int seekPosition = circularSeekBar.getProgress();
                        Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
                        intent.putExtra("Progress", seekPosition);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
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
        return view;
    }

    /**
     * Shows the pause icons, the state used while audio plays. It also hides both buffering
     * spinners and makes both play buttons clickable again after the click handlers disabled them.
     */
    public void ButtonPause() {
        if (getActivity() != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_pause));
        }
    }

    /**
     * The counterpart of ButtonPause: it hides the spinners, restores clickability and shows the
     * play icons for the paused state.
     */
    public void ButtonPlay() {
        if (getActivity() != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_arrow));
        }
    }


    /**
     * Changes only the stored flag and the tint. Unlike shuffleStatusColor, it sends no broadcast,
     * shows no toast and leaves repeat alone.
     */
    public void setShuffle() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Toggles shuffle from the stored value, retints the icon, and broadcasts the new state as the
     * "ShuffleStatus" extra set to "on" or "off".
     */
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            // Turning shuffle on also resets repeat to mode 0 and redraws that icon dimmed, so the
            // two modes are never shown active together.
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

    }

    /**
     * Cycles the stored repeat mode 0 → 1 → 2 → 0 and updates the icon. For example, from 1 it
     * stores 2, switches to the plain repeat icon and falls through to the white tint below.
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
        } else if (storageUtil.getRepeatStatus() == 2) {
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(0);
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            // Returns early so the shared white tint at the end isn't applied over the dimmed
            // "off" tint.
            return;
        } else {
            // An unknown stored value changes nothing: no toast and no new value.
            return;
        }
        // Reached only from modes 1 and 2, which both show the repeat icon as active.
        repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The enabled flag set here is what the play button's click handler checks before acting.
     * Disabling it ignores taps without changing the icon.
     */
    public void setPlaySlideImagefalse() {
        if (playSlideImage == null || !isAdded() || getActivity() == null) {
        } else {
            playSlideImage.setEnabled(false);
        }
    }

    public void setPlaySlideImagetrue() {
        if (playSlideImage == null || !isAdded() || getActivity() == null) {
        } else {
            playSlideImage.setEnabled(true);
        }
    }

    /**
     * Cross-fades the two panel states. Collapsed views get alpha 1 − slideOffset and expanded
     * views get slideOffset, so an offset of 0.25 shows the mini bar at 0.75 and the full player
     * at 0.25. Hidden views are made visible first so that their alpha can show.
     */
    public void onPanelSlideUp(float slideOffset) {
        if (SongNameSlide == null || !isAdded() || getActivity() == null) {
        } else {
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

            circleImage.setAlpha(slideOffset);

            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            // Only a fully open panel, with the offset exactly 1, makes the overflow and queue
            // buttons clickable. Any smaller offset keeps them inert while they are still partly
            // faded.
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
     * Loads the album artwork as a Bitmap through a listener and starts the request with submit(),
     * so no view is the Glide target. Every view update, including the title text, is made inside
     * the listener callbacks once the load finishes or fails.
     */
    public void setsongText(SongInfoModel songInfoModel) {

        if (songInfoModel == null || activity == null) {
        } else {
            Glide.with((Activity) activity).asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            // When the artwork can't load, a placeholder drawable fills the circle
                            // image, the mini image and the background, and the background isn't
                            // blurred.
                            Glide.with(activity).load(R.drawable.placeholder).into(
                                    new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            circleImage.setImageDrawable(resource);
                                            collapsed_slide_image.setImageDrawable(resource);
                                            backgroundImage.setImageDrawable(resource);
                                        }
                                    }
                            );

                            // Titles are set in both callbacks, so they change together with the
                            // artwork. For streamed songs, the artist line on the full player is
                            // left blank.
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());

                            if (!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }

                            // Returning true tells Glide the listener handled the result, so Glide
                            // doesn't try to deliver it to the request's own target.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // The sharp bitmap goes straight to the two circular views. The
                            // background gets a second Glide load of the same bitmap with the blur
                            // options and a 500 ms cross-fade.
                            circleImage.setImageBitmap(resource);
                            collapsed_slide_image.setImageBitmap(resource);

                            Glide.with(activity).load(resource)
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


                            // Palette runs in the background and calls back with the result. The
                            // play button and the seek bar's progress and thumb use the vibrant
                            // color, or white when the artwork has none.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();

                                    if (vibrantSwatch == null) {
                                        PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        PlayPauseImage.setColorFilter(vibrantSwatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(vibrantSwatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(vibrantSwatch.getRgb(), PorterDuff.Mode.SRC_ATOP);
                                    }

                                }
                            });
                            return true;
                        }
                    }).submit();

        }

    }

    /**
     * Takes the duration from the player, shows it as the total time, and starts a runnable that
     * updates both bars and the elapsed-time label every second. The position is read from mp on
     * each tick, so mp must stay the active player.
     */
    public void Handler(MediaPlayer mp) {
        if (getActivity() != null && isAdded()) {
            currentSongLength = mp.getDuration();

            maxDuration.setText(String.valueOf(Utility.convertDuration(currentSongLength)));

            //Make sure you update Seekbar on UI thread
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The bars work in seconds. A duration of 245000 ms gives a max of 245, and a
                    // position of 61500 ms gives a progress of 61.
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    int currentPosition = mp.getCurrentPosition() / 1000;
                    song_progress_bar.setMax((int) (currentSongLength / 1000));

                    circularSeekBar.setProgress(currentPosition);
                    // The mini progress bar is animated to the new value over 3 seconds with
                    // deceleration, which is longer than the 1 second tick, so the bar moves
                    // smoothly.
                    ObjectAnimator animator = ObjectAnimator.ofInt(song_progress_bar, "progress", currentPosition);
                    animator.setDuration(3000);
                    animator.setInterpolator(decelerateInterpolator);
                    animator.start();
                    durationTimer.setText(Utility.convertDuration(mp.getCurrentPosition()));
                    // Reposts itself one second later, and the loop keeps running until onDestroy
                    // removes the callback.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;

                }
            };
            if (getActivity() != null && isAdded()) {
                // runOnUiThread runs the runnable at once when called on the UI thread, and
                // otherwise posts it there, so the first update happens immediately.
                getActivity().runOnUiThread(runnable);
            }
        }
    }


    /**
     * Reports whether a service with this exact class name appears in ActivityManager's list of
     * running services. It returns false while the fragment is detached.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        if (isAdded() && getActivity() != null) {
            android.app.ActivityManager manager = (android.app.ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE as the limit asks for every running service, so the target class
            // isn't missed because of a short list.
            for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the screen from stored state whenever the fragment becomes visible. It shows the
     * stored song, and when the service is running it sets the buttons to match the player. Any
     * exception ends the method and leaves the views as they were.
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
                    // MediaPlayerService.instance and mediaPlayer are static fields read directly.
                    // They are used only after the running check above.
                    if (!MediaPlayerService.instance.isPlaying()) {

                        if (isAdded() && getActivity() != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_arrow));
                        }
                    } else {

                        // The progress loop is started only while audio is playing and no loop has
                        // run yet, so repeated resumes don't stack extra runnables.
                        if (!handlerIsRunning) {
                            Handler(MediaPlayerService.mediaPlayer);
                        }

                        if (getActivity() != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_pause));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending repost of the progress loop, so it stops touching this fragment's
        // views after destruction. If Handler was never called, runnable is null and nothing is
        // removed.
        mHandler.removeCallbacks(runnable);
    }
}
