// Stands in for the phone's media store: the "media" content provider (an SQLite database with the
// audio, artists, albums, genres and playlists views the framework's provider offers) and its scanner,
// which reads each audio file's tags with jaudiotagger.
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

/**
 * Backs the "media" authority with its own SQLite database, and only for the audio paths in PATHS.
 * Unlike Android's MediaStore, it has no images, video or downloads: any other URI (apart from the
 * thumbnail case below) throws IllegalArgumentException, and scan() stands in for the platform's
 * media scanner.
 */
public class MediaStoreProvider extends ContentProvider {
    static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final UriMatcher M = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] PATHS = {"audio/media", "audio/media/#", "audio/artists", "audio/artists/#",
            "audio/artists/#/albums", "audio/albums", "audio/albums/#", "audio/genres", "audio/genres/#",
            "audio/genres/#/members", "audio/playlists", "audio/playlists/#", "audio/playlists/#/members",
            "audio/playlists/#/members/#", "audio/albumart/#"};
    static {
        for (int i = 0; i < PATHS.length; i++) M.addURI("media", "*/" + PATHS[i], i);
    }
    // Per matched path: table or view read, table written, and the column each number in the path names.
    private static final String[][] T = {{"audio", "files"}, {"audio", "files", "_id"},
            {"artist_info", null}, {"artist_info", null, "_id"},
            {"album_info", null, "_id IN (SELECT album_id FROM audio WHERE artist_id=?)"}, {"album_info", null},
            {"album_info", null, "_id"}, {"genre_info", null}, {"genre_info", null, "_id"},
            {"audio", null, "genre_id"}, {"playlists", "playlists"}, {"playlists", "playlists", "_id"},
            {"members", "playlists_map", "playlist_id"}, {"members", "playlists_map", "playlist_id", "_id"}};
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, duration INTEGER,"
                    + " artist_id INTEGER, album_id INTEGER, genre_id INTEGER, year INTEGER, track INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1,"
                    + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, bookmark INTEGER)",
            "CREATE TABLE IF NOT EXISTS artists(_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE IF NOT EXISTS albums(_id INTEGER PRIMARY KEY, name TEXT UNIQUE, art TEXT)",
            "CREATE TABLE IF NOT EXISTS genres(_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE IF NOT EXISTS playlists(_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s','now')), date_modified INTEGER)",
            "CREATE TABLE IF NOT EXISTS playlists_map(_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE TRIGGER IF NOT EXISTS files_gone AFTER DELETE ON files BEGIN"
                    + " DELETE FROM playlists_map WHERE audio_id=old._id; END",
            "CREATE TRIGGER IF NOT EXISTS playlist_gone AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlists_map WHERE playlist_id=old._id; END",
            "CREATE VIEW IF NOT EXISTS audio AS SELECT f.*, ar.name AS artist, lower(ar.name) AS artist_key,"
                    + " al.name AS album, lower(al.name) AS album_key, al.art AS album_art, g.name AS genre,"
                    + " lower(f.title) AS title_key FROM files f LEFT JOIN artists ar ON ar._id=f.artist_id"
                    + " LEFT JOIN albums al ON al._id=f.album_id LEFT JOIN genres g ON g._id=f.genre_id",
            "CREATE VIEW IF NOT EXISTS artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                    + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music GROUP BY artist_id",
            // min(_id) makes SQLite take the bare artist column from the album's first song.
            "CREATE VIEW IF NOT EXISTS album_info AS SELECT album_id AS _id, album_id, album, album_key,"
                    + " min(_id) AS first_audio_id, artist, artist_id, album_art, count(*) AS numsongs"
                    + " FROM audio WHERE is_music GROUP BY album_id",
            "CREATE VIEW IF NOT EXISTS genre_info AS SELECT genre_id AS _id, genre AS name FROM audio"
                    + " WHERE is_music AND genre_id IS NOT NULL GROUP BY genre_id",
            // The member row's _id comes first; the song's own _id follows as "_id:1".
            "CREATE VIEW IF NOT EXISTS members AS SELECT m._id, m.audio_id, m.playlist_id, m.play_order, a.*"
                    + " FROM playlists_map m JOIN audio a ON a._id=m.audio_id"};

    private SQLiteDatabase db;
    private File dir;

    @Override
    public boolean onCreate() {
        dir = new File(Phone.root(getContext()), "media");
        dir.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "external.db"), null);
        for (String s : SCHEMA) db.execSQL(s);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (M.match(uri) < 0 && uri.getPath().endsWith("/thumbnails")) {
            // Thumbnail queries get an empty cursor here, whereas Android's MediaStore returns the
            // thumbnails it stores.
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});  // no image thumbnails
        }
        String[] t = target(uri);
        List<String> a = new ArrayList<>();
        String where = where(uri, t, a, selection, args);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t[0]);
        if (sort == null && t[0].equals("members")) sort = "play_order";
        Cursor c = qb.query(db, projection, where, a.toArray(new String[0]), null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        String[] t = target(uri);
        v = new ContentValues(v);
        if (t[1] == null) throw new UnsupportedOperationException("insert " + uri);
        if (t[1].equals("files")) {
            names(v);
            if (!v.containsKey("date_added")) v.put("date_added", System.currentTimeMillis() / 1000);
        }
        if (t[1].equals("playlists_map")) v.put("playlist_id", uri.getPathSegments().get(3));
        long id = db.insert(t[1], null, v);
        if (id < 0) return null;
        changed(uri);
        return ContentUris.withAppendedId(t[1].equals("files") ? AUDIO : uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues v, String selection, String[] args) {
        String[] t = target(uri);
        List<String> s = uri.getPathSegments();
        int n;
        if (t[1] != null && t[1].equals("playlists_map") && "true".equals(uri.getQueryParameter("move"))) {
            n = move(s.get(3), Integer.parseInt(s.get(5)), v.getAsInteger("play_order"));
        } else {
            if (t[1] == null) throw new UnsupportedOperationException("update " + uri);
            v = new ContentValues(v);
            if (t[1].equals("files")) names(v);
            List<String> a = new ArrayList<>();
            n = db.update(t[1], v, writeWhere(uri, t, a, selection, args), a.toArray(new String[0]));
        }
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] t = target(uri);
        if (t[1] == null) throw new UnsupportedOperationException("delete " + uri);
        List<String> a = new ArrayList<>();
        int n = db.delete(t[1], writeWhere(uri, t, a, selection, args), a.toArray(new String[0]));
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // This always returns null here, whereas Android's MediaStore answers each of its URIs
        // with a MIME type.
        return null;
    }

    /** The album's cover, written from the tags when the album's first tagged file was scanned. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art URIs open here; a song's own content URI, which Android's MediaStore
        // opens as the audio file, throws FileNotFoundException.
        if (M.match(uri) != PATHS.length - 1) throw new FileNotFoundException(uri.toString());
        String art = str("SELECT art FROM albums WHERE _id=?", uri.getLastPathSegment());
        if (art == null || !new File(art).isFile()) throw new FileNotFoundException("No album art for " + uri);
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** MediaStore.scanFile (and so MediaScannerConnection's own scanning) calls this. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle b = new Bundle();
        // Only "scan_file" is served. Any other method, such as the version query that Android's
        // MediaStore answers, gets an empty Bundle here.
        if ("scan_file".equals(method)) b.putParcelable(Intent.EXTRA_STREAM, scan(getContext(), new File(arg)));
        return b;
    }

    private static String[] target(Uri uri) {
        int m = M.match(uri);
        if (m < 0 || m >= T.length) throw new IllegalArgumentException("Unknown URI " + uri);
        return T[m];
    }

    /** The caller's selection ANDed with the conditions the path's numbers make. */
    private static String where(Uri uri, String[] t, List<String> a, String selection, String[] args) {
        String w = null;
        List<String> s = uri.getPathSegments();
        for (int i = 2; i < t.length; i++) {
            w = DatabaseUtils.concatenateWhere(w, t[i].contains("?") ? t[i] : t[i] + "=?");
            a.add(s.get(i == 2 ? 3 : 5));
        }
        if (args != null) a.addAll(Arrays.asList(args));
        return DatabaseUtils.concatenateWhere(w, selection);
    }

    /** Songs are written through their base table, chosen with the view's columns. */
    private static String writeWhere(Uri uri, String[] t, List<String> a, String selection, String[] args) {
        String w = where(uri, t, a, selection, args);
        if (!t[1].equals("files")) return w;
        return "_id IN (SELECT _id FROM audio" + (w == null || w.isEmpty() ? "" : " WHERE " + w) + ")";
    }

    /** Moves the playlist's entry at position from to position to, as MediaStore's moveItem does. */
    private int move(String playlist, int from, int to) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM playlists_map WHERE playlist_id=? ORDER BY play_order",
                new String[]{playlist})) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return 0;
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE playlists_map SET play_order=? WHERE _id=?", new Object[]{i, ids.get(i)});
        }
        return 1;
    }

    /** Artist, album and genre names become ids; a cover ("_art" bytes) becomes the album's art file. */
    private void names(ContentValues v) {
        byte[] art = v.getAsByteArray("_art");
        v.remove("_art");
        for (String k : new String[]{"artist", "album", "genre"}) {
            if (!v.containsKey(k)) continue;
            String name = v.getAsString(k);
            v.remove(k);
            if (name == null || name.trim().isEmpty()) name = k.equals("genre") ? null : MediaStore.UNKNOWN_STRING;
            if (name == null) {
                v.putNull("genre_id");
                continue;
            }
            String table = k.equals("genre") ? "genres" : k + "s";
            db.execSQL("INSERT OR IGNORE INTO " + table + "(name) VALUES(?)", new Object[]{name});
            v.put(k + "_id", Long.parseLong(str("SELECT _id FROM " + table + " WHERE name=?", name)));
        }
        Long album = v.getAsLong("album_id");
        if (art != null && album != null && str("SELECT art FROM albums WHERE _id=?", album.toString()) == null) {
            File f = new File(dir, "albumthumbs/" + album);
            try {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), art);
                db.execSQL("UPDATE albums SET art=? WHERE _id=?", new Object[]{f.getPath(), album});
            } catch (Exception e) {
                System.err.println("phone: cannot write album art " + f + ": " + e);
            }
        }
    }

    private String str(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void changed(Uri uri) {
        ContentResolver r = getContext().getContentResolver();
        r.notifyChange(uri, null);
        if (!uri.getPath().startsWith(AUDIO.getPath())) r.notifyChange(AUDIO, null);
    }

    /**
     * The media scanner: a folder is scanned file by file (rows of its vanished files are dropped), a
     * missing file loses its row, an audio file gets its row inserted or refreshed from its tags.
     * Returns the song's content URI, or null.
     */
    public static Uri scan(Context context, File f) {
        ContentResolver r = context.getContentResolver();
        String p = f.getAbsolutePath();
        if (f.isDirectory()) {
            List<String> gone = new ArrayList<>();
            try (Cursor c = r.query(AUDIO, new String[]{"_data"}, "_data LIKE ?", new String[]{p + "/%"}, null)) {
                while (c.moveToNext()) if (!new File(c.getString(0)).exists()) gone.add(c.getString(0));
            }
            for (String g : gone) r.delete(AUDIO, "_data=?", new String[]{g});
            File[] list = f.listFiles();
            if (list != null) {
                Arrays.sort(list);
                for (File x : list) scan(context, x);
            }
            return null;
        }
        if (!f.exists()) {
            r.delete(AUDIO, "_data=?", new String[]{p});
            return null;
        }
        ContentValues v = read(f);
        if (v == null) return null;
        try (Cursor c = r.query(AUDIO, new String[]{"_id"}, "_data=?", new String[]{p}, null)) {
            if (c.moveToFirst()) {
                r.update(AUDIO, v, "_id=?", new String[]{c.getString(0)});
                return ContentUris.withAppendedId(AUDIO, c.getLong(0));
            }
        }
        return r.insert(AUDIO, v);
    }

    /** One audio file's row from its tags and audio header; null for a file that is not audio. */
    static ContentValues read(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = Arrays.asList("mp3", "flac", "ogg", "m4a", "wav", "aac", "wma", "opus").contains(ext)
                ? "audio/" + (ext.equals("mp3") ? "mpeg" : ext.equals("m4a") ? "mp4" : ext) : null;
        if (mime == null) return null;
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        v.put("_size", f.length());
        v.put("mime_type", mime);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("title", name.substring(0, dot));
        v.put("artist", (String) null);
        v.put("album", f.getParentFile() == null ? null : f.getParentFile().getName());
        v.put("genre", (String) null);
        try {
            Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
            AudioFile af = AudioFileIO.read(f);
            v.put("duration", Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = af.getTag();
            if (tag != null) {
                put(v, "title", tag.getFirst(FieldKey.TITLE));
                put(v, "artist", tag.getFirst(FieldKey.ARTIST));
                put(v, "album", tag.getFirst(FieldKey.ALBUM));
                put(v, "genre", genre(tag.getFirst(FieldKey.GENRE)));
                String year = tag.getFirst(FieldKey.YEAR).replaceAll("^\\D*(\\d{4}).*$", "$1");
                if (year.matches("\\d{4}")) v.put("year", Integer.parseInt(year));
                String track = tag.getFirst(FieldKey.TRACK).replaceAll("^\\D*(\\d+).*$", "$1");
                if (track.matches("\\d+")) v.put("track", Integer.parseInt(track));
                Artwork art = tag.getFirstArtwork();
                if (art != null && art.getBinaryData() != null) v.put("_art", art.getBinaryData());
            }
        } catch (Exception | LinkageError e) {
            System.err.println("phone: cannot read tags of " + f + ": " + e);
            if (!v.containsKey("duration")) v.put("duration", 0);
        }
        return v;
    }

    private static void put(ContentValues v, String key, String value) {
        if (value != null && !value.trim().isEmpty()) v.put(key, value.trim());
    }

    /** ID3 genres may be stored as numbers, "(13)" or "13". */
    private static String genre(String g) {
        String n = g == null ? "" : g.replaceAll("^\\((\\d+)\\).*$", "$1");
        if (!n.matches("\\d+")) return g;
        String name = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(n));
        return name != null ? name : g;
    }
}
