package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.EditItemTouchHelperCallback;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.presenters.OnStartDragListenerTabReorder;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.TabsReorderAdapter;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Orders the main screen's tabs, picks the home tab and switches tabs on or off. Changes are
 * saved when the screen is left; storeTabs then sends ACTION_UPDATE_TABS.
 */
public class TabsReorder extends AppCompatActivity implements OnStartDragListenerTabReorder {
    private StorageUtil storageUtil;
    private TabsReorderAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_reorder);
        setTitle(R.string.tabs_reorder_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        storageUtil = new StorageUtil(this);
        SettingsActivity.applyFullScreen(this, storageUtil.getFullScreenCheck());

        int[] names = {R.string.Song_heading, R.string.Artists_heading, R.string.Albums_heading,
                R.string.Genres_heading, R.string.Playlists_heading, R.string.Folder_heading};
        ArrayList<String> headings = new ArrayList<>();
        for (int name : names) {
            headings.add(getString(name));
        }
        // The stored list is used only if it holds the six tabs under their current titles; one
        // saved in another language is replaced by the default.
        ArrayList<TabsReorderModel> tabs = storageUtil.loadTabs();
        boolean usable = tabs != null && tabs.size() == headings.size();
        for (int i = 0; usable && i < tabs.size(); i++) {
            usable = headings.contains(tabs.get(i).getTabName());
        }
        if (!usable) {
            // The default order: every tab shown, the songs tab is home.
            tabs = new ArrayList<>();
            for (int i = 0; i < headings.size(); i++) {
                tabs.add(new TabsReorderModel(headings.get(i), i == 0, true));
            }
        }
        TabsReorderAdapter.isChanged = false;
        adapter = new TabsReorderAdapter(tabs, this, this);
        RecyclerView recyclerView = findViewById(R.id.tabsReorderRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Drag up or down from the handle only; no swipe.
        itemTouchHelper = new ItemTouchHelper(new EditItemTouchHelperCallback(adapter, null));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, TabsReorderModel tabsReorderModel) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (TabsReorderAdapter.isChanged) {
            TabsReorderAdapter.isChanged = false;
            ArrayList<TabsReorderModel> tabs = adapter.getTabList();
            int home = -1;
            for (int i = 0; i < tabs.size() && home == -1; i++) {
                if (Boolean.TRUE.equals(tabs.get(i).getHome())) {
                    home = i;
                }
            }
            // The home index is stored first, so the receiver of storeTabs' broadcast reads both.
            storageUtil.setHomeTab(home);
            storageUtil.storeTabs(tabs);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
