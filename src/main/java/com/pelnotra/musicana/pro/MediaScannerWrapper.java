package com.pelnotra.musicana.pro;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands a list of files to the system media scanner so MediaStore picks them up. The listener is
 * called on the UI thread: once at the start, once per scanned file and once at the end.
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private List<String> files;
    private MediaScanListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only touched on the UI thread, through handler.
     */
    private int scanned;

    /**
     * A null files list scans nothing and completes at once.
     */
    public MediaScannerWrapper(Context context, List<String> files, MediaScanListener listener) {
        this.files = files != null ? files : new ArrayList<String>();
        this.listener = listener;
        // The application context keeps the scanner's service binding from holding the activity.
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void scan() {
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        final String folder = files.isEmpty() ? "" : new File(files.get(0)).getParent();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanStarted(folder);
                if (files.isEmpty()) {
                    connection.disconnect();
                    listener.onScanComplete(0);
                }
            }
        });
        for (String path : files) {
            connection.scanFile(path, null);
        }
    }

    /**
     * Called by the scanner on its own thread for each file.
     */
    @Override
    public void onScanCompleted(final String path, Uri uri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanned++;
                listener.onScanningItem(files.size(), scanned, path);
                if (scanned == files.size()) {
                    connection.disconnect();
                    listener.onScanComplete(scanned);
                }
            }
        });
    }

    public interface MediaScanListener {
        void onScanStarted(String folder);

        /**
         * filesFound is the number of files to scan, progress how many are done so far.
         */
        void onScanningItem(int filesFound, int progress, String filepath);

        /**
         * code is the number of files scanned.
         */
        void onScanComplete(int code);
    }
}
