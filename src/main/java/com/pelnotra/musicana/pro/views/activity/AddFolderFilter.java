/*
 * Lets the user add and remove folder patterns and turn the folder limit on or off, keeping the
 * stored list in step with what is shown. folderPaths holds the stored patterns and shownPaths
 * holds the same entries, in the same order, without their trailing "/%", so the position of a
 * tapped row indexes both lists. Adding goes through the directory chooser and onActivityResult,
 * and removing goes through a confirm dialog; both end in saveAndNotify, which writes storage,
 * refreshes the list and broadcasts. The switch writes its own setting and broadcasts without
 * touching the list.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Edits the folders the song list is limited to, and the switch that turns that limit on. Each
 * folder is stored as "<path>/%", the pattern Songs passes to "_data like ?", so it matches the
 * folder's files and those of its subfolders. Every change is followed by
 * ACTION_UPDATE_SONG_FOLDER_FILTER.
 */
public class AddFolderFilter extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the directory chooser's answer.
     */
    private static final int REQUEST_DIRECTORY = 1;
    private StorageUtil storageUtil;
    private ArrayList<String> folderPaths;
    /**
     * The adapter is built on this list, so showPaths refills it in place rather than replacing
     * it.
     */
    private final ArrayList<String> shownPaths = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale context is built first and Calligraphy wraps it, so both the chosen language
        // and the fonts apply to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_folder_filter);
        setTitle(R.string.folder_filter_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        storageUtil = new StorageUtil(this);
        SettingsActivity.applyFullScreen(this, storageUtil.getFullScreenCheck());

        // When nothing is stored yet this is null, and it becomes an empty list so that later add
        // and remove calls have a list to work on.
        folderPaths = storageUtil.loadFolderPaths();
        if (folderPaths == null) {
            folderPaths = new ArrayList<>();
        }
        ListView listView = findViewById(R.id.folderPathsList);
        // The list's own context carries the layout's dark theme, so the rows get light text.
        listAdapter = new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, shownPaths);
        listView.setAdapter(listAdapter);
        showPaths();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(AddFolderFilter.this)
                        .setTitle(shownPaths.get(position))
                        .setMessage(R.string.folder_filter_remove)
                        .setPositiveButton(R.string.folder_filter_remove_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position came from shownPaths, which has one entry per pattern
                                // in the same order, so this removes the matching pattern.
                                folderPaths.remove(position);
                                saveAndNotify();
                            }
                        })
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
            }
        });

        Switch folderFilterSwitch = findViewById(R.id.folderFilterSwitch);
        folderFilterSwitch.setChecked(storageUtil.getfolderFilterSwitchStatus());
        // Attached after setChecked, so showing the saved state does not write it back.
        folderFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storageUtil.setfolderFilterSwitchStatus(isChecked);
                notifySongs();
            }
        });
    }

    public void addFolderClick(View view) {
        // The chooser opens at the external storage root and accepts read-only folders too.
        DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName(getString(R.string.folder_filter_new_dir))
                .initialDirectory(Environment.getExternalStorageDirectory().getAbsolutePath())
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();
        Intent chooser = new Intent(this, DirectoryChooserActivity.class);
        chooser.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        startActivityForResult(chooser, REQUEST_DIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled choice or a missing intent changes nothing.
        if (requestCode == REQUEST_DIRECTORY && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED && data != null) {
            String dir = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
            if (dir != null) {
                // Example: "/sdcard/Music" and "/sdcard/Music/" both become "/sdcard/Music/%", so
                // the duplicate check below also catches a path given with a trailing slash.
                String pattern = (dir.endsWith("/") ? dir : dir + "/") + "%";
                // A folder already in the list is neither stored again nor broadcast.
                if (!folderPaths.contains(pattern)) {
                    folderPaths.add(pattern);
                    saveAndNotify();
                }
            }
        }
    }

    private void saveAndNotify() {
        // Storage is written before the broadcast because the broadcast carries no data, and
        // receivers can only read the new list from storage.
        storageUtil.storeFolderPaths(folderPaths);
        showPaths();
        notifySongs();
    }

    /**
     * Lists the stored patterns as plain folder paths, without the trailing "/%".
     */
    private void showPaths() {
        shownPaths.clear();
        for (String path : folderPaths) {
            // Example: "/sdcard/Music/%" is shown as "/sdcard/Music", and an entry without the
            // suffix is shown unchanged.
            shownPaths.add(path.endsWith("/%") ? path.substring(0, path.length() - 2) : path);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void notifySongs() {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered with it
        // in this process get it.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back and closes this screen.
        onBackPressed();
        return true;
    }
}
