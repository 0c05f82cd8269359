/*
 * Builds each tab view for a SmartTabLayout by inflating a shared icon layout. It then picks a
 * drawable by comparing the page title the pager adapter reports with the activity's localized
 * heading strings. Matching runs on every tab creation, and the mapping from title to icon is
 * fixed in the code below.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.thisisdjmcee.player.pro.R;

class SmartTabIconProvider implements SmartTabLayout.TabProvider {

    /**
     * Used only to resolve heading strings, so titles are compared in the current locale.
     */
    private MainActivity activity;
    private LayoutInflater inflater;
    private Resources resources;

    SmartTabIconProvider(MainActivity activity, LayoutInflater inflater, Resources resources) {
        this.activity = activity;
        this.inflater = inflater;
        this.resources = resources;
    }
    @Override
    public View createTabView(ViewGroup viewGroup, int position, PagerAdapter adapter) {
        // Passing false for attach leaves adding the view to the tab strip to SmartTabLayout,
        // while the parent still supplies layout params.
        View tabview = inflater.inflate(R.layout.custom_tab_icon, viewGroup, false);
        ImageView imageView = tabview.findViewById(R.id.custom_tab_icon);
        // String.valueOf turns a null title into the text "null", so a missing title matches no
        // heading instead of throwing.
        if(String.valueOf(adapter.getPageTitle(position)).equals(activity.getString(R.string.Song_heading))) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_action_audio));
        } else if(String.valueOf(adapter.getPageTitle(position)).equals(activity.getString(R.string.Artists_heading))) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_action_artist));
        } else if(String.valueOf(adapter.getPageTitle(position)).equals(activity.getString(R.string.Albums_heading))) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_action_album));
        } else if(String.valueOf(adapter.getPageTitle(position)).equals(activity.getString(R.string.Genres_heading))) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_action_genre));
        } else if(String.valueOf(adapter.getPageTitle(position)).equals(activity.getString(R.string.Playlists_heading))) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_action_playlist));
        } else if(String.valueOf(adapter.getPageTitle(position)).equals(activity.getString(R.string.Folder_heading))) {
            // A title that matches none of the six headings falls through and returns the tab with
            // its image left unset.
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_action_folder));
        }
        return tabview;
    }
}
