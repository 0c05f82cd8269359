/*
 * Keeps a play history in one SQLite table keyed by song ID. addSong records a single play inside
 * a transaction: it refreshes the row's details and raises its count, or inserts the row on the
 * first play. getRecentlyPlayed and getMostPlayed both read the whole table through getSongs,
 * which rebuilds SongInfoModel objects from the stored columns; the two differ only in their ORDER
 * BY clause. The helper creates the table on first use and recreates it when the version rises.
 */
package com.pelnotra.musicana.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.musicana.pro.models.SongInfoModel;

import java.util.ArrayList;

/**
 * Play history: one row per song ID, holding what is needed to rebuild its SongInfoModel, how
 * many times it was played and when it was last played. Feeds the Recently played and Most played
 * playlists.
 */
public class MyDBHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade drop the table, which erases all play counts and recent
     * history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "playHistory.db";
    private static final String TABLE_SONGS = "songs";
    private static final String COLUMN_SONG_ID = "song_id";
    private static final String COLUMN_SONG_NAME = "song_name";
    private static final String COLUMN_ARTIST_NAME = "artist_name";
    private static final String COLUMN_ARTIST_ID = "artist_id";
    private static final String COLUMN_ALBUM = "album";
    private static final String COLUMN_ALBUM_ID = "album_id";
    private static final String COLUMN_ALBUM_ART = "album_art";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_DATE_ADDED = "date_added";
    private static final String COLUMN_YEAR = "year";
    private static final String COLUMN_COUNT = "play_count";
    /**
     * Holds System.currentTimeMillis() of the latest play, so sorting on it in descending order
     * puts the newest play first.
     */
    private static final String COLUMN_LAST_PLAYED = "last_played";

    public MyDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // song_id is INTEGER PRIMARY KEY, so there is one row per song; play_count defaults to 0,
        // but the insert in addSong sets it to 1.
        db.execSQL("CREATE TABLE " + TABLE_SONGS + " ("
                + COLUMN_SONG_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_SONG_NAME + " TEXT, "
                + COLUMN_ARTIST_NAME + " TEXT, "
                + COLUMN_ARTIST_ID + " TEXT, "
                + COLUMN_ALBUM + " TEXT, "
                + COLUMN_ALBUM_ID + " INTEGER, "
                + COLUMN_ALBUM_ART + " TEXT, "
                + COLUMN_DURATION + " INTEGER, "
                + COLUMN_DATA + " TEXT, "
                + COLUMN_DATE_ADDED + " TEXT, "
                + COLUMN_YEAR + " INTEGER, "
                + COLUMN_COUNT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_LAST_PLAYED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old table and its data are dropped before onCreate builds an
        // empty one.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONGS);
        onCreate(db);
    }

    /**
     * Records one play: the first play of a song inserts its row with a count of 1, later plays
     * refresh its details, add 1 to the count and move it to the top of the recent list.
     */
    public void addSong(SongInfoModel song) {
        if (song == null) {
            return;
        }
        // values holds neither the ID nor the count, so the update below only refreshes the
        // details and last_played and leaves the count alone.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SONG_NAME, song.getSongName());
        values.put(COLUMN_ARTIST_NAME, song.getArtistName());
        values.put(COLUMN_ARTIST_ID, song.getArtistID());
        values.put(COLUMN_ALBUM, song.getAlbum());
        values.put(COLUMN_ALBUM_ID, song.getAlbumID());
        values.put(COLUMN_ALBUM_ART, song.getAlbumIDArtwork());
        values.put(COLUMN_DURATION, song.getDuration());
        values.put(COLUMN_DATA, song.getData());
        values.put(COLUMN_DATE_ADDED, song.getDate_added());
        values.put(COLUMN_YEAR, song.getYear());
        values.put(COLUMN_LAST_PLAYED, System.currentTimeMillis());
        String[] args = {String.valueOf(song.getSongID())};

        // The transaction keeps the details update together with the count change or the insert,
        // so a failure between them rolls back the whole play.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // update returns the number of rows it matched, and 0 means the song has never been
            // played. Example: the first play of song 42 inserts it with count 1; on the next play
            // the update refreshes its details and the increment below takes the count to 2.
            if (db.update(TABLE_SONGS, values, COLUMN_SONG_ID + "=?", args) == 0) {
                values.put(COLUMN_SONG_ID, song.getSongID());
                values.put(COLUMN_COUNT, 1);
                db.insert(TABLE_SONGS, null, values);
            } else {
                // The count is raised in SQL from the stored value, so the new count needs no
                // earlier read.
                db.execSQL("UPDATE " + TABLE_SONGS + " SET " + COLUMN_COUNT + "=" + COLUMN_COUNT
                        + "+1 WHERE " + COLUMN_SONG_ID + "=?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every played song, last played first.
     */
    public ArrayList<SongInfoModel> getRecentlyPlayed() {
        return getSongs(COLUMN_LAST_PLAYED + " DESC");
    }

    /**
     * Every played song, most played first; ties go to the one played last. Each model carries
     * its play count.
     */
    public ArrayList<SongInfoModel> getMostPlayed() {
        return getSongs(COLUMN_COUNT + " DESC, " + COLUMN_LAST_PLAYED + " DESC");
    }

    /**
     * Reads every row with all its columns in the given order; an empty table gives an empty list.
     */
    private ArrayList<SongInfoModel> getSongs(String orderBy) {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_SONGS, null, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // The arguments follow SongInfoModel's constructor order, not the table's column
                // order. Columns are looked up by name because the query asks for all of them.
                SongInfoModel song = new SongInfoModel(
                        cursor.getLong(cursor.getColumnIndex(COLUMN_SONG_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_SONG_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_DATE_ADDED)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_ALBUM)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_YEAR)),
                        cursor.getLong(cursor.getColumnIndex(COLUMN_DURATION)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_DATA)),
                        cursor.getLong(cursor.getColumnIndex(COLUMN_ALBUM_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_ALBUM_ART)));
                // Artist ID and play count are not constructor arguments, so they are set after
                // the model is built.
                song.setArtistID(cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST_ID)));
                song.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)));
                songs.add(song);
            }
        } finally {
            // The cursor is closed even if building a model throws.
            cursor.close();
        }
        return songs;
    }
}
