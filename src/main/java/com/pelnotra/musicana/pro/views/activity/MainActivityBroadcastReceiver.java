/*
 * Listens for the app's custom broadcast actions and turns each one into an update of
 * MainActivity's UI. It reaches directly into the activity's fields: its background views, its
 * pager adapter and fragments, its sliding panel, and its paused flag. Tab fragments are found by
 * looking up the position of their localized heading, then cast to the expected fragment type.
 * Fragments are refreshed only when attached. Some actions act only while the activity is paused,
 * and others only while it is resumed.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.views.fragments.Playlists;
import com.pelnotra.musicana.pro.views.fragments.Songs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

class MainActivityBroadcastReceiver extends BroadcastReceiver {

    private MainActivity activity;

    MainActivityBroadcastReceiver(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched by exact string in an if-else chain, so at most one branch runs per
        // broadcast, and unknown actions are ignored.
        if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND")){
            String background_uri = intent.getExtras().getString("background_uri");
            // A broadcast without the background_uri extra changes nothing.
            if(background_uri!=null) {
                Uri uri = Uri.parse(background_uri);
                // No disk caching means the image is reloaded from the uri each time rather than
                // taken from Glide's disk cache; dontAnimate swaps it in with no transition.
                Glide.with(activity)
                        .load(uri)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate())
                        .into(activity.viewPagerBackground);
                // The side menu gets the same uri, so both backgrounds stay in step.
                activity.resideMenu.setBackground(uri);
            }
        } else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME")){
            // The position comes from matching the localized Playlists heading against the
            // adapter's titles, so tab titles and the string resource must agree for the right
            // fragment to be found.
            int listpos = activity.adapter.getPosiFromTitle(activity.getString(R.string.Playlists_heading));
            Playlists playlistfrag = (Playlists) activity.adapter.getFragment(listpos);
            // A fragment that is not attached to the activity is skipped, so no refresh runs
            // against a detached view.
            if(playlistfrag.isAdded()) {
                playlistfrag.updatePlaylist();
            }
        } else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS")){
            int listpos = activity.adapter.getPosiFromTitle(activity.getString(R.string.Song_heading));
            Songs songfrag = (Songs) activity.adapter.getFragment(listpos);
            if(songfrag.isAdded()) {
                songfrag.updateSongs();
            }
        } else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER")) {
            int listpos = activity.adapter.getPosiFromTitle(activity.getString(R.string.Song_heading));
            Songs songfrag = (Songs) activity.adapter.getFragment(listpos);
            if(songfrag.isAdded()) {
                songfrag.updateSongs();
            }
        }else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER")) {
            int listpos = activity.adapter.getPosiFromTitle(activity.getString(R.string.Song_heading));
            Songs songfrag = (Songs) activity.adapter.getFragment(listpos);
            if(songfrag.isAdded()) {
                songfrag.updateSongs();
            }
        } else if(intent.getAction().equals("com.pelnotra.musicana.pro.UPDATE_MAINACTIVITY_VIEWPAGER")){
            // The song list is reloaded here only while the activity is paused; a resumed activity
            // ignores this action.
            if(activity.isPaused) {
                int listpos = activity.adapter.getPosiFromTitle(activity.getString(R.string.Song_heading));
                Songs songfrag = (Songs) activity.adapter.getFragment(listpos);
                if (songfrag.isAdded()) {
                    songfrag.updateSongs();
                }
            }
        } else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")){
            // Collapsing is skipped while paused, so the panel is left in its current state until
            // the activity is next active.
            if(!activity.isPaused) {
                activity.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS")){
            // Rebuilds the pager's tabs from scratch on the activity's own view pager.
            activity.setupViewPager(activity.viewPager);
        }
    }
}
