/*
 * Plays music in the background: a static MediaPlayer plays songs from a queue and index kept in
 * StorageUtil, while local broadcasts, media-session callbacks, headset keys, phone-call state,
 * sensors and widget intents drive play, pause and skip. Moving between songs follows one pattern:
 * incrementPosi or decrementPosi writes the new index to storage, then skipToNext or
 * skipToPrevious reloads queue and index, resets the player and calls initMediaPlayer, whose
 * asynchronous prepare ends in onPrepared and playMedia. Each play or pause change broadcasts a
 * local intent, updates the session's playback state and rebuilds a notification once Glide has
 * loaded album art; showing it also refreshes session metadata and widgets. Equalizer, bass boost
 * and loudness effects attach to the player's audio session and are driven through
 * EqualizerInterface, and onDestroy unregisters receivers and listeners and releases the session
 * and effects.
 */
package com.pelnotra.musicana.pro.views;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.ShakeDetector;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.EqualizerInterface;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetSmall;
import com.thisisdjmcee.player.pro.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MediaPlayerService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener,
        ShakeDetector.OnShakeListener,
        EqualizerInterface {

    /**
     * Created by initEqualizer on the player's audio session and null until then. It is public so
     * bound clients can read it directly, and onDestroy releases and clears it.
     */
    public Equalizer equalizer;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static MediaPlayerService instance;
    /**
     * Lowest band level reported by getBandLevelRange, read once when the equalizer is made. Every
     * stored or slider value has it added before setBandLevel, so slider positions that start at 0
     * land inside the equalizer's range.
     */
    private short lowerBandLevel;

    /**
     * Static and built when the class loads, so the same player is reused for every track: each
     * track change calls reset and initMediaPlayer on it instead of making a new one. Its audio
     * session ID is the one the equalizer, bass boost and loudness effects attach to.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Millisecond position saved by pauseMedia and used by resumeMedia's seek. -1 means no pause
     * has happened in this service instance, which resumeMedia treats as the case for asking for
     * the stored song through a PlayNewAudio broadcast. onCompletion sets it to 0 when the queue
     * ends.
     */
    private int resumePosition = -1;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private AudioManager audioManager;
    /**
     * Handed out by onBind; the LocalBinder carries this service so a client bound in the same
     * process can call its public methods.
     */
    private final IBinder iBinder = new LocalBinder(this);
    private MediaSessionManager mediaSessionManager;
    /**
     * Made once in initMediaSession. Its callback receives media-button and transport-control
     * events, and setMediaPlaybackState and updateMetaData keep its playback state and metadata
     * current.
     */
    MediaSessionCompat mediaSession;
    private NotificationManager notificationManager;
    /**
     * Reused for every track, so each metadata update overwrites the title and artist keys set for
     * the previous song.
     */
    MediaMetadataCompat.Builder metaDataBuilder;
    private PlaybackStateCompat.Builder playbackstateBuilder;
    /**
     * The channel with this ID is created by createChannel on API 26 and later, before either
     * notification builder uses it.
     */
    private static final String CHANNEL_ID = "media_playback_channel_new";
    /**
     * One ID serves startForeground, notify and cancel, so each new notification replaces the last
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 102;
    /**
     * Set when a ringing or off-hook call state was handled with the pause setting on, so the idle
     * state resumes playback only after such a call and then clears the flag.
     */
    boolean ongoingCall = false;
    private LoudnessEnhancer loudnessEnhancer;
    private BassBoost bassBoost;
    private BassBoost.Settings bassSetting;
    StorageUtil storageUtil;
    /**
     * In-memory copy of the play queue. Storage holds the list and index that count: most methods
     * reload both from StorageUtil before acting, so changes made by the app's screens are picked
     * up.
     */
    ArrayList<SongInfoModel> songsServiceList = new ArrayList<>();
    /**
     * Index of the current song in songsServiceList; -1 means no song has been chosen. It can
     * briefly hold the list size or -1 after incrementPosi or decrementPosi run past an end.
     */
    int songPosn = -1;
    /**
     * Unshuffled queue captured when shuffle is turned on; it is also written to storage, which
     * the shuffle-off branch reads the order back from.
     */
    ArrayList<SongInfoModel> originalSongList = new ArrayList<>();
    /**
     * The song being prepared or played. initMediaPlayer, both notification builders and
     * updateMetaData read it, so it has to be set before they run.
     */
    SongInfoModel songInfoModelService;
    private MyDBHandler myDBHandler;

    /**
     * Receives accelerometer and proximity events and calls back onShake and onHover on this
     * service.
     */
    private ShakeDetector mShakeDetector;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor proximitySensor;
    /**
     * Last built notification, kept so onDestroy can post it once more on old API levels before
     * cancelling it.
     */
    Notification notification;
    /**
     * Builder of the default notification, kept in a field because the Glide callbacks build from
     * it after the art loads and onDestroy uses it again.
     */
    NotificationCompat.Builder notiB;
    /**
     * True while the service runs in the foreground with its notification. showNotification uses
     * it to choose between startForeground and a plain notify, and onTaskRemoved reads it to
     * decide whether to stop.
     */
    private boolean isNotiAlive = false;
    /**
     * True when the last notification came from buildCustomNotifications; custom notifications
     * keep the service in the foreground even while paused.
     */
    private boolean isCustom = false;
    /**
     * Set by onTaskRemoved and read by onDestroy on API 19 and lower to decide whether to clear
     * the notification there.
     */
    private boolean isRemovedFromTask = false;
    /**
     * Names the support library's MediaButtonReceiver; it is passed to the session and registered
     * with AudioManager so hardware media keys reach the session callback.
     */
    private ComponentName mReceiverComponent;

    @Override
    public void onCreate() {
        // Setup order matters: StorageUtil must exist before the receivers and sensor callbacks
        // that read settings, and the session and both builders must exist before anything calls
        // setMediaPlaybackState or buildNotifications.
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        storageUtil = new StorageUtil(getApplicationContext());
        myDBHandler = new MyDBHandler(getApplicationContext());
        initMediaSession();
        // The metadata and playback-state builders are reused for every update rather than made
        // per call.
        metaDataBuilder = new MediaMetadataCompat.Builder();
        playbackstateBuilder = new PlaybackStateCompat.Builder();
        callStateListener();
        registerBecomingNoisyReceiver();
        register_playNewAudio();
        register_ActivityPlayBackButtons();
        register_handleSeekbar();
        register_sleepTimerBroadcast();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        // One ShakeDetector serves both sensors: accelerometer events lead to onShake and
        // proximity events to onHover.
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(this);
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        // The last argument is a sampling period in microseconds, so 2,000,000 asks for proximity
        // readings about every 2 seconds; the system may deliver them faster.
        mSensorManager.registerListener(mShakeDetector, proximitySensor, 2000000);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The audio effects are attached at start only when the stored equalizer choice is 1.
        // Otherwise an EQUALIZER_SWITCH start command makes the equalizer, and
        // updateEqualizerStatus makes bass boost and loudness when switched on.
        if (storageUtil.getEqualizerChoice() == 1) {
            initEqualizer();
            initBass();
            initAmp();
        }


    }

    /**
     * Called from onStartCommand for every action that reaches it. It first reloads the stored
     * index, then acts only on the three widget actions: next and previous follow the usual
     * move-then-skip pattern, and play/pause sets the current song from storage and plays it
     * through skipToNext, which replays the stored index.
     */
    private void handleWidgetIntents(Intent intent) {
        songPosn = storageUtil.loadAudioIndex();
        if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET")) {
            incrementPosi();
            skipToNext();
        } else if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET")) {
            decrementPosi();
            skipToPrevious();
        } else if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET")) {
            // The widget starts the service only when it is not running: play the stored song.
            try {
                // A missing list or an index of -1 or past the end throws here and is ignored;
                // skipToNext then returns on -1, or plays whatever song was already set.
                songInfoModelService = storageUtil.loadAudio().get(songPosn);
            } catch (Exception ignored) {
            }
            skipToNext();
        }
    }

    /**
     * Receives the system's audio-becoming-noisy broadcast, sent when output is about to move to
     * the speaker, for example when headphones are unplugged. It pauses only if the
     * pause-on-headphone setting is on.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (storageUtil.getPauseHeadphone()) {
                pauseMedia();
            }
        }
    };

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered on the service context rather than LocalBroadcastManager because this
        // broadcast comes from the system, not from the app.
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }


    /**
     * Handles the local PlayNewAudio broadcast sent by the app's screens and by resumeMedia. It
     * reloads queue and index from storage, picks the song, then stops, resets and re-prepares the
     * player.
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.pelnotra.musicana.pro.PlayNewAudio")) {
                //Get array list from storage
                songsServiceList = storageUtil.loadAudio();
                songPosn = storageUtil.loadAudioIndex();

                // A stored index of -1 or at or past the end cannot be played: a toast is shown
                // and incrementPosi plus skipToNext try the following entry instead. Example: with
                // a stored index of -1, incrementPosi stores 0 and the first song plays.
                if (songPosn != -1 && songPosn < songsServiceList.size()) {
                    songInfoModelService = songsServiceList.get(songPosn);
                } else {
                    Toast.makeText(MediaPlayerService.this, getString(R.string.Cannot_play_service), Toast.LENGTH_SHORT).show();
                    incrementPosi();
                    skipToNext();
                    return;
                }
                //play new audio
                stopMedia();
                mediaPlayer.reset();
                initMediaPlayer();
            }
        }
    };

    /**
     * Local broadcasts stay inside the app's process; this receiver is unregistered in onDestroy.
     */
    private void register_playNewAudio() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.PlayNewAudio");
        LocalBroadcastManager.getInstance(this).registerReceiver(playNewAudio, intentFilter);
    }


    /**
     * Any broadcast with the sleep-timer action ends playback and the service; the rest of the
     * cleanup happens in onDestroy.
     */
    private BroadcastReceiver sleepTimerBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopMedia();
            stopSelf();
        }
    };

    private void register_sleepTimerBroadcast() {
        IntentFilter intentFilter = new IntentFilter("com.pelnotra.musicana.pro.SLEEPTIME");
        LocalBroadcastManager.getInstance(this).registerReceiver(sleepTimerBroadcast, intentFilter);
    }

    /**
     * Local broadcasts from in-app controls. Next and previous move the stored index before
     * skipping, play/pause toggles on the player's current state, shuffle reorders the stored
     * queue, and share hands the playing file to other apps.
     */
    private BroadcastReceiver ActivityPlayBackButtons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT": {
                        incrementPosi();
                        skipToNext();
                        break;
                    }
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS": {
                        decrementPosi();
                        skipToPrevious();
                        break;
                    }
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE": {
                        if (isPlaying()) {
                            pauseMedia();
                        } else {
                            resumeMedia();
                        }
                        break;
                    }
                    // Shuffle keeps the current song playing and only changes the stored order:
                    // turning it on saves the present order as the original, shuffles the list in
                    // place and stores it; turning it off writes the saved original back. Both
                    // branches find the current song's new index with indexOf, which compares by
                    // SongInfoModel equality and gives -1 when the song is absent. An exception
                    // inside either branch ends the handler.
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL": {
                        if (intent.getExtras() != null) {
                            if (intent.getExtras().getString("ShuffleStatus").equals("on")) {
                                try {
                                    songsServiceList = storageUtil.loadAudio();
                                    originalSongList.clear();
                                    originalSongList.addAll(songsServiceList);
                                    storageUtil.storeOriginalList(originalSongList);

                                    // Collections.shuffle reorders this list object in place;
                                    // originalSongList holds its own copy of the elements, so it
                                    // keeps the old order.
                                    Collections.shuffle(songsServiceList);
                                    storageUtil.storeAudio(songsServiceList);

                                    songPosn = songsServiceList.indexOf(songInfoModelService);
                                    storageUtil.storeAudioIndex(songPosn);
                                } catch (Exception e) {
                                    return;
                                }
                            } else {
                                // With no saved original list, turning shuffle off leaves the
                                // stored queue as it is.
                                if (storageUtil.loadOriginalList() != null && !storageUtil.loadOriginalList().isEmpty()) {
                                    try {
                                        storageUtil.storeAudio(storageUtil.loadOriginalList());
                                        songPosn = storageUtil.loadOriginalList().indexOf(songInfoModelService);
                                        storageUtil.storeAudioIndex(songPosn);

                                    } catch (Exception e) {
                                        return;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Acts only while music plays. The song's data string is parsed as a URI and
                    // sent with ACTION_SEND through a chooser, which needs FLAG_ACTIVITY_NEW_TASK
                    // because a service context has no task to start an activity in.
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_SHARE": {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Uses the in-memory list and index, not storage, so it shares the
                            // song this service last loaded.
                            String path = songsServiceList.get(songPosn).getData();
                            Uri uri = Uri.parse(path);
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setType("audio/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            Intent chooser = Intent.createChooser(shareIntent, "Share via");
                            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(chooser);
                        }
                        break;
                    }
                }
            }
        }
    };

    private void register_ActivityPlayBackButtons() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_SHARE");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(ActivityPlayBackButtons, intentFilter);
    }

    /**
     * Receives the seek bar's progress broadcast and moves playback there.
     */
    private BroadcastReceiver handleSeekbar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    private void register_handleSeekbar() {
        IntentFilter intentFilter = new IntentFilter("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
        LocalBroadcastManager.getInstance(this).registerReceiver(handleSeekbar, intentFilter);
    }

    /**
     * Progress arrives in whole seconds and MediaPlayer.seekTo takes milliseconds, hence the
     * factor: a Progress of 95 seeks to 95,000 ms. It is public so a bound client can call it with
     * its own intent.
     */
    public void updateSeekPos(Intent intent) {
        int seekPos = intent.getExtras().getInt("Progress");
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((seekPos * 1000));
        }
    }

    /**
     * Listens for call state so playback pauses when a call rings or is answered and resumes when
     * the phone goes idle, each step gated by its own setting. Exceptions while reading settings
     * or registering the listener are swallowed, so a failed registration leaves the service
     * without call handling.
     */
    private void callStateListener() {
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            try {
                                if (storageUtil.getPauseOnPCSwitch()) {
                                    if (mediaPlayer != null) {
                                        pauseMedia();
                                        ongoingCall = true;
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                            break;

                        case TelephonyManager.CALL_STATE_IDLE:
                            try {
                                if (storageUtil.getResumeAfterPCSwitch()) {
                                    if (mediaPlayer != null) {
                                        // Resumes only if an earlier ringing or off-hook state set
                                        // ongoingCall, which also needed the pause setting on.
                                        if (ongoingCall) {
                                            ongoingCall = false;
                                            resumeMedia();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                            break;
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ignored) {
        }
    }


    /**
     * Fetches AudioManager, registers the media-button receiver component again, then asks for
     * lasting focus on the music stream with this service as listener, so later focus changes
     * arrive in onAudioFocusChange. It returns true only when focus was granted; a missing
     * AudioManager gives false.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.registerMediaButtonEventReceiver(mReceiverComponent);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Start commands come from notification buttons, widgets and app screens.
     * MediaButtonReceiver.handleIntent runs first so media-button intents built by
     * buildMediaButtonPendingIntent reach the session callback; then the action string selects the
     * work. START_NOT_STICKY means the system does not restart the service by itself after killing
     * it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MediaButtonReceiver.handleIntent(mediaSession, intent);
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // Makes the equalizer if none exists; initEqualizer does nothing when one is
                // already attached.
                case "com.pelnotra.musicana.pro.EQUALIZER_SWITCH":
                    initEqualizer();
                    break;
                // Delete intent of both notifications: swiping the default one away or tapping the
                // custom close button stops playback and the service.
                case "com.pelnotra.musicana.pro.ACTION_KILL_APP":
                    stopMedia();
                    stopSelf();
                    break;
                // Start-command form of PlayNewAudio, used when the service may not be running
                // yet. Unlike the broadcast receiver, an out-of-range index here does nothing, and
                // a null list from storage ends in a swallowed NullPointerException.
                case "com.pelnotra.musicana.pro.PlayNewAudio": {
                    try {
                        //Get array list from storage
                        songsServiceList = storageUtil.loadAudio();
                        songPosn = storageUtil.loadAudioIndex();
                        if (songPosn != -1 && songPosn < songsServiceList.size()) {
                            songInfoModelService = songsServiceList.get(songPosn);

                            // A refused focus request is tried once more; the song is prepared
                            // whatever that second call returns.
                            if (!requestAudioFocus()) {
                                requestAudioFocus();
                            }

                            if (songInfoModelService != null) {
                                initMediaPlayer();
                            } else {
                                Toast.makeText(this, getString(R.string.Cannot_play_service), Toast.LENGTH_SHORT).show();
                            }
                        }


                    } catch (NullPointerException ignored) {
                    }

                    break;
                }
                default:
                    break;
            }
            // Runs for every action after the switch. Only the widget actions do anything there.
            handleWidgetIntents(intent);
        }

        // When the stored slide flag is set and a player exists, setSlideStatus is called and a
        // slide-up broadcast goes to the app's screens.
        if (storageUtil != null && storageUtil.getSlideStatus() && mediaPlayer != null) {
            storageUtil.setSlideStatus();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_UP"));
        }
        return START_NOT_STICKY;
    }

    /**
     * Moves one step forward from the stored index (the play queue may have moved the current
     * song) and stores the new index only while it is still inside the list. Past the end,
     * songPosn is left equal to the list size and storage keeps the previous index.
     * Callers follow this with skipToNext, which plays whatever index storage holds, so this call
     * must come first.
     */
    final void incrementPosi() {
        // An index already past the list makes get throw; the exception is ignored and storage
        // keeps its index. Example: stored 2 in a five-song list gives 3, which is stored with its
        // song; stored 4 gives 5, equal to the size, so nothing is stored.
        try {
            songPosn = storageUtil.loadAudioIndex() + 1;
            songsServiceList = storageUtil.loadAudio();
            if (songPosn != songsServiceList.size()) {
                songInfoModelService = songsServiceList.get(songPosn);
                storageUtil.storeAudioIndex(songPosn);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves one step back from the stored index and stores the index only while it stays at 0 or
     * above. From 0, songPosn becomes -1 in memory, but skipToPrevious reloads the stored index,
     * so the first track plays again.
     */
    final void decrementPosi() {
        // Example: stored 3 gives 2, which is stored with its song; stored 0 gives -1, which fails
        // the test and leaves storage at 0. A missing list throws and is ignored.
        try {
            songPosn = storageUtil.loadAudioIndex() - 1;
            songsServiceList = storageUtil.loadAudio();
            if (songPosn >= 0) {
                songInfoModelService = songsServiceList.get(songPosn);
                storageUtil.storeAudioIndex(songPosn);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Headset hook presses counted since the last reset; each press's runnable reads it 750 ms
     * later, and that runnable or a long press sets it back to 0.
     */
    int headsetClickCount = 0;
    /**
     * Media keys are ignored until this is true. showNotification sets it whenever a notification
     * is shown, and onDestroy clears it.
     */
    boolean headsetActive = false;



    /**
     * Builds the media session once and installs its callback. The early return keys on
     * mediaSessionManager, which is only fetched on API 21 and later, and this private method is
     * called only from onCreate.
     */
    private void initMediaSession() {
        if (mediaSessionManager != null)
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        }

        mReceiverComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

        // The receiver component lets the compat session take media buttons on versions before API
        // 21, where buttons are routed to a registered component.
        mediaSession = new MediaSessionCompat(this, "MusicanaProMediaSession",
                mReceiverComponent, null);

        // The session is active and flagged for media buttons and transport controls from
        // creation, so controllers see it before the first song plays.
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Consumes every ACTION_MEDIA_BUTTON intent by returning true, so the compat base
            // class never maps these keys to onPlay, onPause or the skip callbacks; other intents
            // return false. The notification buttons built with buildMediaButtonPendingIntent
            // arrive here as key events too. Until headsetActive is set, button intents are
            // consumed without effect.
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    if (keyEvent != null) {
                        if (headsetActive) {
                            final int keyAction = keyEvent.getAction();

                            // Each key acts on ACTION_DOWN only, so the ACTION_UP that follows
                            // every press does not repeat the action.
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                incrementPosi();
                                skipToNext();
                            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                decrementPosi();
                                skipToPrevious();
                            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                if (isPlaying()) {
                                    pauseMedia();
                                } else {
                                    resumeMedia();
                                }
                            }
                            // Separate play and pause keys, as sent by the notification's play and
                            // pause buttons, are checked after the combined key; a key code
                            // matches at most one of these tests.
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                pauseMedia();
                            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                resumeMedia();
                            }

                            // Headset hook clicks are counted only when the headset setting is on.
                            // Requiring a repeat count of 0 keeps the repeated down events of a
                            // held button out of the count.
                            if (storageUtil.getHeadsetEnableSwitch()) {
                                if (keyAction == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0 && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)) {
                                    headsetClickCount++;

                                    // The Handler binds to the looper of the thread running this
                                    // callback, and each click posts its own runnable 750 ms
                                    // later. Example: two clicks 300 ms apart; the first runnable,
                                    // at 750 ms, sees a count of 2, runs the double-click action
                                    // and resets to 0; the second, at 1050 ms, sees 0 and does
                                    // nothing.
                                    Handler handler = new Handler();
                                    // After the delay, act on how many headset clicks were counted meanwhile
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (headsetClickCount == 1) {
                                                if (isPlaying()) {
                                                    pauseMedia();
                                                } else {
                                                    resumeMedia();
                                                }
                                            } else if (headsetClickCount == 2) {
                                                // Stored action codes: 0 does nothing, 1 goes to the
                                                // previous song and 2 to the next. Four or more
                                                // clicks match no branch and are only reset.
                                                if (storageUtil.getDoubleClickAction() != 0) {
                                                    if (storageUtil.getDoubleClickAction() == 1) {
                                                        decrementPosi();
                                                        skipToPrevious();
                                                    } else if (storageUtil.getDoubleClickAction() == 2) {
                                                        incrementPosi();
                                                        skipToNext();
                                                    }
                                                }
                                            } else if (headsetClickCount == 3) {
                                                if (storageUtil.getTripleClickAction() != 0) {
                                                    if (storageUtil.getTripleClickAction() == 1) {
                                                        decrementPosi();
                                                        skipToPrevious();
                                                    } else if (storageUtil.getTripleClickAction() == 2) {
                                                        incrementPosi();
                                                        skipToNext();
                                                    }
                                                }
                                            }
                                            headsetClickCount = 0;
                                        }
                                    };
                                    handler.postDelayed(r, 750);
                                } else if (keyEvent.isLongPress()) {
                                    // The press that became long counts as no click.
                                    headsetClickCount = 0;
                                    if (storageUtil.getLongClickAction() != 0) {
                                        if (storageUtil.getLongClickAction() == 1) {
                                            decrementPosi();
                                            skipToPrevious();
                                        } else if (storageUtil.getLongClickAction() == 2) {
                                            incrementPosi();
                                            skipToNext();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
                return false;
            }

            // Transport-control callbacks, reached by controllers that call play, pause or skip on
            // the session rather than sending key events; they share the methods used by the
            // in-app buttons.
            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                resumeMedia();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                incrementPosi();
                skipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                decrementPosi();
                skipToPrevious();
            }
        });
    }

    /**
     * Prepares the current song on the shared player: the listeners point back at this service,
     * reset clears any earlier source, the stream type is set before preparing as MediaPlayer
     * requires, and a partial wake lock keeps the CPU running while playing. prepareAsync returns
     * at once and playback starts in onPrepared. With no current song the player is left reset and
     * idle.
     */
    final void initMediaPlayer() {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.reset();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        try {

            if (songInfoModelService != null) {
                // The song's data string is the path or URL handed to setDataSource.
                mediaPlayer.setDataSource(songInfoModelService.getData());
                mediaPlayer.prepareAsync();
            }

        } catch (Exception e) {
            // A song that cannot be opened shows a toast with its name and the queue moves
            // forward; because skipToNext calls back into this method, consecutive unplayable
            // songs are passed over one after another.
            Toast.makeText(this, getString(R.string.Cannot_play_service) + songInfoModelService.getSongName(), Toast.LENGTH_SHORT).show();
            incrementPosi();
            // Past the last song there is nothing left to try.
            if (songPosn != songsServiceList.size())
                skipToNext();
        }
    }


    /**
     * Focus gain restores full volume, which undoes ducking but does not restart a paused player.
     * Ducking drops both channels to a tenth of full volume.
     */
    @Override
    public void onAudioFocusChange(int focusState) {
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS: // Lost focus for an unbounded amount of time: pause playback

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pauseMedia();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Lost focus for a short time: pause playback, it is likely to resume
                if (mediaPlayer.isPlaying()) {
                    pauseMedia();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * Returns the same binder for every bind.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    /**
     * Chooses what follows a finished song by the stored repeat status. Status 1 keeps the current
     * song: storage still holds its index, so skipToNext replays it. Status 2 advances and wraps:
     * in a three-song list at stored index 2, the next index 3 equals the size and becomes 0. Any
     * other status advances with incrementPosi.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (storageUtil.getRepeatStatus() == 1) {
            songInfoModelService = songsServiceList.get(songPosn);
        } else if (storageUtil.getRepeatStatus() == 2) {
            songPosn = storageUtil.loadAudioIndex() + 1;
            songsServiceList = storageUtil.loadAudio();
            if (songsServiceList.size() == songPosn) {
                songPosn = 0;
            }

            songInfoModelService = songsServiceList.get(songPosn);
            storageUtil.storeAudioIndex(songPosn);
        } else {
            incrementPosi();
            // Repeat off: the queue ends with its last song, which stays paused at its start.
            if (songPosn == songsServiceList.size()) {
                // The decrement puts the in-memory index back on the last song after incrementPosi
                // ran past it, and the zero resume position makes a later resume seek to its
                // start.
                songPosn--;
                resumePosition = 0;
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Paused"));
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                buildNotifications(PlaybackStateCompat.STATE_PAUSED);
                return;
            }
        }
        skipToNext();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so onCompletion is not called after
     * a playback error and the queue does not advance.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves info events unhandled.
        return false;
    }

    /**
     * Reached when the prepareAsync started in initMediaPlayer finishes: playback starts and the
     * song is passed to MyDBHandler.addSong.
     */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        playMedia();
        myDBHandler.addSong(songInfoModelService);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    /**
     * Called by ShakeDetector; shuffling on shake happens only when the shake setting is on.
     */
    @Override
    public void onShake(int count) {
        if (storageUtil != null && storageUtil.getShakeToShuffleSwitch()) {
            shakeToShuffle();
        }
    }

    /**
     * Jumps to a random song of the stored queue, doing nothing when no song has been chosen yet
     * or the queue is empty. The index is drawn from 0 to size minus 1 and may equal the current
     * one, which then restarts. It is stored and the player re-prepared directly, without
     * skipToNext.
     */
    private void shakeToShuffle() {
        songsServiceList = storageUtil.loadAudio();
        if (songsServiceList == null || songsServiceList.isEmpty() || songPosn == -1) {
            return;
        }

        songPosn = new Random().nextInt(songsServiceList.size());
        songInfoModelService = songsServiceList.get(songPosn);
        storageUtil.storeAudioIndex(songPosn);

        stopMedia();
        mediaPlayer.reset();
        initMediaPlayer();
    }

    /**
     * Called by ShakeDetector for proximity events. A reading below the sensor's maximum range
     * means something is near, which counts as a request for the next song when the hover setting
     * is on.
     */
    @Override
    public void onHover(SensorEvent sensorEvent) {
        if (storageUtil == null)
            return;

        if (storageUtil.getHoverToPlayNextSwitch() && sensorEvent.values[0] < proximitySensor.getMaximumRange()) {
            incrementPosi();
            skipToNext();
        }
    }

    /**
     * Stops only a playing player; callers follow with reset, which MediaPlayer accepts from any
     * state.
     */
    public void stopMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Reads the shared player directly, so it reflects playback started by any path.
     */
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Does nothing unless playing. It saves the position for resumeMedia, then tells the app's
     * screens, the session and the notification that playback paused.
     */
    public void pauseMedia() {
        if (isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Paused"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            buildNotifications(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * When not playing, seeks to the saved position and starts, then reports playing the way
     * pauseMedia reports pausing. When already playing and no pause has been recorded, it sends a
     * PlayNewAudio broadcast, which playNewAudio receives and answers by restarting the stored
     * song.
     */
    public void resumeMedia() {
        if (!isPlaying()) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Played"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStateCompat.STATE_PLAYING);
        } else {
            if (resumePosition == -1) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.PlayNewAudio"));
            }
        }
    }

    /**
     * Plays the song at the index storage holds; it does not move the index, and it does not set
     * songInfoModelService, so initMediaPlayer plays whatever song the caller last set. Example:
     * at the last song, incrementPosi stores nothing and keeps the song, so next restarts the last
     * song. An empty queue or an index of -1 returns quietly; an exception shows a toast.
     */
    final void skipToNext() {
        try {
            songsServiceList = storageUtil.loadAudio();
            songPosn = storageUtil.loadAudioIndex();

            if (songsServiceList == null || songsServiceList.isEmpty() || songPosn == -1)
                return;

            storageUtil.storeAudioIndex(songPosn);
            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();

        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same steps as skipToNext; only the caller's earlier decrementPosi makes it go backwards, and
     * at the first song it restarts that song.
     */
    final void skipToPrevious() {
        try {
            songsServiceList = storageUtil.loadAudio();
            songPosn = storageUtil.loadAudioIndex();

            if (songsServiceList == null || songsServiceList.isEmpty() || songPosn == -1)
                return;

            storageUtil.storeAudioIndex(songPosn);
            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
        }
    }

    private void playMedia() {
        // Only a player that is not yet playing is started, after which the app gets the Handler
        // broadcast and the song details, and the session state and notification are updated.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Handler"));
            SetSongTextAndArt(songInfoModelService);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Offers session actions that fit the state: playing offers pause, paused offers play, and any
     * other state, such as the stopped state sent by onDestroy, offers stop; all three add
     * play-pause and both skips. The position comes from the player and the speed is 1.0.
     */
    private void setMediaPlaybackState(int state) {

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        }
        playbackstateBuilder.setState(state, mediaPlayer.getCurrentPosition(), 1.0f);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Sends the song as a Serializable inside a bundle so the app's screens can show its text and
     * art, followed by a Played broadcast.
     */
    private void SetSongTextAndArt(SongInfoModel songInfoModelService) {
        Intent intent = new Intent("com.pelnotra.musicana.pro.SONG_DEPENDENCIES");
        Bundle bundle = new Bundle();
        bundle.putSerializable("SongInfoModelObj", songInfoModelService);
        intent.putExtra("SongDetails", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Played"));
    }

    /**
     * Called from the Glide callbacks once art is ready. The first call puts the service in the
     * foreground with this notification; later calls only replace it. A default-style notification
     * shown while paused takes the service out of the foreground but keeps the notification, so it
     * can be swiped away, and clears isNotiAlive so the next play enters the foreground again.
     * Custom notifications keep the foreground state while paused.
     */
    final void showNotification(Notification notification, int state) {
        headsetActive = true;
        // Each shown notification also refreshes the session metadata and any home-screen widgets,
        // and headsetActive above enables media-key handling.
        updateMetaData();
        updateWidget(getApplicationContext());
        if (!isNotiAlive) {
            startForeground(NOTIFICATION_ID, notification);
            isNotiAlive = true;
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        if (!isCustom) {
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                stopForeground(false);
                isNotiAlive = false;
            }
        }
    }

    /**
     * The stored switch selects the platform media-style notification or the custom layout.
     */
    private void buildNotifications(final int notificationType) {
        if (storageUtil.getDefaultNotiSwitch()) {
            buildDefaultNotifications(notificationType);
        } else {
            buildCustomNotifications(notificationType);
        }
    }

    /**
     * Builds a media-style notification whose actions, in order, are previous, play or pause, and
     * next; the compact view shows all three by index 0, 1 and 2. Tapping opens MainActivity and
     * dismissing sends ACTION_KILL_APP to this service. A state other than playing or paused gives
     * the middle action an empty label and no intent. The notification is shown only once Glide
     * has loaded the album art or the fallback drawable.
     */
    @SuppressLint("CheckResult")
    private void buildDefaultNotifications(final int notificationType) {
        isCustom = false;

        // Both builders use request code 100 with the same intent and flags 0, so they share one
        // PendingIntent for MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, new Intent(this, MainActivity.class), 0);

        Intent intent = new Intent(this, MediaPlayerService.class).setAction("com.pelnotra.musicana.pro.ACTION_KILL_APP");
        PendingIntent deleteIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);

        String playPauseButtonText = "";
        PendingIntent playPausePendingIntent = null;
        int btnBg = R.drawable.play_song;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel();
        }

        notiB = new NotificationCompat.Builder(this, CHANNEL_ID);

        if (notificationType == PlaybackStateCompat.STATE_PLAYING) {
            playPauseButtonText = "pause";
            btnBg = R.drawable.pause_song;
            playPausePendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE);
        } else if (notificationType == PlaybackStateCompat.STATE_PAUSED) {
            playPauseButtonText = "play";
            playPausePendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The media style, which links the notification to the session token, is skipped on
            // devices whose manufacturer matches the name tested; those get a plain notification
            // with the same actions. Before API 21 the style also shows a cancel button that fires
            // the delete intent.
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
                notiB.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1, 2));
        } else {
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
                notiB.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2).setCancelButtonIntent(deleteIntent).setShowCancelButton(true));
        }


        notiB.setSmallIcon(R.drawable.identifysong);
        // Ongoing only while playing, so a paused notification can be swiped away, which sends the
        // kill action through the delete intent.
        notiB.setOngoing(notificationType == PlaybackStateCompat.STATE_PLAYING);
        notiB.setContentIntent(contentIntent);
        notiB.setDeleteIntent(deleteIntent);
        notiB.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notiB.setContentTitle(songInfoModelService.getSongName());
        notiB.setContentText(songInfoModelService.getArtistName());
        notiB.addAction(R.drawable.previous_song, "previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        notiB.addAction(btnBg, playPauseButtonText, playPausePendingIntent);
        notiB.addAction(R.drawable.next_song, "next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        // The art loads asynchronously; on failure a second load of the bundled drawable builds
        // and shows the notification instead.
        Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@android.support.annotation.NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                notiB.setLargeIcon(bitmap);
                notification = notiB.build();
                showNotification(notification, notificationType);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder_200x200).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@android.support.annotation.NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        notiB.setLargeIcon(bitmap);
                        notification = notiB.build();
                        showNotification(notification, notificationType);
                    }
                });

            }
        });
    }

    /**
     * Runs before every build on API 26 and later. Low importance posts without sound, the
     * launcher badge is hidden and the full content shows on the lock screen.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence name = "Media playback";
        String description = "Media playback controls";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Builds the notification from two RemoteViews layouts, collapsed and expanded, each wiring
     * previous, play/pause, next, close and container taps; close fires the kill action. The text
     * is the song name, artist and, in the big view, album, all in white. Like the default
     * builder, it is shown only after the art load finishes.
     */
    private void buildCustomNotifications(final int notificationType) {
        isCustom = true;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, new Intent(this, MainActivity.class), 0);

        Intent intent = new Intent(this, MediaPlayerService.class).setAction("com.pelnotra.musicana.pro.ACTION_KILL_APP");
        PendingIntent deleteIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);

        final RemoteViews smallViews = new RemoteViews(getPackageName(), R.layout.notification_small);
        final RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_big);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel();
        }

        bigViews.setOnClickPendingIntent(R.id.playPrevious, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        // The play-pause intent set here is always replaced below, in each view, by an explicit
        // play or pause intent chosen by state.
        bigViews.setOnClickPendingIntent(R.id.playPause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE));
        bigViews.setOnClickPendingIntent(R.id.playNext, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        bigViews.setOnClickPendingIntent(R.id.notiContainer, contentIntent);
        bigViews.setOnClickPendingIntent(R.id.close, deleteIntent);

        smallViews.setOnClickPendingIntent(R.id.playPrevious, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        smallViews.setOnClickPendingIntent(R.id.playPause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE));
        smallViews.setOnClickPendingIntent(R.id.playNext, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        smallViews.setOnClickPendingIntent(R.id.notiContainer, contentIntent);
        smallViews.setOnClickPendingIntent(R.id.close, deleteIntent);

        smallViews.setTextViewText(R.id.songName, songInfoModelService.getSongName());
        smallViews.setTextViewText(R.id.artistName, songInfoModelService.getArtistName());
        smallViews.setTextColor(R.id.songName, getResources().getColor(R.color.white));
        smallViews.setTextColor(R.id.artistName, getResources().getColor(R.color.white));

        bigViews.setTextViewText(R.id.songName, songInfoModelService.getSongName());
        bigViews.setTextViewText(R.id.artistName, songInfoModelService.getArtistName());
        bigViews.setTextViewText(R.id.albumName, songInfoModelService.getAlbum());
        bigViews.setTextColor(R.id.songName, getResources().getColor(R.color.white));
        bigViews.setTextColor(R.id.artistName, getResources().getColor(R.color.white));
        bigViews.setTextColor(R.id.albumName, getResources().getColor(R.color.white));

        // Playing shows the pause icon and sends pause; any other state shows the play icon and
        // sends play.
        if (notificationType == PlaybackStateCompat.STATE_PLAYING) {
            bigViews.setImageViewResource(R.id.playPause, R.drawable.pause_song);
            smallViews.setImageViewResource(R.id.playPause, R.drawable.pause_song);
            bigViews.setOnClickPendingIntent(R.id.playPause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        } else {
            bigViews.setImageViewResource(R.id.playPause, R.drawable.play_song);
            smallViews.setImageViewResource(R.id.playPause, R.drawable.play_song);
            bigViews.setOnClickPendingIntent(R.id.playPause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        }

        if (notificationType == PlaybackStateCompat.STATE_PLAYING) {
            smallViews.setOnClickPendingIntent(R.id.playPause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        } else {
            smallViews.setOnClickPendingIntent(R.id.playPause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        }

        // This builder sets no ongoing flag or delete intent; the close button carries the kill
        // action, and showNotification keeps the service in the foreground for custom
        // notifications.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, CHANNEL_ID).setCustomContentView(smallViews).setCustomBigContentView(bigViews)
                .setSmallIcon(R.drawable.identifysong);

        Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@android.support.annotation.NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                smallViews.setImageViewBitmap(R.id.albumArt, bitmap);
                bigViews.setImageViewBitmap(R.id.albumArt, bitmap);
                notification = notificationBuilder.build();
                showNotification(notification, notificationType);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder_200x200).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@android.support.annotation.NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        smallViews.setImageViewBitmap(R.id.albumArt, bitmap);
                        bigViews.setImageViewBitmap(R.id.albumArt, bitmap);
                        notification = notificationBuilder.build();
                        showNotification(notification, notificationType);
                    }
                });

            }
        });
    }

    /**
     * Tells the app's screens that playback paused and marks the session stopped before tearing
     * down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Service", "onDestroy");
        headsetActive = false;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Paused"));
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        // The sensors are unregistered and the listener cleared so no shake or hover callback
        // arrives after destruction.
        mSensorManager.unregisterListener(mShakeDetector, mAccelerometer);
        mSensorManager.unregisterListener(mShakeDetector, proximitySensor);
        mShakeDetector.setOnShakeListener(null);

        // On API 19 and lower, the notification is cleared here only after the task was removed;
        // on every version the receivers are unregistered below. Each receiver field is set to
        // null after unregistering, so a repeated pass skips it.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (isRemovedFromTask) {
                BaseActivity.serviceBound = false;

                if (notificationManager != null) {
                    notiB.setAutoCancel(true);
                    notiB.setOngoing(false);
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    notificationManager.cancel(NOTIFICATION_ID);
                }
                instance = null;
            }
        }
        {
            BaseActivity.serviceBound = false;
            instance = null;

            if (playNewAudio != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(playNewAudio);
                playNewAudio = null;
            }

            if (becomingNoisyReceiver != null) {
                unregisterReceiver(becomingNoisyReceiver);
                becomingNoisyReceiver = null;
            }

            if (ActivityPlayBackButtons != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(ActivityPlayBackButtons);
                ActivityPlayBackButtons = null;
            }

            if (handleSeekbar != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(handleSeekbar);
                handleSeekbar = null;
            }

            if (sleepTimerBroadcast != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimerBroadcast);
                sleepTimerBroadcast = null;
            }
        }

        // Undoes what requestAudioFocus set up, the media-button component and the focus request,
        // then releases the session.
        if (audioManager != null && mReceiverComponent != null) {
            audioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
        }
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        if (mediaSession != null)
            mediaSession.release();

        // LISTEN_NONE stops the call-state callbacks.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }

        // Each audio effect is released and its field cleared.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    /**
     * Called when the app's task is removed from recents. If no notification holds the foreground
     * and the last one was default style, as before any notification or after a default pause,
     * playback and the service stop; otherwise the service keeps running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isRemovedFromTask = true;

        if (!isNotiAlive && !isCustom) {
            stopMedia();
            stopSelf();
        }
    }

    @Override
    public void updateBandLevels(int index, int level) {
        try {
            // The level, shifted by lowerBandLevel, is in millibels. Example: with a range starting
            // at -1500, a slider value of 1500 gives 0 mB. Failures, including a missing equalizer,
            // are swallowed.
            equalizer.setBandLevel((short) index, (short) (level + lowerBandLevel));
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns null before initEqualizer succeeds or after onDestroy.
     */
    public Equalizer getEqualizerInstance() {
        return equalizer;
    }

    /**
     * Unlike the setters, nothing is caught here, so an equalizer must exist first.
     */
    public short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    /**
     * pos is a platform preset index counted from 0; an out-of-range index or a missing equalizer
     * is ignored.
     */
    @Override
    public void setPresets(int pos) {
        try {
            equalizer.usePreset((short) pos);
        } catch (Exception ignored) {

        }
    }

    /**
     * Enables or disables the equalizer, bass boost and loudness together; a missing effect makes
     * its call throw, which is ignored.
     */
    @Override
    public void updateEqualizerStatus(boolean status) {
        try {
            equalizer.setEnabled(status);
        } catch (Exception ignored) {

        }
        // Bass boost and loudness follow the switch too; made now if the service started with it off.
        if (status && bassBoost == null) {
            initBass();
            initAmp();
        }
        try {
            bassBoost.setEnabled(status);
            loudnessEnhancer.setEnabled(status);
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes the equalizer once, on the player's audio session, and restores the stored choice when
     * the stored status is on. Spinner 0 uses the first stored custom level string; 1 to N, where
     * N is the platform preset count, uses platform preset spinner minus 1; higher values use the
     * saved level string at spinner minus (N plus 1). Example: with 10 platform presets, spinner
     * 12 picks saved entry 1. Any failure is ignored and leaves the equalizer as far as it got.
     */
    private void initEqualizer() {
        if (equalizer == null) {
            try {
                equalizer = new Equalizer(1002, mediaPlayer.getAudioSessionId());
                lowerBandLevel = equalizer.getBandLevelRange()[0];

                if (storageUtil.getEqualizerStatus()) {
                    equalizer.setEnabled(true);
                    if (storageUtil.getPresetSpinner() == 0) {
                        // A level string holds five comma-separated values, for bands 0 to 4.
                        // Example: "1500,1200" splits into 1500 and 1200; with a lowerBandLevel of
                        // -1500 they set 0 mB and -300 mB.
                        String[] defaultValues = storageUtil.loadEqualizerPresetProgressWhnNoSelect().get(0).replace(",", " ").trim().split(" ");
                        equalizer.setBandLevel((short) 0, (short) (Integer.parseInt(defaultValues[0]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 1, (short) (Integer.parseInt(defaultValues[1]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 2, (short) (Integer.parseInt(defaultValues[2]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 3, (short) (Integer.parseInt(defaultValues[3]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 4, (short) (Integer.parseInt(defaultValues[4]) + lowerBandLevel));
                    } else if (storageUtil.getPresetSpinner() > 0 && storageUtil.getPresetSpinner() <= equalizer.getNumberOfPresets()) {
                        // The spinner counts platform presets from 1, while usePreset counts from
                        // 0.
                        equalizer.usePreset((short) (storageUtil.getPresetSpinner() - 1));
                    } else {
                        int pos = (storageUtil.getPresetSpinner() - (equalizer.getNumberOfPresets() + 1));
                        String[] defaultValues = storageUtil.loadEqualizerPresetProgressArray().get(pos).replace(",", " ").trim().split(" ");
                        equalizer.setBandLevel((short) 0, (short) (Integer.parseInt(defaultValues[0]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 1, (short) (Integer.parseInt(defaultValues[1]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 2, (short) (Integer.parseInt(defaultValues[2]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 3, (short) (Integer.parseInt(defaultValues[3]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 4, (short) (Integer.parseInt(defaultValues[4]) + lowerBandLevel));
                    }
                    // After the service's own levels are set, the standard close-session broadcast
                    // is sent for this audio session.
                    unbindSystemEqualizer(mediaPlayer.getAudioSessionId());
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Makes bass boost on the player's session when the stored status is on. The settings object
     * is parsed from the effect's current properties string so only the strength field changes;
     * the stored progress goes through a string into a short, and the platform range for strength
     * is 0 to 1000. Failures are ignored and leave bassBoost null or partly set.
     */
    private void initBass() {
        try {
            if (storageUtil.getEqualizerStatus()) {
                bassBoost = new BassBoost(1002, mediaPlayer.getAudioSessionId());
                bassSetting = new BassBoost.Settings(bassBoost.getProperties().toString());
                bassBoost.setEnabled(true);

                bassSetting.strength = Short.parseShort(String.valueOf(storageUtil.getBassBoostProgress()));
                bassBoost.setProperties(bassSetting);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes the loudness enhancer on the player's session when the stored status is on. The stored
     * progress is a target gain in millibels, so 1000 means +10 dB. Failures are ignored.
     */
    private void initAmp() {
        try {
            if (storageUtil.getEqualizerStatus()) {
                loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    loudnessEnhancer.setEnabled(true);
                    loudnessEnhancer.setTargetGain(storageUtil.getLoudnessProgress());
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The float is cast to short, so a fraction is dropped: 512.7 sets a strength of 512. Nothing
     * happens until initBass has made the effect.
     */
    public void setBassProgress(float bassProgress) {
        if (bassBoost != null) {
            try {
                bassBoost.setStrength((short) bassProgress);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * amp is a target gain in millibels; nothing happens until initAmp has made the effect.
     */
    public void setAmp(int amp) {
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setTargetGain(amp);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the platform's close-control-session broadcast for this audio session and package, the
     * signal audio-effect control apps receive when an app stops offering a session to them.
     */
    private void unbindSystemEqualizer(int audioSessionId) {
        Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(i);
    }

    /**
     * Loads album art through Glide and, when it arrives or when the bundled drawable replaces it
     * after a failure, writes title, artist and optional art into the session metadata. The blur
     * setting only adds a BlurTransformation to the art load; both branches fill the metadata the
     * same way. For songs whose data starts with http the artist is left empty, and art goes in
     * only when the lock-screen art switch is on.
     */
    private void updateMetaData() {
        if (storageUtil.getBlurCoverSwitch()) {
            try {
                Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork()).apply(new RequestOptions().transform(new BlurTransformation())).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@android.support.annotation.NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                if (songInfoModelService.getData().startsWith("http")) {
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                } else {
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                }
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                if (storageUtil.getShowArtLockscreenSwitch()) {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                                }
                                mediaSession.setMetadata(metaDataBuilder.build());
                            }
                        });
                        // Returning false lets Glide finish its normal failure handling; the
                        // fallback drawable load runs on its own.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (songInfoModelService.getData().startsWith("http")) {
                            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                        } else {
                            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                        }
                        metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                        if (storageUtil.getShowArtLockscreenSwitch()) {
                            metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                            metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                        }
                        mediaSession.setMetadata(metaDataBuilder.build());
                        // Returning true tells Glide the listener consumed the bitmap, so the
                        // submit() target is not notified.
                        return true;
                    }
                }).submit();
            } catch (Exception ignored) {
            }
        } else {
            try {
                Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork()).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@android.support.annotation.NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                if (songInfoModelService.getData().startsWith("http")) {
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                } else {
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                }
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                if (storageUtil.getShowArtLockscreenSwitch()) {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                                }
                                mediaSession.setMetadata(metaDataBuilder.build());
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (songInfoModelService.getData().startsWith("http")) {
                            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                        } else {
                            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                        }
                        metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                        if (storageUtil.getShowArtLockscreenSwitch()) {
                            metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                            metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                        }
                        mediaSession.setMetadata(metaDataBuilder.build());
                        return true;
                    }
                }).submit();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with the current widget IDs to the provider the stored widget
     * type names, or to both for the combined value; any other value updates none. Exceptions, for
     * example from a missing type, are ignored.
     */
    private void updateWidget(Context context) {
        try {
            Intent it;
            int[] ids;
            if (storageUtil.getWidgetType().equals("WidgetSmall")) {
                it = new Intent(context, MusicanaWidgetSmall.class);
                it.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(it);
            } else if (storageUtil.getWidgetType().equals("WidgetMedium")) {
                it = new Intent(context, MusicanaWidgetMedium.class);
                it.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(it);

            } else if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {
                it = new Intent(context, MusicanaWidgetSmall.class);
                it.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class)));
                context.sendBroadcast(it);

                it = new Intent(context, MusicanaWidgetMedium.class);
                it.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class)));
                context.sendBroadcast(it);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Binder returned by onBind. It holds the service passed to its constructor, so a client bound
     * in the same process can call getService and use the service directly.
     */
    public class LocalBinder extends Binder {
        private MediaPlayerService service;

        public MediaPlayerService getService() {
            return service;
        }

        public LocalBinder(MediaPlayerService service) {
            this.service = service;
        }
    }
}
