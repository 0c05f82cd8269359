/*
 * Drives the medium home-screen widget: it draws the current track and forwards button taps to the
 * playback service. For each widget id, onUpdate wires the three playback buttons to broadcasts
 * back to this class and the container to MainActivity. Glide then loads the artwork of the stored
 * current track, and the callback fills the title, artist, play or pause icon and, when enabled,
 * palette-derived button tints. onReceive turns those broadcasts into a service start or a local
 * broadcast, depending on whether MediaPlayerService is running. The storageUtil field is shared:
 * updateAppWidget and onEnabled or onDisabled set it, and the Glide and palette callbacks read it
 * later.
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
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
 * Implementation of App Widget functionality.
 */
public class MusicanaWidgetMedium extends AppWidgetProvider {
    /**
     * Reassigned on every update and lifecycle call; updatePlayBackButtonsColor reads it, so it
     * must only run after updateAppWidget has set it.
     */
    StorageUtil storageUtil;
    /**
     * Passed only to getPendingSelfIntentToOpenActivity, which never puts its action argument into
     * the intent.
     */
    private static final String refresh = "refreshOnClick";
    /**
     * These action strings are what onReceive matches against the intents built by
     * getPendingSelfIntent.
     */
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";

    /**
     * An explicit broadcast back to this provider. All three buttons use request code 0, but their
     * actions differ and actions take part in Intent.filterEquals, so each button gets its own
     * PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
     */
    private PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity with request code 10 and no flags; the action argument is not used, so
     * every caller gets the same PendingIntent.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 10, intent, 0);
    }

    /**
     * Returns true as soon as a running service's class name equals serviceClass's name; returns
     * false when the ActivityManager is unavailable or no service matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null){
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE))
                if (serviceClass.getName().equals(service.service.getClassName()))
                    return true;
        }
        return false;
    }

    /**
     * Rebuilds the whole RemoteViews for one widget: click handlers first, then artwork, titles
     * and play state once Glide finishes. When no audio list is stored, only the click handlers
     * are pushed.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.e("Widget", "UpdateAppWidget");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.musicana_widget);
        storageUtil = new StorageUtil(context);
        // The handlers are set before the artwork branch, so the widget gets working buttons even
        // when no audio list is stored and only the else branch pushes.
        remoteViews.setOnClickPendingIntent(R.id.previousSongButton, getPendingSelfIntent(context, previousSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.playPauseButton, getPendingSelfIntent(context, playPauseSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.nextSongButton, getPendingSelfIntent(context, nextSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));
        // The list and index are read from storage again for the request and in each callback, so
        // the callbacks show whatever is stored when they run.
        if (storageUtil.loadAudio() != null) {
            try {
                // Any exception thrown while the request is built, for example an index outside
                // the stored list, is caught below. This widget then gets no update from this
                // call.
                Glide.with(context)
                        .asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions().override(480, 342))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                //setting placeholder artwork if artwork is not available for any song
                                Bitmap placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.placeholder);
                                // The failure path sets artwork and text but leaves the play icon
                                // and button tint as they were; returning false lets Glide go on
                                // with its normal failure handling.
                                remoteViews.setImageViewBitmap(R.id.albumArt, placeHolderBitmap);
                                remoteViews.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                remoteViews.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                remoteViews.setImageViewBitmap(R.id.albumArt, bitmap);
                                remoteViews.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                remoteViews.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                // The play or pause icon and the tint change only while the
                                // service's static instance exists; otherwise the icon keeps its
                                // previous state.
                                if(MediaPlayerService.instance != null){
                                    if(!MediaPlayerService.mediaPlayer.isPlaying())
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                    else
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                    // Palette generation may push a second update later with
                                    // tinted buttons; the push below first shows the artwork and
                                    // text untinted.
                                    updatePlayBackButtonsColor(bitmap, remoteViews, appWidgetManager, appWidgetId);
                                }
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                return false;
                            }
                        }).submit();
            } catch (Exception e) {}
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    final void updatePlayBackButtonsColor(Bitmap bitmap, RemoteViews remoteViews, final AppWidgetManager appWidgetManager, final int appWidgetId){
        // When the adaptive switch is on, all three buttons are tinted with the light vibrant
        // swatch's RGB, or white if the artwork yields no such swatch; when it is off, they are
        // always white.
        if(storageUtil.getAdaptiveWidgetSwitch()) {
            // Generation is asynchronous; the captured remoteViews are changed and pushed again
            // once the palette is ready.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch vibrant = palette.getLightVibrantSwatch();
                    if (vibrant == null) {
                        remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
                        remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
                        remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);
                    } else {
                        Log.e("WidgetButtons", "Inside palette");
                        remoteViews.setInt(R.id.previousSongButton, "setColorFilter", vibrant.getRgb());
                        remoteViews.setInt(R.id.playPauseButton, "setColorFilter", vibrant.getRgb());
                        remoteViews.setInt(R.id.nextSongButton, "setColorFilter", vibrant.getRgb());
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            });
        }
        else{
            remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
            remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
            remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        Log.e("Widget", "onUpdate");
        // Each id gets its own RemoteViews and its own Glide request; an empty array updates
        // nothing.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onEnabled and the
        // others before the custom actions are checked here.
        super.onReceive(context, intent);
        if (intent.getAction().equals(nextSongOnClick)) {
            // When the service is not running, it is started with a widget-specific action so it
            // can start playback itself. From O on, startForegroundService is used because a
            // background app may not call startService.
            if(!isServiceRunning(MediaPlayerService.class, context)){
                Intent widgetServiceIntent = new Intent(context, MediaPlayerService.class);
                widgetServiceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET");
                if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.O) {
                    context.startService(widgetServiceIntent);
                }
                else
                    context.startForegroundService(widgetServiceIntent);
            }
            else
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT"));
        }
        else if (intent.getAction().equals(previousSongOnClick)) {
            if(!isServiceRunning(MediaPlayerService.class, context)){
                Intent widgetServiceIntent = new Intent(context, MediaPlayerService.class);
                widgetServiceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET");
                if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.O){
                    context.startService(widgetServiceIntent);
                }
                else
                    context.startForegroundService(widgetServiceIntent);
            }
            else
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS"));
        }
        else if (intent.getAction().equals(playPauseSongOnClick)) {
            if(!isServiceRunning(MediaPlayerService.class, context)){
                Intent widgetServiceIntent = new Intent(context, MediaPlayerService.class);
                widgetServiceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
                // The version test is written the other way round from the two branches above, but
                // it picks the same call for each version.
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(widgetServiceIntent);
                }
                else
                    context.startService(widgetServiceIntent);
            }
            else
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget is created
        storageUtil = new StorageUtil(context);
        // Records which widget sizes are placed: "WidgetSmall" becomes
        // "WidgetMediumAndWidgetSmall", and any other stored value, including an empty one,
        // becomes "WidgetMedium".
        if(storageUtil.getWidgetType().equals("WidgetSmall"))
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        else
            storageUtil.setWidgetType("WidgetMedium");
    }

    /**
     * Runs when the last medium widget is removed. Reverses onEnabled by removing Medium from the
     * stored type, which leaves WidgetSmall or an empty string.
     */
    @Override
    public void onDisabled(Context context) {
        storageUtil = new StorageUtil(context);
        if(storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall"))
            storageUtil.setWidgetType("WidgetSmall");
        else
            storageUtil.setWidgetType("");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Only defers to the superclass; the stored widget type is changed in onDisabled, not
        // here.
        super.onDeleted(context, appWidgetIds);
    }
}
