/*
 * Builds the main screen from the library tabs, the side menu and the saved background, and keeps
 * them in step with the rest of the app. onCreate inflates the layout into the base container,
 * wires the menu and a page listener, calls setupViewPager, registers a local receiver for the
 * app's update actions, and asks for read access to audio files. A grant rebuilds the tabs through
 * setupViewPager again. The search box filters only the visible tab: onQueryTextChange clears the
 * previously filtered tab through filterTab before filtering the current one, and filteredTab
 * records which tab holds the filter.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelnotra.musicana.pro.models.FolderModel;
import com.pelnotra.musicana.pro.models.GenresModel;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.ViewPagerAdapter;
import com.pelnotra.musicana.pro.views.fragments.Albums;
import com.pelnotra.musicana.pro.views.fragments.Artists;
import com.pelnotra.musicana.pro.views.fragments.Genres;
import com.pelnotra.musicana.pro.views.fragments.My_Files;
import com.pelnotra.musicana.pro.views.fragments.Playlists;
import com.pelnotra.musicana.pro.views.fragments.Songs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.special.ResideMenu.ResideMenu;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

/**
 * The main screen: the library tabs over the background picture, a search box for the current
 * tab, and the side menu opened from the action bar's home button.
 */
public class MainActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Heading order fixes each tab's index for newTab: 0 is Songs, 1 Artists, 2 Albums, 3 Genres,
     * 4 Playlists and 5 My_Files.
     */
    private static final int[] TAB_TITLES = {R.string.Song_heading, R.string.Artists_heading, R.string.Albums_heading,
            R.string.Genres_heading, R.string.Playlists_heading, R.string.Folder_heading};

    ImageView viewPagerBackground;
    ResideMenu resideMenu;
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * True between onPause and onResume; package-visible, so other classes in this package can
     * read it.
     */
    boolean isPaused = false;
    StorageUtil storageUtil;
    /**
     * A swipeable song pager for the now-playing panel. None of the present now-playing screens
     * has one, so it stays null and Songs' guarded refresh skips it.
     */
    public ViewPager slidingUpViewpager;
    private SmartTabLayout smartTabLayout;
    private MainActivityBroadcastReceiver mainActivityBroadcastReceiver;
    private MenuItem searchItem;
    /**
     * Pager position of the tab whose list currently carries the search filter; reset to 0
     * whenever the tabs are rebuilt.
     */
    private int filteredTab = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the container frame rather than replacing the content view, so
        // whatever surrounds that frame stays in place.
        getLayoutInflater().inflate(R.layout.activity_main, (FrameLayout) findViewById(R.id.container));
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.side_menu_icon);
        }
        storageUtil = new StorageUtil(this);
        viewPagerBackground = findViewById(R.id.viewPagerBackground);
        viewPager = findViewById(R.id.viewPager);
        smartTabLayout = findViewById(R.id.viewPagerTab);
        // Each tab's view is built by SmartTabIconProvider rather than the default text tab.
        smartTabLayout.setCustomTabView(new SmartTabIconProvider(this, getLayoutInflater(), getResources()));

        // Each menu item gets its own listener holding this activity, so it can open its screen
        // from here.
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.addMenuItem(getString(R.string.settings), new SettingsClickListener(this));
        resideMenu.addMenuItem(getString(R.string.identify_song), new SongIdentificationClickListener(this));
        resideMenu.addMenuItem(getString(R.string.Equalizer_heading), new EqualizerClickListener(this));

        // The background picked in Personalize settings; without one the plain colour stays.
        if (!storageUtil.getWallpaperStatus().isEmpty()) {
            Uri uri = Uri.parse(storageUtil.getWallpaperStatus());
            Glide.with(this).load(uri).into(viewPagerBackground);
            resideMenu.setBackground(uri);
        }

        // A new tab starts unfiltered: closing the search box restores the tab it filtered.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // searchItem stays null until onCreateOptionsMenu has run, and page events can
                // come before that.
                if (searchItem != null) {
                    searchItem.collapseActionView();
                }
            }
        });
        setupViewPager(viewPager);

        mainActivityBroadcastReceiver = new MainActivityBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Each short action name is prefixed with the app package; a sender must broadcast the
        // full prefixed string to reach the receiver.
        for (String action : new String[]{"ACTION_CHANGE_BACKGROUND", "ACTION_UPDATE_PLAYLIST_NAME", "ACTION_UPDATE_SONG_TAGS",
                "ACTION_UPDATE_SONG_FOLDER_FILTER", "ACTION_UPDATE_SONG_DURATION_FILTER", "UPDATE_MAINACTIVITY_VIEWPAGER",
                "ACTION_SLIDE_DOWN", "ACTION_UPDATE_TABS"}) {
            filter.addAction("com.pelnotra.musicana.pro." + action);
        }
        // Local broadcasts stay inside this process. The receiver stays registered until
        // onDestroy, so it also gets broadcasts while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mainActivityBroadcastReceiver, filter);

        // From Android 13 audio files need READ_MEDIA_AUDIO; earlier versions use the storage
        // pair. Only the first entry is checked, so a granted read permission skips the request.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult, which rebuilds the tabs on
            // a grant whatever the request code.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * The tabs come in the stored order with the stored ones hidden, then any tab the stored list
     * lacks (all six when none is stored, or when it was stored in another language). Opens on
     * the home tab.
     */
    public void setupViewPager(ViewPager viewPager) {
        // Titles in the current language, indexed like TAB_TITLES; stored tabs are matched against
        // them by name.
        ArrayList<String> headings = new ArrayList<>();
        for (int title : TAB_TITLES) {
            headings.add(getString(title));
        }
        // Falls back from the stored order to the settings copy, then to an empty list, so the
        // loops below never see null.
        ArrayList<TabsReorderModel> tabs = storageUtil.loadTabs();
        if (tabs == null) {
            tabs = storageUtil.loadTabsSettings();
        }
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        int home = storageUtil.getHomeTab();
        // The home tab is stored as a position in the stored list and turned into its title here,
        // because skipped or duplicate entries can shift adapter positions. A position outside the
        // list, or an empty list, gives null.
        String homeTitle = home >= 0 && home < tabs.size() ? tabs.get(home).getTabName() : null;

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (TabsReorderModel tab : tabs) {
            // A stored name not among the current headings is skipped, and a repeated name is
            // added once. The visibility flag is false only when the stored value is exactly
            // FALSE, so a null flag counts as shown.
            int i = headings.indexOf(tab.getTabName());
            if (i != -1 && adapter.getPosiFromTitle(tab.getTabName()) == -1) {
                adapter.addFragment(newTab(i), tab.getTabName(), !Boolean.FALSE.equals(tab.getChecked()));
            }
        }
        // Appends, in heading order and shown, every tab the stored list did not supply. Example:
        // stored [Albums, Songs] gives Albums, Songs, then Artists, Genres, Playlists and Folder.
        for (int i = 0; i < headings.size(); i++) {
            if (adapter.getPosiFromTitle(headings.get(i)) == -1) {
                adapter.addFragment(newTab(i), headings.get(i), true);
            }
        }
        viewPager.setAdapter(adapter);
        // Every tab stays alive, so its list, its search and the receiver's refreshes keep working.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        int animation = storageUtil.getViewPagerAnim();
        // A stored value of 0 or less removes any transformer; a positive value selects
        // TabSwipeTransformer's style.
        viewPager.setPageTransformer(true, animation > 0 ? new TabSwipeTransformer(animation) : null);
        smartTabLayout.setViewPager(viewPager);
        // The tabs show icons only; each is named by its title for screen readers.
        for (int i = 0; i < adapter.getCount(); i++) {
            smartTabLayout.getTabAt(i).setContentDescription(adapter.getPageTitle(i));
        }
        // A result outside the adapter's range, such as -1 for a missing or null title, leaves the
        // pager on its first page.
        int homePosition = adapter.getPosiFromTitle(homeTitle);
        if (homePosition >= 0 && homePosition < adapter.getCount()) {
            viewPager.setCurrentItem(homePosition, false);
        }
        // The rebuilt tabs carry no filter, so the next search treats position 0 as the last
        // filtered tab.
        filteredTab = 0;
    }

    /**
     * Maps a heading index to a new fragment; any index past 4 gives My_Files.
     */
    private Fragment newTab(int headingIndex) {
        switch (headingIndex) {
            case 0:
                return new Songs();
            case 1:
                return new Artists();
            case 2:
                return new Albums();
            case 3:
                return new Genres();
            case 4:
                return new Playlists();
            default:
                return new My_Files();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that page changes can collapse the search box.
        searchItem = menu.findItem(R.id.mainSearch);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clears the filter left on another tab. Example: text typed in tab 2, then the user moves
        // to tab 0 and types. Tab 2 gets an empty filter and shows its full list, then tab 0 gets
        // the new text.
        if (filteredTab != viewPager.getCurrentItem()) {
            filterTab(filteredTab, "");
        }
        filteredTab = viewPager.getCurrentItem();
        filterTab(filteredTab, newText);
        return true;
    }

    /**
     * Shows only the rows of the tab at position whose name contains text, ignoring case; with no
     * text the tab shows its own list again, so that its sorting shows.
     */
    private void filterTab(int position, String text) {
        // Positions past the end and fragments not yet attached are skipped, so no filter reaches
        // a tab without a view. The first check short-circuits before getFragment is called.
        if (position >= adapter.getCount() || !adapter.getFragment(position).isAdded()) {
            return;
        }
        Fragment tab = adapter.getFragment(position);
        // Lowered once here. The Genres, Playlists and folder loops lower each name too, so
        // matching ignores case. The Songs and Artists adapters receive the lowered text and do
        // their own matching.
        String query = text.toLowerCase();
        if (tab instanceof Songs) {
            // The adapter stays null until the tab has built its list.
            if (((Songs) tab).songAdapter != null) {
                ((Songs) tab).songAdapter.getFilter().filter(query);
            }
        } else if (tab instanceof Artists) {
            if (((Artists) tab).artistsAdapter != null) {
                ((Artists) tab).artistsAdapter.getFilter().filter(query);
            }
        } else if (tab instanceof Albums) {
            ((Albums) tab).searchAlbums(query);
        } else if (tab instanceof Genres) {
            // Substring match on the genre name; a genre without a name never matches, and an
            // empty query hands back the whole list itself.
            ArrayList<GenresModel> found = new ArrayList<>();
            for (GenresModel genre : ((Genres) tab).Genrelist) {
                if (genre.getGenreName() != null && genre.getGenreName().toLowerCase().contains(query)) {
                    found.add(genre);
                }
            }
            ((Genres) tab).SearchedGenres(query.isEmpty() ? ((Genres) tab).Genrelist : found);
        } else if (tab instanceof Playlists) {
            ArrayList<PlaylistsModel> found = new ArrayList<>();
            for (PlaylistsModel playlist : ((Playlists) tab).playlists) {
                // Playlists are matched on getPlaylistTypes(), with the same null and empty-query
                // rules as genres.
                if (playlist.getPlaylistTypes() != null && playlist.getPlaylistTypes().toLowerCase().contains(query)) {
                    found.add(playlist);
                }
            }
            ((Playlists) tab).SearchedPlaylists(query.isEmpty() ? ((Playlists) tab).playlists : found);
        } else if (tab instanceof My_Files) {
            ArrayList<FolderModel> found = new ArrayList<>();
            for (FolderModel folder : ((My_Files) tab).myFolder) {
                // Folders match on their folder name in the same way.
                if (folder.getFolderName() != null && folder.getFolderName().toLowerCase().contains(query)) {
                    found.add(folder);
                }
            }
            ((My_Files) tab).Searchedfolders(query.isEmpty() ? ((My_Files) tab).myFolder : found);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the side-menu icon set in onCreate and toggles the menu; returning
        // true stops further handling.
        if (item.getItemId() == android.R.id.home) {
            if (resideMenu.isOpened()) {
                resideMenu.closeMenu();
            } else {
                resideMenu.openMenu();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tabs queried the media store before the grant; they are built again to query it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViewPager(viewPager);
        }
    }

    /**
     * Back closes, in turn, the side menu, the expanded player, and a page opened inside the
     * current tab (a folder's songs) before it leaves.
     */
    @Override
    public void onBackPressed() {
        // Looked up before the checks; its child fragment manager holds the pages opened inside
        // the tab.
        Fragment tab = adapter.getFragment(viewPager.getCurrentItem());
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (!tab.isAdded() || !tab.getChildFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it the local manager would keep the
        // receiver, and through it this activity, after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainActivityBroadcastReceiver);
    }
}
