/*
 * Drives a small home-screen music widget. It builds RemoteViews with click targets for the three
 * playback buttons and the container, and fills in the title, artist and artwork of the stored
 * song at the stored index. When adaptive mode is on, it tints the buttons from the artwork's
 * palette. Button taps come back to this provider as broadcasts, and onReceive either starts
 * MediaPlayerService with a widget-specific action or, if the service is already running, sends it
 * a local broadcast. onEnabled and onDisabled keep a stored widget-type record that also tracks a
 * medium widget, and the storageUtil field set at each entry point is read later by the
 * asynchronous image and palette callbacks.
 */
package com.pelnotra.musicana.pro.views.widgets;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Palette.PaletteAsyncListener;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.thisisdjmcee.player.pro.R;

/**
 * Handles both the system's widget lifecycle broadcasts and the broadcasts fired by its own
 * buttons, since getPendingSelfIntent addresses every button tap to this class.
 */
public class MusicanaWidgetSmall extends AppWidgetProvider {

    /**
     * Action names set on the button broadcasts and compared in onReceive. A tap whose action
     * matches none of them does nothing beyond the base-class handling.
     */
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String refresh = "refreshOnClick";
    /**
     * Reassigned by updateAppWidget, onUpdate, onEnabled and onDisabled before use. The Glide
     * listeners and updatePlayBackButtonsColor read it later, so it must be set before any request
     * is submitted.
     */
    StorageUtil storageUtil;

    /**
     * Every button uses request code 0 with FLAG_UPDATE_CURRENT. The three pending intents still
     * stay distinct because their intents differ by action, and intent matching compares the
     * action.
     */
    private PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, /*requestCode*/ 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The container tap launches MainActivity directly rather than broadcasting back to this
     * provider, using request code 10 and no flags.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {

        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 10, intent, 0);

    }

    /**
     * Matches by fully qualified class name against every running-service entry the
     * ActivityManager reports. It returns false when the manager is unavailable or when no entry
     * matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes one widget instance by the same steps as the body of the onUpdate loop. The views
     * are pushed either at once or later from the Glide listener, depending on whether a playlist
     * is stored and the request can be built.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.musicana_widget_small);

        // Set before the request is built because the listeners and updatePlayBackButtonsColor
        // read this field when they run.
        storageUtil = new StorageUtil(context);

        // setting on click listeners to the buttons of widget.
        views.setOnClickPendingIntent(R.id.previousSongButton, getPendingSelfIntent(context, previousSongOnClick));
        views.setOnClickPendingIntent(R.id.playPauseButton, getPendingSelfIntent(context, playPauseSongOnClick));
        views.setOnClickPendingIntent(R.id.nextSongButton, getPendingSelfIntent(context, nextSongOnClick));
        // This tap opens the app instead of sending a player command.
        views.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));


        // With no stored playlist, or a request that cannot be built, only the buttons and the
        // container tap are pushed.
        if (storageUtil.loadAudio() != null) {
            try {
                // submit() loads in the background. The listener fills and pushes the views once
                // the artwork arrives or fails. A failure while building the request, such as a
                // stored index outside the list, is logged here.
                Glide.with(context)
                        .asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions().override(480, 342))
                        .listener(new RequestListener<Bitmap>() {
                            // Returning false lets Glide also pass the failure on to the target
                            // created by submit().
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Artwork could not be loaded, fall back to the placeholder
                                final Bitmap defaultArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                                views.setImageViewBitmap(R.id.albumArt, defaultArtwork);
                                // The title and artist are read from storage again when the
                                // callback runs, not when the request was built.
                                views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());

                                // The play/pause icon and the tint change only when the service
                                // instance is set. The icon mirrors the player state at the
                                // moment the artwork loads.
                                if (MediaPlayerService.instance != null) {

                                    // A player that is paused or stopped shows the play icon, and
                                    // one that is playing shows the pause icon.
                                    if (!MediaPlayerService.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);

                                    } else {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                    }
                                    // With adaptive mode on, the palette is generated
                                    // asynchronously, so the push below happens first with the
                                    // layout's tint and a second push follows from onGenerated.
                                    // Without a service instance there is one push, and the
                                    // buttons keep the layout's default tint.
                                    updatePlayBackButtonsColor(defaultArtwork, views, appWidgetManager, appWidgetId);
                                }
                                // Instruct the widget manager to update the widget
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                // False means the failure is not consumed here.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                // The bitmap was requested with an override of 480 by 342 pixels.
                                views.setImageViewBitmap(R.id.albumArt, resource);
                                views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());


                                if (MediaPlayerService.instance != null) {

                                    if (!MediaPlayerService.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                    } else {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                    }
                                    // With instance set, the views reach the widget through
                                    // updatePlayBackButtonsColor, which calls updateAppWidget in
                                    // every branch.
                                    updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                }
                                // Instruct the widget manager to update the widget
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                // False leaves the resource to be delivered to the submit() target
                                // as well.
                                return false;
                            }
                        })
                        .submit();
            } catch (Exception e) {
                Log.e("Widget", "Cannot load the stored song", e);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Reads the adaptive switch from storageUtil, so the field must already be set. When the
     * switch is off, all three buttons get white and the views are pushed at once. When it is on,
     * the push happens in the palette callback after the tint is chosen.
     */
    final void updatePlayBackButtonsColor(Bitmap artworkBitmap, final RemoteViews views, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        if (storageUtil.getAdaptiveWidgetSwitch()) {
            // Generation runs in the background, and onGenerated receives the finished palette.
            Palette.from(artworkBitmap).generate(new PaletteAsyncListener() {
                @Override
                public void onGenerated(@NonNull Palette palette) {

                    // The light vibrant swatch is null when the palette finds no colour of that
                    // kind. That case falls back to white, the same tint the non-adaptive branch
                    // uses.
                    Palette.Swatch vibrant = palette.getLightVibrantSwatch();

                    if (vibrant == null) {

                        // RemoteViews calls ImageView.setColorFilter(int) by this method name,
                        // with the colour given as packed ARGB.
                        views.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
                        views.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
                        views.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);

                    } else {
                        Log.e("WidgetButtons", "Inside palette");
                        // All three buttons share the swatch's single RGB value, so they always
                        // match.
                        views.setInt(R.id.previousSongButton, "setColorFilter", vibrant.getRgb());
                        views.setInt(R.id.playPauseButton, "setColorFilter", vibrant.getRgb());
                        views.setInt(R.id.nextSongButton, "setColorFilter", vibrant.getRgb());


                    }

                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
        } else {
            // Non-adaptive mode forces white so that a colour left from an earlier adaptive render
            // does not persist.
            views.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
            views.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
            views.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Each id gets its own RemoteViews, its own set of click targets and its own Glide request. An
     * empty id array leaves every widget unchanged.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {


            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.musicana_widget_small);

            // Reassigned on each pass through the loop. All pending listeners share this one
            // field.
            storageUtil = new StorageUtil(context);

            // setting on click listeners to the buttons of widget.
            views.setOnClickPendingIntent(R.id.previousSongButton, getPendingSelfIntent(context, previousSongOnClick));
            views.setOnClickPendingIntent(R.id.playPauseButton, getPendingSelfIntent(context, playPauseSongOnClick));
            views.setOnClickPendingIntent(R.id.nextSongButton, getPendingSelfIntent(context, nextSongOnClick));
            // The container tap opens the app, as in updateAppWidget.
            views.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));


            // With no playlist stored, only the click targets are pushed, through the else branch.
            if (storageUtil.loadAudio() != null) {
                try {
                    // An index outside the stored list throws while the model is being built. That
                    // throw lands in the catch block, which still pushes the click targets.
                    Glide.with(context)
                            .asBitmap()
                            .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                            .apply(new RequestOptions().override(480, 342))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Artwork could not be loaded, fall back to the placeholder
                                    final Bitmap defaultArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                                    views.setImageViewBitmap(R.id.albumArt, defaultArtwork);
                                    views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                    views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());

                                    if (MediaPlayerService.instance != null) {

                                        if (!MediaPlayerService.mediaPlayer.isPlaying()) {
                                            views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        } else {
                                            views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        }
                                        // As in updateAppWidget, an adaptive tint leads to a
                                        // second push once the palette is ready.
                                        updatePlayBackButtonsColor(defaultArtwork, views, appWidgetManager, appWidgetId);
                                    }
                                    // Instruct the widget manager to update the widget
                                    appWidgetManager.updateAppWidget(appWidgetId, views);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    views.setImageViewBitmap(R.id.albumArt, resource);
                                    views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                    views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());


                                    if (MediaPlayerService.instance != null) {

                                        if (!MediaPlayerService.mediaPlayer.isPlaying()) {
                                            views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        } else {
                                            views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        }
                                        // The fetched artwork, not the placeholder, is what the
                                        // palette samples here.
                                        updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                    }
                                    // Instruct the widget manager to update the widget
                                    appWidgetManager.updateAppWidget(appWidgetId, views);
                                    return false;
                                }
                            })
                            .submit();
                } catch (Exception e) {
                    Log.e("Widget", "Cannot load the stored song", e);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            } else {
                // No playlist stored yet: the buttons and the container tap still work.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Adds nothing to the base-class handling when instances are removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the first small widget is placed. For example, a stored "WidgetMedium" becomes
     * "WidgetMediumAndWidgetSmall", and any other value, including an empty string, becomes
     * "WidgetSmall". getWidgetType must return a non-null value, since equals is called on it.
     */
    @Override
    public void onEnabled(Context context) {
        storageUtil = new StorageUtil(context);
        if (storageUtil.getWidgetType().equals("WidgetMedium")) {
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        } else {
            storageUtil.setWidgetType("WidgetSmall");
        }
    }

    /**
     * Runs when the last small widget is removed. It keeps the stored widget-type record: if both
     * sizes were recorded, only the medium one remains. In every other case the record is cleared.
     */
    @Override
    public void onDisabled(Context context) {

        storageUtil = new StorageUtil(context);
        // This is the reverse of onEnabled: the combined value drops back to "WidgetMedium".
        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {
            storageUtil.setWidgetType("WidgetMedium");
        } else {
            storageUtil.setWidgetType("");
        }
    }

    /**
     * super.onReceive runs first, so the system's update, enable, disable and delete broadcasts
     * still reach the lifecycle methods above. After that, only the three button actions are
     * handled here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equals(nextSongOnClick)) {
            // A local broadcast reaches only receivers registered in this process, so when the
            // service is not running it is started instead, with an action that names the
            // requested command.
            if (!isServiceRunning(MediaPlayerService.class, context)) {
                Intent widgetServiceIntent = new Intent(context, MediaPlayerService.class);
                widgetServiceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET");
                // From Android 8.0 on, a background app must use startForegroundService, and the
                // started service is then expected to call startForeground promptly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(widgetServiceIntent);
                } else {
                    context.startForegroundService(widgetServiceIntent);
                }
            } else {
                // The running service is told through an in-process broadcast rather than a new
                // start command.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent playNextSongIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
                localBroadcastManager.sendBroadcast(playNextSongIntent);
            }
        } else if (intent.getAction().equals(previousSongOnClick)) {
            // Same start-or-broadcast choice as for next, carrying the previous-track actions.
            if (!isServiceRunning(MediaPlayerService.class, context)) {
                Intent widgetServiceIntent = new Intent(context, MediaPlayerService.class);
                widgetServiceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(widgetServiceIntent);
                } else {
                    context.startForegroundService(widgetServiceIntent);
                }
            } else {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent playPreviousSongIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
                localBroadcastManager.sendBroadcast(playPreviousSongIntent);
            }
        } else if (intent.getAction().equals(playPauseSongOnClick)) {
            // Same start-or-broadcast choice, carrying the play/pause toggle actions.
            if (!isServiceRunning(MediaPlayerService.class, context)) {
                Intent widgetServiceIntent = new Intent(context, MediaPlayerService.class);
                widgetServiceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(widgetServiceIntent);
                } else {
                    context.startForegroundService(widgetServiceIntent);
                }
            } else {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent playPauseIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                localBroadcastManager.sendBroadcast(playPauseIntent);
            }
        }
    }

}
