/*
 * Stores the player's song lists, favourites, equalizer data, tab layout and many user settings in
 * one private SharedPreferences file, one key per value. Lists are turned into JSON strings with
 * Gson on write and parsed back on read, and the list loaders return null when their key has never
 * been written. Scalar settings are plain int, boolean or string entries, and each getter supplies
 * its own default. Every read or write fetches the preferences handle from the Context again, and
 * every write uses apply, so the new value is visible to later reads at once while the disk write
 * finishes in the background. The list-editing methods for favourites, play-next and queue read
 * the whole stored list, change it, and write the whole list back.
 */
package com.pelnotra.musicana.pro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.models.TabsReorderModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static android.content.Context.MODE_PRIVATE;

/**
 * Each instance keeps its own working lists in fields, so two instances built from the same
 * Context share the stored data but not those lists.
 */
public class StorageUtil {

    /**
     * Used verbatim as the preferences file name by every method, so changing any character,
     * including whitespace, points at a different and empty file and all saved settings would read
     * as their defaults.
     */
    private final String STORAGE = " com.pelnotra.musicana.pro.STORAGE";
    /**
     * Reassigned at the start of each accessor, so it holds nothing between calls beyond the
     * handle from the most recent call.
     */
    private SharedPreferences preferences;
    /**
     * Held for the life of the instance and used both to open the preferences file and to reach
     * the LocalBroadcastManager in the tab-storing methods.
     */
    private Context context;
    /**
     * Replaced by the list from loadAudio before it is used in storePlaylistNext, so its initial
     * empty list is never written.
     */
    private ArrayList<SongInfoModel> playlistNext = new ArrayList<>();
    /**
     * Like playlistNext, overwritten with the stored song list before storePlaylistQueue appends
     * to it.
     */
    private ArrayList<SongInfoModel> playlistQueue = new ArrayList<>();
    /**
     * Swapped for the stored favourites when they exist and are non-empty; otherwise new
     * favourites are appended to whatever this instance already holds in memory.
     */
    private ArrayList<SongInfoModel> onlinefavSongList = new ArrayList<>();
    /**
     * Starts empty and is replaced by the stored progress array when one exists, before each
     * append.
     */
    private ArrayList<String> presetProgress = new ArrayList<>();
    /**
     * Never read back from storage, so it only holds values added through this instance since it
     * was created.
     */
    private ArrayList<String> seekbarProgress = new ArrayList<>();

    /**
     * Only keeps the Context; no preferences are opened until a method is called.
     */
    public StorageUtil(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list under "audioArrayList". Passing null makes Gson write the text
     * "null", which loadAudio parses back to null.
     */
    public void storeAudio(ArrayList<SongInfoModel> arrayList) {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("audioArrayList", json);
        editor.apply();
    }

    /**
     * Adds one song to the end of the stored favourites without checking for duplicates, so adding
     * the same song twice stores it twice. Example: stored [A, B] and a call with C gives [A, B,
     * C].
     */
    public void storeOnlineFavSongs(SongInfoModel songInfoModel) {

        // Each call to loadOnlineFavSongs parses the stored JSON again, so this test builds up to
        // two separate lists before the branch body builds a third.
        if (loadOnlineFavSongs() != null && !loadOnlineFavSongs().isEmpty()) {
            onlinefavSongList = loadOnlineFavSongs();
            onlinefavSongList.add(songInfoModel);
            preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(onlinefavSongList);
            editor.putString("loadOnlineFavSongs", json);
            editor.apply();
        } else {
            // Reached when nothing is stored or the stored list is empty; the song is appended to
            // this instance's field, which is empty on a fresh instance, so the stored result is
            // then just [song].
            onlinefavSongList.add(songInfoModel);
            preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(onlinefavSongList);
            editor.putString("loadOnlineFavSongs", json);
            editor.apply();
        }

    }

    /**
     * Deletes the favourite at the given position and writes the shortened list back. The index
     * must satisfy 0 <= index < size, as ArrayList.remove requires; when no favourites are stored,
     * or the list is empty, nothing happens.
     */
    public void removeOnlineFavSongs(int index) {
        if (loadOnlineFavSongs() != null && !loadOnlineFavSongs().isEmpty()) {
            onlinefavSongList = loadOnlineFavSongs();
            onlinefavSongList.remove(index);
            preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(onlinefavSongList);
            editor.putString("loadOnlineFavSongs", json);
            editor.apply();
            // Reloads and parses the list on each loop pass and logs every remaining song name, so
            // the log shows what is now in storage.
            for (int i = 0; i < loadOnlineFavSongs().size(); i++) {
                Log.e("Saved Fav songs: ", loadOnlineFavSongs().get(i).getSongName());
            }
        }
    }

    /**
     * Returns a newly parsed list on each call, or null if the key was never written. Edits to the
     * returned list are not saved until one of the store methods writes a list back.
     */
    public ArrayList<SongInfoModel> loadOnlineFavSongs() {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("loadOnlineFavSongs", null);
        // The anonymous TypeToken subclass carries the full generic type, so Gson builds
        // SongInfoModel objects for the elements instead of generic maps.
        Type type = new TypeToken<ArrayList<SongInfoModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Saves a position within the list stored under "audioArrayList"; storePlaylistNext reads it
     * to decide where to insert.
     */
    public void storeAudioIndex(int index) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    /**
     * Inserts a song right after the stored current position and saves the list. Example: index 3
     * in a list of 10 puts the new song at position 4 and shifts the old 4 to 9 up by one, giving
     * 11 songs.
     */
    public void storePlaylistNext(SongInfoModel infoModel) {
        playlistNext = loadAudio();
        int playlistIndex = loadAudioIndex();
        int nextSongIndex = playlistIndex + 1;
        // Needs a stored song list (loadAudio returning null would make this call fail) and needs
        // index + 1 no greater than the list size. With no saved index, -1 + 1 gives 0, so the
        // song goes to the front.
        playlistNext.add(nextSongIndex, infoModel);
        storeAudio(playlistNext);
    }

    /**
     * Appends the song to the end of the stored list and writes the list back; like
     * storePlaylistNext, it expects loadAudio to return a list, not null.
     */
    public void storePlaylistQueue(SongInfoModel infoModel) {
        playlistQueue = loadAudio();
        playlistQueue.add(infoModel);
        storeAudio(playlistQueue);
    }

    /**
     * Returns the stored song list, newly parsed, or null when nothing has been stored yet.
     */
    public ArrayList<SongInfoModel> loadAudio() {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("audioArrayList", null);
        Type type = new TypeToken<ArrayList<SongInfoModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns -1 when no index has been saved, which storePlaylistNext turns into insertion at the
     * front.
     */
    public int loadAudioIndex() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("audioIndex", -1);
    }

    /**
     * Returns the saved folder path list, or null when none has been stored.
     */
    public ArrayList<String> loadFolderPaths() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("folderPaths", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Overwrites the whole folder path list; there is no add or remove for single entries.
     */
    public void storeFolderPaths(ArrayList<String> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("folderPaths", json);
        editor.apply();
    }

    /**
     * Returns the stored preset name list as strings, or null when it was never written.
     */
    public ArrayList<String> loadEqualizerPresetArray() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("EqualizerPresetArray", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Replaces the whole preset list under "EqualizerPresetArray".
     */
    public void storeEqualizerPresetArray(ArrayList<String> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("EqualizerPresetArray", json);
        editor.apply();
    }

    /**
     * Appends one progress string to the stored array and saves it. Example: stored ["10,20"] and
     * a call with "5,5" gives ["10,20", "5,5"]; with nothing stored, the value is added to this
     * instance's list.
     */
    public void storeEqualizerPresetProgressArray(String progress) {

        // A null result means nothing is stored yet, and the field's existing list is kept
        // instead.
        if (loadEqualizerPresetProgressArray() != null) {
            presetProgress = loadEqualizerPresetProgressArray();
        }

        presetProgress.add(progress);
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(presetProgress);
        editor.putString("storeEqualizerPresetProgressArray", json);
        editor.apply();
        // The list holds at least the entry just added, so get(0) always has an element to log,
        // and it is the oldest stored entry.
        Log.e("Storge unit prgress: ", presetProgress.get(0));
    }

    /**
     * The key read here is "storeEqualizerPresetProgressArray", the same string the store method
     * writes; renaming either side loses the saved array.
     */
    public ArrayList<String> loadEqualizerPresetProgressArray() {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("storeEqualizerPresetProgressArray", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();

        return gson.fromJson(json, type);
    }

    /**
     * Inserts the value at the front of the field list and saves that list as a whole. Because the
     * field is not loaded first, the stored array reflects only calls on this instance, newest
     * first. Example: "a" then "b" stores ["b", "a"].
     */
    public void storeEqualizerPresetProgressWhnNoSelect(String progress) {

        seekbarProgress.add(0, progress);
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(seekbarProgress);
        editor.putString("storeEqualizerPresetProgressWhnNoSelect", json);
        editor.apply();
    }

    /**
     * Returns the array last saved by storeEqualizerPresetProgressWhnNoSelect, or null if it was
     * never written.
     */
    public ArrayList<String> loadEqualizerPresetProgressWhnNoSelect() {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("storeEqualizerPresetProgressWhnNoSelect", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();

        return gson.fromJson(json, type);
    }

    /**
     * Saves the tab list and then tells listeners in the same process that tabs changed.
     */
    public void storeTabs(ArrayList<TabsReorderModel> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("storeTabs", json);
        editor.apply();

        // Sent after apply, which updates the in-memory preferences at once, so a receiver that
        // calls loadTabs sees the new list.
        Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the tab list saved by storeTabs, or null when none has been stored.
     */
    public ArrayList<TabsReorderModel> loadTabs() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("storeTabs", null);
        Type type = new TypeToken<ArrayList<TabsReorderModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Saves to a separate key from storeTabs but sends the same update action, so receivers of
     * that action cannot tell the two writes apart from the action alone.
     */
    public void storeTabsSettings(ArrayList<TabsReorderModel> arrayList) {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("storeTabsSettings", json);
        editor.apply();

        Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the list saved by storeTabsSettings, or null if none exists.
     */
    public ArrayList<TabsReorderModel> loadTabsSettings() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("storeTabsSettings", null);
        Type type = new TypeToken<ArrayList<TabsReorderModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Stores a second song list under its own key, apart from "audioArrayList", so changes made
     * through storePlaylistNext or storePlaylistQueue do not touch it.
     */
    public void storeOriginalList(ArrayList<SongInfoModel> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("storeOriginalList", json);
        editor.apply();
    }

    /**
     * Returns the list from storeOriginalList, or null when it was never saved.
     */
    public ArrayList<SongInfoModel> loadOriginalList() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("storeOriginalList", null);
        Type type = new TypeToken<ArrayList<SongInfoModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * The int choices here and in the sort setters below are saved as given; no range is checked.
     */
    public void setSortOptionSongFrag(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionSongFrag", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a choice has been saved.
     */
    public int getSortOptionSongFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionSongFrag", 0);
    }

    /**
     * Saved under its own key, apart from the song sort choice.
     */
    public void setSortOptionAlbumFrag(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionAlbumFrag", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a choice has been saved.
     */
    public int getSortOptionAlbumFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionAlbumFrag", 0);
    }

    /**
     * Saves the grid choice for the album list under "setGridOptionAlbumFrag".
     */
    public void setGridOptionAlbumFrag(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setGridOptionAlbumFrag", choice);
        editor.apply();
    }

    /**
     * Unlike the sort choices, the default here is 1.
     */
    public int getGridOptionAlbumFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setGridOptionAlbumFrag", 1);
    }

    /**
     * Saved under "setSortOptionArtistFrag", apart from the other sort keys.
     */
    public void setSortOptionArtistFrag(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionArtistFrag", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a choice has been saved.
     */
    public int getSortOptionArtistFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionArtistFrag", 0);
    }

    /**
     * Saved under "setSortOptionGenreFrag".
     */
    public void setSortOptionGenreFrag(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSortOptionGenreFrag", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a choice has been saved.
     */
    public int getSortOptionGenreFrag() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSortOptionGenreFrag", 0);
    }

    /**
     * The boolean settings below each map one method pair to one key, and the getter supplies the
     * default when the key is absent.
     */
    public void setShuffleStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setShuffleStatus", status);
        editor.apply();
    }

    /**
     * False until shuffle has been saved as true.
     */
    public boolean getShuffleStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setShuffleStatus", false);
    }

    /**
     * Repeat is saved as an int rather than a boolean, so it can hold more than two states.
     */
    public void setRepeatStatus(int status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setRepeatStatus", status);
        editor.apply();
    }

    /**
     * Returns 0 until a repeat value has been saved.
     */
    public int getRepeatStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setRepeatStatus", 0);
    }

    /**
     * The int is saved as given; this class attaches no unit to it.
     */
    public void setDurationFilter(int status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setDurationFilter", status);
        editor.apply();
    }

    /**
     * Returns 0 until a value has been saved.
     */
    public int getDurationFilter() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setDurationFilter", 0);
    }

    /**
     * The key is "folderFilterSwitchStatus", without the "set" prefix used by most keys here, and
     * the getter must use the same string.
     */
    public void setfolderFilterSwitchStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("folderFilterSwitchStatus", status);
        editor.apply();
    }

    /**
     * Returns false until the switch has been saved as true.
     */
    public boolean getfolderFilterSwitchStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("folderFilterSwitchStatus", false);
    }

    /**
     * Takes no argument and can only write false, so once called the flag stays false; nothing in
     * this class sets it back to true.
     */
    public void setSlideStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setSlideStatus", false);
        editor.apply();
    }

    /**
     * Returns true until setSlideStatus has been called once.
     */
    public boolean getSlideStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setSlideStatus", true);
    }

    /**
     * The index is saved as given and is not checked against any tab count.
     */
    public void setHomeTab(int index) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setHomeTab", index);
        editor.apply();
    }

    /**
     * Returns -1 until a home tab has been saved.
     */
    public int getHomeTab() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setHomeTab", -1);
    }

    /**
     * Saved under "setDefaultNotiSwitch".
     */
    public void setDefaultNotiSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setDefaultNotiSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getDefaultNotiSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setDefaultNotiSwitch", true);
    }

    /**
     * The key carries a doubled "SwitchSwitch" ending; setter and getter both use it, and changing
     * one side alone would lose the saved value.
     */
    public void setAlbumArtistAdaptiveSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAlbumArtistAdaptiveSwitchSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getAlbumArtistAdaptiveSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setAlbumArtistAdaptiveSwitchSwitch", true);
    }

    /**
     * Saved under "setAutoplaySwitch".
     */
    public void setAutoplaySwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAutoplaySwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getAutoplaySwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setAutoplaySwitch", true);
    }

    public void setHeadsetEnableSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setHeadsetEnableSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getHeadsetEnableSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setHeadsetEnableSwitch", true);
    }

    public void setShowArtLockscreenSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setShowArtLockscreenSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getShowArtLockscreenSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setShowArtLockscreenSwitch", true);
    }

    public void setPauseOnPCSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setPauseOnPCSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getPauseOnPCSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setPauseOnPCSwitch", true);
    }

    public void setPauseHeadphone(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setPauseHeadphone", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getPauseHeadphone() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setPauseHeadphone", true);
    }

    public void setResumeAfterPCSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setResumeAfterPCSwitch", status);
        editor.apply();
    }

    /**
     * Unlike the pause settings, this one defaults to false.
     */
    public boolean getResumeAfterPCSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setResumeAfterPCSwitch", false);
    }

    public void setHoverToPlayNextSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setHoverToPlayNextSwitch", status);
        editor.apply();
    }

    /**
     * Returns false until the switch has been saved as true.
     */
    public boolean getHoverToPlayNextSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setHoverToPlayNextSwitch", false);
    }

    public void setBlurCoverSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setBlurCoverSwitch", status);
        editor.apply();
    }

    /**
     * Returns false until the switch has been saved as true.
     */
    public boolean getBlurCoverSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setBlurCoverSwitch", false);
    }

    public void setAdaptiveWidgetSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAdaptiveWidgetSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getAdaptiveWidgetSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setAdaptiveWidgetSwitch", true);
    }

    public void setShakeToShuffleSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setShakeToShuffleSwitch", status);
        editor.apply();
    }

    /**
     * Returns false until the switch has been saved as true.
     */
    public boolean getShakeToShuffleSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setShakeToShuffleSwitch", false);
    }

    public void setArtDownloadSwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setArtDownloadSwitch", status);
        editor.apply();
    }

    /**
     * Returns true until the switch has been saved as false.
     */
    public boolean getArtDownloadSwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setArtDownloadSwitch", true);
    }

    public void setArtDownloadWifiOnlySwitch(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setArtDownloadWifiOnlySwitch", status);
        editor.apply();
    }

    /**
     * Returns false until the switch has been saved as true.
     */
    public boolean getArtDownloadWifiOnlySwitch() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setArtDownloadWifiOnlySwitch", false);
    }

    public void setSelectScreen(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setSelectScreen", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a screen choice has been saved.
     */
    public int getSelectScreen() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setSelectScreen", 0);
    }

    public void setLyricsSupport(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLyricsSupport", choice);
        editor.apply();
    }

    /**
     * The int from getInt is boxed on return, so this Integer is never null.
     */
    public Integer getLyricsSupport() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLyricsSupport", 0);
    }

    public void setViewPagerAnim(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setViewPagerAnim", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a choice has been saved.
     */
    public int getViewPagerAnim() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setViewPagerAnim", 0);
    }

    public void setFont(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setFont", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a font choice has been saved.
     */
    public int getFont() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setFont", 0);
    }

    public void setLanguage(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLanguage", choice);
        editor.apply();
    }

    /**
     * Returns 0 until a language choice has been saved.
     */
    public int getLanguage() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLanguage", 0);
    }

    /**
     * The setter name and its getter name differ, but both use the key "setLangActivityStatus".
     */
    public void setLangActivityStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setLangActivityStatus", status);
        editor.apply();
    }

    /**
     * Returns false until the status has been saved as true.
     */
    public boolean getLanguageActivityStatus() {

        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setLangActivityStatus", false);
    }

    public void setFullScreenCheck(boolean check) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setFullScreenCheck", check);
        editor.apply();
    }

    /**
     * Returns true until the check has been saved as false.
     */
    public boolean getFullScreenCheck() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setFullScreenCheck", true);
    }

    public void setEqualizerChoice(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setEqualizerChoice", choice);
        editor.apply();
    }

    /**
     * Defaults to 1, not 0 like most int settings here.
     */
    public int getEqualizerChoice() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setEqualizerChoice", 1);
    }

    /**
     * Saved under "setEqualizerStatus".
     */
    public void setEqualizerStatus(boolean status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setEqualizerStatus", status);
        editor.apply();
    }

    /**
     * Returns false until the status has been saved as true.
     */
    public boolean getEqualizerStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("setEqualizerStatus", false);
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws a NullPointerException before
     * anything is written.
     */
    public void setBassBoostProgress(Integer progress) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setBassBoostProgress", progress);
        editor.apply();
    }

    /**
     * Returns 0 until a value has been saved; the boxed result is never null.
     */
    public Integer getBassBoostProgress() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setBassBoostProgress", 0);
    }

    /**
     * Same unboxing rule as setBassBoostProgress: the argument must not be null.
     */
    public void setLoudnessProgress(Integer progress) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLoudnessProgress", progress);
        editor.apply();
    }

    /**
     * Returns 0 until a value has been saved.
     */
    public Integer getLoudnessProgress() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLoudnessProgress", 0);
    }

    /**
     * The argument must not be null, since it is unboxed for putInt.
     */
    public void setVirtualizerProgress(Integer progress) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setVirtualizerProgress", progress);
        editor.apply();
    }

    /**
     * Returns 0 until a value has been saved.
     */
    public Integer getVirtualizerProgress() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setVirtualizerProgress", 0);
    }

    /**
     * Saved under "setPresetSpinner".
     */
    public void setPresetSpinner(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setPresetSpinner", choice);
        editor.apply();
    }

    /**
     * Returns -1 until a selection has been saved, so callers can tell "nothing chosen" from
     * position 0.
     */
    public int getPresetSpinner() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setPresetSpinner", -1);
    }

    /**
     * Saved under "setReverbSpinner".
     */
    public void setReverbSpinner(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setReverbSpinner", choice);
        editor.apply();
    }

    /**
     * Like getPresetSpinner, returns -1 when no selection has been saved.
     */
    public int getReverbSpinner() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setReverbSpinner", -1);
    }

    /**
     * The three gesture actions below each use their own key and store the choice as given.
     */
    public void setTripleClickAction(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setTripleClickAction", choice);
        editor.apply();
    }

    /**
     * Returns 0 until an action has been saved.
     */
    public int getTripleClickAction() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setTripleClickAction", 0);
    }

    public void setLongClickAction(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setLongClickAction", choice);
        editor.apply();
    }

    /**
     * Returns 0 until an action has been saved.
     */
    public int getLongClickAction() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setLongClickAction", 0);
    }

    public void setDoubleClickAction(int choice) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setDoubleClickAction", choice);
        editor.apply();
    }

    /**
     * Returns 0 until an action has been saved.
     */
    public int getDoubleClickAction() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("setDoubleClickAction", 0);
    }

    /**
     * The string is saved as given; storing null through putString removes the key, and the getter
     * then returns its default again.
     */
    public void setWidgetType(String widgetType) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("setWidgetType", widgetType);
        editor.apply();
    }

    /**
     * Returns "WidgetMedium" until another type has been saved.
     */
    public String getWidgetType() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getString("setWidgetType", "WidgetMedium");
    }

    /**
     * Saved under "setWallpaperStatus".
     */
    public void setWallpaperStatus(String status) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("setWallpaperStatus", status);
        editor.apply();
    }

    public String getWallpaperStatus() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getString("setWallpaperStatus", "");
    }

    /**
     * A saved value replaces the built-in default returned by getIdentifyServiceUrl; the string is
     * stored without any format check.
     */
    public void setIdentifyServiceUrl(String url) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("setIdentifyServiceUrl", url);
        editor.apply();
    }

    public String getIdentifyServiceUrl() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        // The song-recognition service SongIdentificationActivity posts its recording to.
        return preferences.getString("setIdentifyServiceUrl", "https://identify.example.com/v1/recognize");
    }

    /**
     * A saved value replaces the default returned by getLyricsSearchUrl, and is stored without any
     * check.
     */
    public void setLyricsSearchUrl(String url) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("setLyricsSearchUrl", url);
        editor.apply();
    }

    public String getLyricsSearchUrl() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        // The lyrics service SongLyricsActivity searches and downloads from.
        return preferences.getString("setLyricsSearchUrl", "http://lyrics.kugou.com");
    }

    /**
     * A saved value replaces the default returned by getLyricsPageUrl, and is stored as given.
     */
    public void setLyricsPageUrl(String url) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("setLyricsPageUrl", url);
        editor.apply();
    }

    public String getLyricsPageUrl() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        // The lyrics pages the manual search in SongLyricsActivity reads.
        return preferences.getString("setLyricsPageUrl", "https://www.azlyrics.com");
    }
}
