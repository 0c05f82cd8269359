/*
 * General settings screen with shake and hover switches, an equalizer choice, a song-duration
 * filter, a sleep timer, links to the folder and tab screens, and a manual rescan of external
 * storage for audio files. The rescan runs from rescanForMedia's two dialogs into startScan.
 * There, an AsyncTask walks storage in collectMusicFiles on a worker thread and hands the found
 * paths to MediaScannerWrapper on the UI thread. While walking, the worker writes the current name
 * into mCurrentPath and posts ScanPathUpdater through mHandler, so the scanning dialog's label is
 * updated on the UI thread. Changes are saved through StorageUtil, and the duration filter, scan
 * completion and sleep timer are announced to the rest of the app by local broadcasts.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.MediaScannerWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GeneralSettings extends AppCompatActivity implements MediaScannerWrapper.MediaScanListener {

    /**
     * Set once the file walk finishes; this activity is passed in as its listener.
     */
    protected MediaScannerWrapper mediaScanner;
    /**
     * Label inside the scanning dialog, assigned only when the scan button is pressed. That must
     * happen before startScan, because both progress updates and onScanComplete write to it.
     */
    TextView scannedFiles;
    AlertDialog mediaScaninitBox, mediaScanRunningBox;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from the worker thread run
     * on the main thread, where views may be touched.
     */
    private Handler mHandler;
    private Runnable mProgressUpdate;
    /**
     * Written by the worker thread and read by ScanPathUpdater when it runs, so the label shows
     * the name current at that moment rather than at posting time.
     */
    String mCurrentPath;
    StorageUtil storageUtil;
    private Switch shakeToShuffleSwitch, hoverToPlayNextSwitch;
    private LinearLayout reScanStorage, folderFilter;
    TextView sleepTimerTextVIew;
    private String[] extension = {
            ".aac"   /* AAC */
            , ".mp3"   /* MP3 */
            , ".wav"  /* WAV */
            , ".ogg"  /* OGG */
            , ".midi"  /* MIDI */
            , ".3gp"  /* 3GP */
            , ".mp4" /* MP4 */
            , ".m4a"  /* M4A */
            , ".amr"  /* AMR */
            , ".flac" /* FLAC */
    };

    /**
     * Start and per-item callbacks from the scanner are ignored; the progress shown to the user
     * comes only from the file walk.
     */
    @Override
    public void onScanStarted(String folder) {
        // Do nothing
    }

    @Override
    public void onScanningItem(int filesFound, int progress, String filepath) {
        // do nothing
    }

    /**
     * Replaces the scanning label with the completion text and broadcasts a request for the main
     * screen's pages to refresh with the new media.
     */
    @Override
    public void onScanComplete(int code) {
        scannedFiles.setText(R.string.Scan_complete);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.pelnotra.musicana.pro.UPDATE_MAINACTIVITY_VIEWPAGER"));
    }

    /**
     * onPostExecute runs on the UI thread, so the scanner is built and started there with the list
     * the background walk returned; when the top folder cannot be listed, that list is null.
     */
    final void startScan() {
        new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected List<String> doInBackground(Void... params) {
                return collectMusicFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            @Override
            protected void onPostExecute(List<String> files) {
                mediaScanner = new MediaScannerWrapper(GeneralSettings.this, files, GeneralSettings.this);
                mediaScanner.scan();
            }
        }.execute();
    }

    /**
     * Posted once per visited entry; it copies mCurrentPath into the scanning label.
     */
    class ScanPathUpdater implements Runnable {
        private GeneralSettings settings;

        ScanPathUpdater(GeneralSettings settings) {
            this.settings = settings;
        }

        @Override
        public void run() {
            settings.scannedFiles.setText(settings.mCurrentPath);
        }
    }

    /**
     * Walks the tree below top depth first and returns the absolute paths of matching audio files,
     * or null when a listing fails. Each folder and entry name is posted to the UI label as it is
     * visited. Folders whose path contains Android/data or Android/obb are not descended into, so
     * a file under /sdcard/Android/data/x is never reached.
     */
    final List<String> collectMusicFiles(String top) {

        List<String> files = new ArrayList<String>();
        mCurrentPath = top;
        mHandler.post(mProgressUpdate);
        File rootDir = new File(top);
        try {
            // A directory that cannot be listed makes listFiles() return null. The loop then
            // throws, the catch returns null, and the caller skips that folder and goes on with
            // the rest.
            for (File file : rootDir.listFiles()) {
                // Only the bare name is shown while looping, whereas the root call above shows the
                // full path.
                mCurrentPath = file.getName();
                mHandler.post(mProgressUpdate);
                if (file.isDirectory() && !file.getAbsolutePath().contains("Android/data") && !file.getAbsolutePath().contains("Android/obb")) {
                    if (collectMusicFiles(file.getAbsolutePath()) != null)
                        files.addAll(collectMusicFiles(file.getAbsolutePath())); // Adding subdirectory contents into list
                    else {
                        continue;
                    }
                } else {
                    // The suffix test is case-sensitive, so /sdcard/Music/a.mp3 is kept but
                    // /sdcard/Music/b.MP3 is not.
                    if (file.getName().endsWith(".mp3")
                            || file.getName().endsWith(".aac")
                            || file.getName().endsWith(".wav")
                            || file.getName().endsWith(".ogg")
                            || file.getName().endsWith(".m4a"))

                        // only files with a matching audio extension are added to the list
                        files.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return files;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Stored language first, then Calligraphy for fonts, applied before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void defaultEqualizerOnClick(View view) {

        final String[] equalizerOptions = new String[]{getString(R.string.Inbuilt_equalizer), getString(R.string.Musicana_equalizer)};

        android.app.AlertDialog.Builder optionsDialogBox = new android.app.AlertDialog.Builder(this, R.style.MyListDialogStyle);

        // Preselects the stored choice by list position; picking row 0 or 1 saves that index and
        // closes the dialog, and any other index is ignored.
        optionsDialogBox.setSingleChoiceItems(equalizerOptions, storageUtil.getEqualizerChoice(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        storageUtil.setEqualizerChoice(0);
                        break;
                    case 1:
                        storageUtil.setEqualizerChoice(1);
                        break;

                }
                dialog.dismiss();
            }
        });

        optionsDialogBox.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        android.app.AlertDialog alert = optionsDialogBox.create();

        alert.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alert.show();
    }

    public void durationFilterClick(View view) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View durationFilterView = inflater.inflate(R.layout.playlist_name_input_dialogbox, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(durationFilterView);

        final EditText durationInputBox = durationFilterView.findViewById(R.id.userInputDialog);
        ImageView okImageButton = durationFilterView.findViewById(R.id.okImageButton);
        ImageView cancelImageButton = durationFilterView.findViewById(R.id.cancelImageButton);
        TextView dialogTextView = durationFilterView.findViewById(R.id.dialogTextView);

        dialogTextView.setText(getString(R.string.duration_filter));
        // Prefills the stored filter, or 0 when the stored value is zero or negative.
        durationInputBox.setText(storageUtil.getDurationFilter() > 0
                ? String.valueOf(storageUtil.getDurationFilter()) : "0");

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
        // Keeps the keyboard visible while the dialog is open and pans the window instead of
        // resizing it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Input containing a decimal point is refused with a toast and the dialog
                    // stays open. An empty box saves 0, and text that parseInt rejects, such as
                    // letters or a number beyond int range, lands in the catch with the same
                    // toast. Only a saved value sends the broadcast and closes the dialog.
                    if (!durationInputBox.getText().toString().contains(".")) {
                        if (!durationInputBox.getText().toString().isEmpty())
                            storageUtil.setDurationFilter(Integer.parseInt(durationInputBox.getText().toString()));
                        else
                            storageUtil.setDurationFilter(0);
                        LocalBroadcastManager.getInstance(GeneralSettings.this.getApplicationContext()).
                                sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER"));

                        dialog.dismiss();
                    } else {
                        Toast.makeText(GeneralSettings.this, R.string.Enter_whole_no, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(GeneralSettings.this, R.string.Enter_whole_no, Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); //dialog box will close when cancel button is clicked
            }
        });

    }

    public void folderFilterClick(View view) {

        Intent startFolderFilter = new Intent(this, AddFolderFilter.class);
        startActivity(startFolderFilter);

    }

    /**
     * Overload taking a View so it can serve as a click handler; it performs the standard back
     * action.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general_settings);

        storageUtil = new StorageUtil(this);

        reScanStorage = findViewById(R.id.reScanStorage);
        folderFilter = findViewById(R.id.folderFilter);
        sleepTimerTextVIew = findViewById(R.id.sleepTimerTextVIew);

        shakeToShuffleSwitch = findViewById(R.id.shakeToShuffleSwitch);
        hoverToPlayNextSwitch = findViewById(R.id.hoverToPlayNextSwitch);
        shakeToShuffleSwitch.setChecked(storageUtil.getShakeToShuffleSwitch());
        hoverToPlayNextSwitch.setChecked(storageUtil.getHoverToPlayNextSwitch());

        // All three must exist before any scan, since collectMusicFiles posts mProgressUpdate
        // through mHandler for every entry.
        mHandler = new Handler();
        mProgressUpdate = new ScanPathUpdater(this);
        mCurrentPath = "";


        // Each switch saves its state as soon as it changes. The listeners are added after
        // setChecked, so restoring stored values does not write them back.
        shakeToShuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                storageUtil.setShakeToShuffleSwitch(isChecked);
            }
        });

        hoverToPlayNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                storageUtil.setHoverToPlayNextSwitch(isChecked);
            }
        });

        // Window mode follows the stored full-screen flag: the status bar is hidden in full
        // screen, otherwise it is shown with a black background where the API allows.
        if (storageUtil.getFullScreenCheck()) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

    }

    /**
     * Shows a confirmation dialog first. Its scan button swaps it for the scanning dialog, binds
     * scannedFiles from that layout and only then calls startScan.
     */
    public void rescanForMedia(View view) {
        AlertDialog.Builder rescanDialogBox = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.dialog_mediascanner, null);

        rescanDialogBox.setView(dialogLayout);
        Button scanButton = dialogLayout.findViewById(R.id.mediaScanButton);

        mediaScaninitBox = rescanDialogBox.create();
        mediaScaninitBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mediaScaninitBox.show();

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(GeneralSettings.this, R.string.Scan_started, Toast.LENGTH_SHORT).show();
                AlertDialog.Builder mediaScanDialogBox = new AlertDialog.Builder(GeneralSettings.this);
                LayoutInflater inflater = LayoutInflater.from(GeneralSettings.this);
                View dialogLayout = inflater.inflate(R.layout.dialog_scanning, null);
                mediaScanDialogBox.setView(dialogLayout);

                mediaScanRunningBox = mediaScanDialogBox.create();
                mediaScanRunningBox.show();

                scannedFiles = dialogLayout.findViewById(R.id.scannedFiles);
                mediaScaninitBox.dismiss();

                startScan();
            }
        });

    }

    /**
     * Hour and minute are captured when the picker opens and serve as the reference for both the
     * future check and the delay.
     */
    public void sleepTimerClick(View view) {
        Calendar mcurrentTime = Calendar.getInstance();
        final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);
        final SimpleDateFormat secondsFormat = new SimpleDateFormat("ss");

        // The picker starts at the current time and uses the 12-hour form (last argument false),
        // while the label set afterwards uses 24-hour HH:mm.
        TimePickerDialog mTimePicker = new TimePickerDialog(GeneralSettings.this, R.style.sleepTimerStyle, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                long currentSecond = Long.parseLong(secondsFormat.format(new Date()));
                // Seconds are read when a time is set and subtracted, so the timer fires at the
                // start of the chosen minute. Example: opened at 22:10 and set to 22:40 when the
                // clock reads 22:10:15, delay = (0*3600 + 30*60 - 15)*1000 = 1,785,000 ms.
                long delay = ((selectedHour - hour) * 60 * 60 + (selectedMinute - minute) * 60 - currentSecond) * 1000;

                // Any earlier hour counts as the past, so 00:30 chosen at 23:00 is refused;
                // picking the current minute passes the check.
                if (selectedHour < hour || (selectedHour == hour && selectedMinute < minute)) {
                    Toast.makeText(GeneralSettings.this, R.string.Select_time_in_future, Toast.LENGTH_SHORT).show();
                } else {

                    Handler handler = new Handler();
                    // After the delay, a local broadcast announces the sleep time; each confirmed
                    // time posts its own Runnable.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            LocalBroadcastManager.getInstance(GeneralSettings.this.getApplicationContext()).
                                    sendBroadcast(new Intent("com.pelnotra.musicana.pro.SLEEPTIME"));
                        }
                    }, delay);

                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "HH:mm");
                    // Only the hour and minute matter for the HH:mm label, so the date fields are
                    // zero.
                    String time = dateFormat.format(new Date(0, 0, 0, selectedHour, selectedMinute));
                    sleepTimerTextVIew.setText(time);
                }
            }
        }, hour, minute, false);

        mTimePicker.show();

    }

    public void tabsReorder(View view) {

        Intent startTabsReorder = new Intent(this, TabsReorder.class);
        startActivity(startTabsReorder);
    }
}
