/*
 * Runs the now-playing panel, which has a collapsed mini player (title, artist, small art, linear
 * progress bar, play button) and an expanded player (rotating round art, blurred background,
 * circular seek bar, transport, shuffle, repeat, queue and overflow menu). Most taps become local
 * broadcasts sent through LocalBroadcastManager. The exception is when MediaPlayerService is not
 * running: the play buttons then call BaseActivity.playAudio directly. Code outside the fragment
 * drives the display through public methods: onPanelSlideUp cross-fades the two layouts,
 * ButtonPlay and ButtonPause reset icons and spinners, setsongText shows the song, and Handler
 * starts a one-second progress loop. The queue, current index, shuffle flag and repeat mode are
 * read from and written to StorageUtil. The activity field is captured in onAttach, which has to
 * run before onCreateView builds StorageUtil from it.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Most public update methods check isAdded() and a non-null activity before touching views,
 * because the view fields are only assigned once onCreateView has run.
 */
public class SlidingUpPanelFragment extends Fragment {

    private static final String TAG = SlidingUpPanelFragment.class.getSimpleName();
    /**
     * Built once per instance from the external storage root, the platform separator and a folder
     * named Musicana.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";

    private ImageView downArrow, nextSong, previousImage, playQueueImage, shuffleSong, repeatSong;

    ImageView backgroundImage, overflow_menu;

    private TextView nowPlaying, maxDuration;

    /**
     * Public so other code can show the buffering spinners. ButtonPlay and ButtonPause hide both
     * of them again.
     */
    public ProgressBar songBufferProgress, songBufferProgressBig;

    /**
     * The expanded play/pause button. Its clickable flag is switched off after a tap and back on
     * in ButtonPlay or ButtonPause, so repeated taps do nothing until the player reports a new
     * state.
     */
    public FloatingActionButton PlayPauseImage;

    /**
     * Holds the most recent progress tick built by Handler, so onDestroy can remove it from
     * mHandler.
     */
    private Runnable runnable;

    /**
     * The collapsed play button. Its enabled flag is set from outside through
     * setPlaySlideImagetrue and setPlaySlideImagefalse, and its own click handler checks that
     * flag.
     */
    public ImageView playSlideImage;

    /**
     * The track length in milliseconds, as returned by MediaPlayer.getDuration. It is read once
     * per Handler call, not on every tick.
     */
    long currentSongLength;

    TextView fullSongName, fullArtistName, durationTimer, SongNameSlide, ArtistNameSlide;

    CircleImageView circleImage, collapsed_slide_image;

    CircularSeekBar circularSeekBar;

    ProgressBar song_progress_bar;

    RequestOptions requestOptions;

    DecelerateInterpolator decelerateInterpolator;

    StorageUtil storageUtil;

    /**
     * Set to true on the first progress tick and never set back to false in this class. onResume
     * checks it so that it does not start a second loop after one has run.
     */
    boolean handlerIsRunning = false;

    private Boolean isPlaying = false;

    /**
     * The queue copy loaded in onResume. Only the entry at the stored index is used.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. The progress tick re-posts itself here every second.
     */
    Handler mHandler = new Handler();

    SongInfoModel songInfoModel;

    /**
     * Assigned in onAttach only when the context is an AppCompatActivity. It stays null before
     * that, which is why listeners and update methods check it.
     */
    AppCompatActivity activity;

    /**
     * Looks up the running services reported by ActivityManager and matches the fully qualified
     * class name. Returns false when the system service is unavailable. It reads the activity
     * field, so it only works after onAttach.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes no arguments. All song and mode state is read from StorageUtil in onCreateView and
     * onResume.
     */
    public static SlidingUpPanelFragment newInstance(){
        return new SlidingUpPanelFragment();
    }

    public SlidingUpPanelFragment(){
        //empty constructor
    }

    /**
     * Inflates now_playing, finds the views, and starts the expanded-only controls hidden and
     * transparent so onPanelSlideUp can fade them in. It then applies the stored shuffle and
     * repeat modes to their icons and wires every listener.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_playing,container,false);

        // Allows vector drawables from resources to be used by compat widgets. This matters for
        // icons set later through setImageResource and getDrawable.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Needs the activity field set by onAttach. Every stored queue, index and mode in this
        // class is read through this instance.
        storageUtil = new StorageUtil(activity);

        playQueueImage = view.findViewById(R.id.playQueue);
        // The queue, overflow and down-arrow controls start gone, transparent and not clickable.
        // onPanelSlideUp makes them visible and only lets them be clicked at full expansion.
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

        // INVISIBLE rather than GONE, so the heading keeps its space in the layout while hidden.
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
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // Stays disabled until its first progress change, which enables it.
        circularSeekBar.setEnabled(false);
        fullSongName = view.findViewById(R.id.fullSongName);
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Raises the button above overlapping siblings in its parent, so the button draws over
        // them.
        PlayPauseImage.bringToFront();

        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);

        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        // The rotation loads from an animation resource and starts as soon as the view is built,
        // whatever the playback state. fillAfter keeps the last transform applied when the
        // animation stops.
        Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.album_art_infinite_rotate);
        rotation.setFillAfter(true);

        circleImage.startAnimation(rotation);

        if(storageUtil.getShuffleStatus()) {
            // Tinting with white under MULTIPLY leaves the icon colours unchanged, so the
            // full-brightness icon means on and the dimWhite tint means off.
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat mode values: 0 is off (dimmed loop icon), 1 is repeat one (the repeat-1 icon in
        // white), and 2 is repeat all (the loop icon in white). Any other value keeps the layout's
        // default icon.
        if(storageUtil.getRepeatStatus() == 0) {
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        } else if(storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.ic_action_repeat_1);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if(storageUtil.getRepeatStatus() == 2) {
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        // Blur radius 70. setsongText applies it when it draws the art into the background image.
        requestOptions = new RequestOptions()
                .transform(new BlurTransformation(70));

        decelerateInterpolator = new DecelerateInterpolator();

        circleImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press without doing anything.
                return true;
            }
        });

        // Uses one of two paths depending on whether MediaPlayerService is running. Without the
        // service, it starts playback of the stored queue at the stored index; for example, index
        // 3 in a 10-song queue plays the fourth song. With the service running, it broadcasts a
        // play/pause toggle. A bad index, such as -1, or a host that is not a BaseActivity throws,
        // and the catch turns the tap into a no-op.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    if(activity != null) {

                        if (!isServiceRunning(MediaPlayerService.class)) {

                            if(playSlideImage.isEnabled()) {
                                ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                                // Blocks further taps until ButtonPlay or ButtonPause makes the
                                // button clickable again.
                                playSlideImage.setClickable(false);
                            }

                        } else {

                            if(playSlideImage.isEnabled()) {
                                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                                playSlideImage.setClickable(false);

                            }

                        }
                    }
                } catch (Exception ignored) {

                }

            }
        });

        // Same two paths as the collapsed button, but gated by this button's own enabled and
        // clickable flags.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if(activity != null) {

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
                } catch (Exception ignored) {

                }


            }
        });

        // Next and previous only broadcast an action with no extras, and nothing is sent while the
        // fragment is detached.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
                if(activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                }
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
                if(activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                }
            }
        });

        // Shuffle and repeat taps change the stored modes and icons through the methods at the end
        // of the class.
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

        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The queue screen opens first. The slide-in transition is applied right after
                // startActivity, which is where overridePendingTransition takes effect.
                Intent intent = new Intent(activity, QueuePlaylist.class);
                startActivity(intent);
                if(activity != null) {
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Menu items are matched by title against localized strings, so the titles in
                // R.menu.overflow_menu must equal these strings exactly. An unmatched title does
                // nothing but still counts as handled.
                PopupMenu popup = new PopupMenu(activity, overflow_menu);
                popup.getMenuInflater().inflate(R.menu.overflow_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getTitle().equals(getString(R.string.lyrics))) {

                            try {
                                Intent intent = new Intent(activity, SongLyricsActivity.class);
                                Bundle lyricsBundle = new Bundle();
                                if (activity != null) {
                                    // The current song is serialized into a nested bundle, under
                                    // the key SongInfoModelObj inside the extra SongDetails.
                                    lyricsBundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent.putExtra("SongDetails", lyricsBundle);
                                    activity.startActivity(intent);
                                }
                            } catch (Exception ignored) {

                            }

                        } else if (item.getTitle().equals(getString(R.string.share))) {

                            try {
                                if (activity != null && isAdded()) {

                                    // Only local files can be shared: the stored current song's.
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {
                                        // Starts as an empty Uri and is replaced by a content URI
                                        // from FileProvider. The authority string must match the
                                        // provider declared for the app. getUriForFile throws
                                        // IllegalArgumentException for a file outside the
                                        // provider's configured paths, and the surrounding catch
                                        // swallows it.
                                        Uri uri = Uri.parse("");
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());

                                        if(activity != null) {
                                            uri = FileProvider.getUriForFile(activity, "com.pelnotra.musicana.pro.provider", file);
                                        }

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.setDataAndType(uri, "audio/*");
                                        // Grants the receiving app read access to the content URI.
                                        // Without the grant, the receiver could not open the
                                        // shared file.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if(activity != null) {
                                            activity.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ignored) {

                            }

                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {

                            // An equalizer choice of 1 opens the in-app equalizer. Any other value
                            // asks the system for an audio-effect panel and shows a toast when no
                            // activity resolves the intent. The panel's result, under request code
                            // 12345, comes back to onActivityResult.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                Intent intent = new Intent(activity, MusicanaEqualizer.class);
                                startActivity(intent);
                            } else {
                                Intent localEqualizerIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && localEqualizerIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(localEqualizerIntent, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {

                            try {
                                // The song at the stored index is wrapped in a one-item list,
                                // because both SongMenuOptions entry points take a list.
                                SongInfoModel currentplaylistsong = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                // Local songs go through the playlist chooser. Online songs take
                                // the separate online path.
                                if (!currentplaylistsong.getData().startsWith("http")) {
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    ArrayList<SongInfoModel> songsList = new ArrayList<>();
                                    songsList.add(currentplaylistsong);
                                    songMenuOptions.addToPlaylistForNPS(songsList, songMenuOptions.getPlaylistForNPS(), true);
                                } else {
                                    ArrayList<SongInfoModel> songsList = new ArrayList<>();
                                    songsList.add(currentplaylistsong);
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    songMenuOptions.addToPlaylistForOnlineNPS(songsList, storageUtil);
                                }
                            } catch (Exception ignored) {

                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {
                            try {
                                // The artist is looked up by name through BaseActivity. A null
                                // result, or any exception during the lookup, leaves the screen
                                // unchanged.
                                String currentArtistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                                ArtistsModel artistsModel = null;
                                if (activity != null) {
                                    artistsModel = ((BaseActivity) activity).getArtistDetails(currentArtistName);
                                }
                                if (artistsModel != null) {
                                    Intent intent = new Intent(activity, ArtistSong.class);
                                    intent.putExtra("artist_id", artistsModel.getArtistID());
                                    intent.putExtra("artist_name", artistsModel.getArtistsName());
                                    intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                    intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                    startActivity(intent);
                                }
                            } catch (Exception ignored) {

                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            try {
                                // The album is looked up by name. An IllegalArgumentException
                                // inside the lookup block shows a toast, while other exceptions
                                // are dropped silently by the outer catch.
                                String currentAlbum = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                                if (activity != null) {
                                    try {
                                        AlbumsModel albumsModel = ((BaseActivity) activity).getAlbumDetails(currentAlbum);
                                        if (albumsModel != null) {
                                            Intent intent = new Intent(activity, AlbumsSong.class);
                                            intent.putExtra("album_id", albumsModel.getAlbumId());
                                            intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                            intent.putExtra("artist_name", albumsModel.getArtistname());
                                            intent.putExtra("album_name", albumsModel.getAlbumName());
                                            intent.putExtra("album_art", albumsModel.getAlbumArt());
                                            startActivity(intent);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(activity, R.string.No_album_to_go_to, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }

                        // Every item reports the event as handled, including titles that match no
                        // branch.
                        return true;
                    }
                });
                popup.show();
            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity != null) {
                    // Asks the listener of this action to collapse the panel. The fragment changes
                    // no view itself.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN"));
                }
            }
        });

        // The seek bar's value is in seconds, because the progress tick sets max and progress from
        // milliseconds divided by 1000.
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                // Any change enables the bar, including the tick's own setProgress, so the first
                // tick makes the bar draggable.
                seekBar.setEnabled(true);
                if(fromUser) {
                    // Only changes made by the user are sent. The float progress is truncated to
                    // an int; for example, 95.7 is sent as 95 (1:35).
                    int progressChanged = (int) seekBar.getProgress();
                    Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
                    intent.putExtra("Progress", progressChanged);
                    if(activity != null) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });

        return view;
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded). Collapsed widgets get alpha 1 - offset
     * and expanded ones get alpha offset; for example, 0.25 gives the mini player 0.75 and the
     * full player 0.25. Visibility is set to VISIBLE on every call and never reset here, so
     * collapsed controls stay laid out at alpha 0.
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
            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            // The overflow and queue buttons are clickable only at exactly 1, so they cannot be
            // tapped while still fading in.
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
     * Shows the pause icons, meaning playback is running. It also hides both spinners and makes
     * the play buttons clickable again after a tap disabled them.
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
     * Shows the play icons, meaning playback is stopped or paused. The spinner and clickable
     * handling match ButtonPause.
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
     * These two methods set the enabled flag that the collapsed button's click handler checks.
     * They do nothing while the fragment is detached.
     */
    public void setPlaySlideImagetrue() {

        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(true);
        }

    }

    public void setPlaySlideImagefalse() {

        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(false);
        }

    }

    /**
     * Loads the album art with Glide submit(), so there is no view target and the listener does
     * all the work. Both callbacks return true, which stops Glide from delivering the result
     * further. On failure, the placeholder goes into the round art, the mini art and the
     * background. The titles are set on both paths.
     */
    public void setsongText(final SongInfoModel songInfoModel) {

        if(activity != null && isAdded()) {
            Glide.with(activity)
                    .load(songInfoModel.getAlbumIDArtwork())
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Glide.with(activity)
                                    .load(R.drawable.placeholder)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable placeholder, @Nullable Transition<? super Drawable> transition) {
                                            circleImage.setImageDrawable(placeholder);
                                            collapsed_slide_image.setImageDrawable(placeholder);
                                            backgroundImage.setImageDrawable(placeholder);
                                        }
                                    });
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());

                            // A path starting with http counts as online. Online songs get an
                            // empty artist line in the expanded view, while the mini player still
                            // shows the artist.
                            if(!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText(""); //Empty String
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageDrawable(resource);
                            collapsed_slide_image.setImageDrawable(resource);
                            // A second request blurs the drawable that has already loaded, using
                            // requestOptions, and cross-fades it into the background over 500 ms.
                            Glide.with(activity)
                                    .load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());

                            if(!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText(""); //Empty String
                            }
                            return true;
                        }

                    })
                    .submit();
        }

    }

    /**
     * Restores the current song from storage each time the fragment resumes. An index of -1 means
     * nothing is queued. When the service is running, the play/pause icons follow isPlaying(), and the
     * progress loop starts only when playing and not already running. Any failure leaves the panel
     * as it was.
     */
    public void onResume() {
        super.onResume();
        try {
            if (storageUtil.loadAudio() != null) {
                // The index is read again below, so the queue and index must not change between
                // these reads.
                if (storageUtil.loadAudioIndex() != -1) {
                    int audioIndex = storageUtil.loadAudioIndex();
                    songInfoModelArrayList = storageUtil.loadAudio();
                    songInfoModel = songInfoModelArrayList.get(audioIndex);
                    setsongText(songInfoModel);

                    if (isServiceRunning(MediaPlayerService.class)) {

                        // The play state is read from the service's static instance. The icons are
                        // only updated when the activity is present.
                        if (!MediaPlayerService.instance.isPlaying()) {
                            if(activity != null) {
                                playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                                PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                            }
                        } else {
                            if(activity != null) {
                                playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                                PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                                if (!handlerIsRunning) {
                                    // Passes the service's static player. The loop starts only if
                                    // no tick has ever run on this instance.
                                    Handler(MediaPlayerService.mediaPlayer);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads the track length once and shows it as the maximum. It then builds a tick that reads
     * the position each second, updates both bars in seconds and the timer in milliseconds, and
     * posts itself again through mHandler. runOnUiThread makes the first tick run now when called
     * on the UI thread. Each call replaces the runnable field, and onDestroy removes only the
     * runnable stored there.
     */
    public void Handler(final MediaPlayer mediaPlayer) {

        currentSongLength = mediaPlayer.getDuration();
        maxDuration.setText(String.valueOf(Utility.convertDuration(currentSongLength)));

        runnable = new Runnable() {
            @Override
            public void run() {

                // Integer division truncates; for example, 61500 ms becomes 61. A track of 215000
                // ms gives both bars a max of 215.
                int currentPosition = mediaPlayer.getCurrentPosition() / 1000;

                circularSeekBar.setMax(currentSongLength / 1000);
                song_progress_bar.setMax((int) (currentSongLength / 1000));

                circularSeekBar.setProgress(currentPosition);
                // Animates from the bar's current progress to the new value over 1000 ms, which
                // equals the tick interval, so the linear bar keeps moving between ticks.
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(song_progress_bar, "progress", currentPosition);
                progressAnimator.setDuration(1000);
                progressAnimator.setInterpolator(decelerateInterpolator);
                progressAnimator.start();

                // Receives the raw position in milliseconds, not the truncated seconds used for
                // the bars.
                durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                mHandler.postDelayed(this, 1000);
                handlerIsRunning = true;
            }
        };

        if(activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * setShuffle and setShuffleOn change the stored flag and the icon tint only. Unlike
     * shuffleStatusColor, they show no toast, send no broadcast and leave repeat alone.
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
     * Toggles shuffle, shows a toast and broadcasts the new state as the string extra on or off.
     * Turning shuffle on also stores repeat mode 0 and dims the repeat icon. Turning it off leaves
     * repeat unchanged.
     */
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent notificationShuffle = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            notificationShuffle.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(notificationShuffle);

        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.repeat_song);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent notificationShuffle = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            notificationShuffle.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(notificationShuffle);
        }
    }

    /**
     * Cycles repeat from 0 to 1 to 2 and back to 0. Modes 1 and 2 fall through to the white tint
     * at the end. The step from 2 to 0 returns early after dimming the icon. An unknown stored
     * value returns with nothing changed. Shuffle is not touched here.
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
            return;

        } else {
            return;
        }

        repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * The equalizer panel's result, request code 12345, arrives here and is only passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an AppCompatActivity leaves activity null, and then the guarded
        // listeners and updates do nothing.
        if(context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress tick held in the field, so it no longer re-posts after the fragment
        // is destroyed.
        mHandler.removeCallbacks(runnable);
    }
}
