/*
 * Activity that binds to the music player service and lets the user shape the sound with five band
 * sliders, built-in and saved presets shown as tabs, a reverb choice, bass boost, virtualizer and
 * loudness. Once the service connects, initEverything reads band data from the service's
 * equalizer, builds effects on the playback session and restores saved settings from StorageUtil.
 * Slider and tab listeners send band levels through the EqualizerInterface that the service
 * implements. They also write progress back to storage, so the next visit restores it. Tabs are
 * ordered with position 0 as "Current", then the built-in presets, then user presets, and
 * initBands, onTabSelected and savePresetIV all rely on that order.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.presenters.EqualizerInterface;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.thisisdjmcee.player.pro.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own listener for tabs, linear bars and circular bars, so each callback below
 * tells its sources apart by view id.
 */
public class MusicanaEqualizer extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SeekBar.OnSeekBarChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    /**
     * Tab strip of presets; a built-in tab's position minus one gives its preset number, and a
     * user tab's position minus (numberOfPresets + 1) gives its stored entry.
     */
    TabLayout preset_type_tablayout;

    private static final String TAG = "com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer";

    /**
     * Sliders for bands 0 to 4; progress is the band level minus the lowest level, so 0 is the
     * bottom of the equalizer's range.
     */
    VerticalSeekBar seekBar1,seekBar2,seekBar3,seekBar4,seekBar5;

    private TextView textView1,textView2,textView3,textView4,textView5;

    /**
     * Spare player made in initTuners; its audio session is used when the service has no player,
     * and onDestroy releases it.
     */
    private MediaPlayer mp;
    private CircularSeekBar bass_bar,virtualization_bar;
    private SeekBar amp_seekbar;
    /**
     * Editable copy of the virtualizer's properties, built in initTuners and used to apply a
     * restored strength.
     */
    private Virtualizer.Settings virtualiserSettings;
    private Switch equalizerSwitch;
    private AppCompatRadioButton largeHallRB, largeRoomRB, mediumHallRB, mediumRoomRB, plateRB, smallRoomRB;
    private RadioGroup radiogroup_one, radiogroup_two;

    StorageUtil storageUtil;

    /**
     * Centre frequencies of bands 0 to 4 in milliHertz, the unit the Android Equalizer returns.
     */
    private int centerFrequencyBandNumber1, centerFrequencyBandNumber2, centerFrequencyBandNumber3, centerFrequencyBandNumber4, centerFrequencyBandNumber5;
    /**
     * Lower and upper levels come from getBandLevelRange in millibels; their difference is each
     * band slider's max.
     */
    private short numberOfBands, lowerEqualizerBandLevel, upperEqualizerBandLevel;

    /**
     * Tab titles in tab order; saved through StorageUtil, and savePresetIV appends to the list
     * when a preset is saved.
     */
    ArrayList<String> equalizerPresetName = new ArrayList<>();

    /**
     * Count of built-in presets; it marks where the built-in tabs end and the user tabs begin.
     */
    private int numberOfPresets;

    MediaPlayerService mediaPlayerService;
    /**
     * Both effects are made in initTuners and may stay null if creation fails; every use of them
     * is wrapped in try.
     */
    PresetReverb presetReverb;
    Virtualizer virtualizer;

    /**
     * The bound service seen through EqualizerInterface; set in initViews, and all band, preset
     * and status changes go through it.
     */
    EqualizerInterface equalizerUpdateListener;

    //Binding this client to the AudioPlayer Service
    private ServiceConnection serviceConnection;
    /**
     * Set and cleared by the connection callbacks in onCreate.
     */
    boolean serviceBound = false;

    //To change the base language context
    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language to the context first, then wraps that for Calligraphy, so
        // both hold for every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * Reads the equalizer's shape from the service, labels and scales the band sliders, builds the
     * preset tabs and reselects the last chosen tab. Does nothing until the service is connected.
     */
    private void initBands() {
        if (mediaPlayerService != null) {
            numberOfBands = mediaPlayerService.getNumberOfBands();
            lowerEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
            upperEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[1];

            numberOfPresets = mediaPlayerService.getEqualizerInstance().getNumberOfPresets();

            // Only bands 0 to 4 are read, one for each slider.
            centerFrequencyBandNumber1 = (mediaPlayerService.getEqualizerInstance().getCenterFreq((short) (0)));
            centerFrequencyBandNumber2 = (mediaPlayerService.getEqualizerInstance().getCenterFreq((short) (1)));
            centerFrequencyBandNumber3 = (mediaPlayerService.getEqualizerInstance().getCenterFreq((short) (2)));
            centerFrequencyBandNumber4 = (mediaPlayerService.getEqualizerInstance().getCenterFreq((short) (3)));
            centerFrequencyBandNumber5 = (mediaPlayerService.getEqualizerInstance().getCenterFreq((short) (4)));

            // Example: a centre of 60000 mHz shows as 60Hz. The fifth band divides by a million
            // instead, so 14000000 mHz shows as 14KHz.
            textView1.setText(((centerFrequencyBandNumber1) / 1000) + "Hz");
            textView2.setText(((centerFrequencyBandNumber2) / 1000) + "Hz");
            textView3.setText(((centerFrequencyBandNumber3) / 1000) + "Hz");
            textView4.setText(((centerFrequencyBandNumber4) / 1000) + "Hz");
            textView5.setText(((centerFrequencyBandNumber5) / (1000000)) + "KHz");

            // Example: a range of -1500 to 1500 millibels gives each slider a max of 3000, where
            // progress 1500 means 0 dB.
            seekBar1.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar2.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar3.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar4.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar5.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            //*************tabs for presets**************//
            if(storageUtil.loadEqualizerPresetArray() != null && !storageUtil.loadEqualizerPresetArray().isEmpty()) {
                for (int i = 0; i < storageUtil.loadEqualizerPresetArray().size(); i++) {
                    // The list is reloaded on each pass and tab i gets title i, so the tab order
                    // follows the stored list.
                    equalizerPresetName = storageUtil.loadEqualizerPresetArray();
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(equalizerPresetName.get(i)), i);
                }
            }else {
                // Fresh list: "Current" goes at tab 0 and built-in preset i at tab i + 1, the
                // offset that onTabSelected undoes.
                equalizerPresetName.add(0, "Current");
                preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText("Current"), 0);
                for (int i = 0; i < numberOfPresets; i++) {
                    equalizerPresetName.add(mediaPlayerService.getEqualizerInstance().getPresetName((short) i));
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(mediaPlayerService.getEqualizerInstance().getPresetName((short) i)), i + 1);
                    // Saved inside the loop, so after the last pass the stored list holds
                    // "Current" plus every built-in name.
                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                }
            }
            // -1 means no tab was chosen before; any other value is a tab index, and selecting it
            // runs onTabSelected to load that tab's levels into the sliders.
            if(storageUtil.getPresetSpinner() != -1){
                preset_type_tablayout.getTabAt(storageUtil.getPresetSpinner()).select();
            }
        }
    }

    /**
     * initViews must run first because the later steps read its fields, and initTuners before
     * initPresets, which sets the reverb initTuners makes. initBands runs last so
     * that the tab selection it triggers finds the bars already set up.
     */
    final void initEverything() {
        initViews();
        initTuners();
        initPresets();
        initBands();
    }

    /**
     * Restores the reverb from the stored radio button id: each known id sets its PresetReverb
     * preset and checks its button. Any other value, including nothing stored, sets PRESET_NONE
     * and checks no button.
     */
    private void initPresets() {//Here we're initiating the normal PresetReverb effect.
        if(storageUtil.getReverbSpinner() == R.id.rb_shut_down){
            try{
                // The exception is swallowed, so when initTuners could not create the reverb the
                // button state is still restored.
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e){
                //Do nothing
            }
            largeHallRB.setChecked(true);
        }
        else if(storageUtil.getReverbSpinner() == R.id.rb_medium_room){
            try{
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e){
                //Do nothing
            }
            largeRoomRB.setChecked(true);
        }
        else if(storageUtil.getReverbSpinner() == R.id.rb_medium_center_hall){
            try{
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e){
                //Do nothing
            }
            mediumHallRB.setChecked(true);
        }
        else if(storageUtil.getReverbSpinner() == R.id.rb_small_room){
            try{
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e){
                //Do nothing
            }
            mediumRoomRB.setChecked(true);
        }
        else if(storageUtil.getReverbSpinner() == R.id.rb_large_room){
            try{
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e){
                //Do nothing
            }
            plateRB.setChecked(true);
        }
        else if(storageUtil.getReverbSpinner() == R.id.rb_large_auditorium){
            try{
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e){
                //Do nothing
            }
            smallRoomRB.setChecked(true);
        }
        else{
            try{
                presetReverb.setPreset(PresetReverb.PRESET_NONE);
            } catch (Exception e){
                //Do nothing
            }
        }
    }

    /**
     * Creates reverb and virtualizer on the playing session, matches their on/off state to the
     * saved switch, and restores the bass, virtualizer and loudness bars. Runs only after the
     * service is connected.
     */
    private void initTuners() {
        if(mediaPlayerService != null) {
            // Always created, so a session id is at hand when the service has no static player.
            mp = new MediaPlayer();

            try {
                // Priority 0. Attaching to the service player's session makes the effects act on
                // what is playing. If creation throws, both fields may stay null and later calls
                // land in their catch blocks.
                presetReverb = new PresetReverb(0, (MediaPlayerService.mediaPlayer != null ? MediaPlayerService.mediaPlayer : mp).getAudioSessionId());
                virtualizer = new Virtualizer(0, (MediaPlayerService.mediaPlayer != null ? MediaPlayerService.mediaPlayer : mp).getAudioSessionId());
            } catch (Exception e) {
                //Do nothing
            }

            // The saved switch state drives the service's equalizer and both local effects
            // together.
            boolean equalizerOn = storageUtil.getEqualizerStatus();
            try {
                if (equalizerOn) {
                    equalizerUpdateListener.updateEqualizerStatus(true);
                    presetReverb.setEnabled(true);
                    virtualizer.setEnabled(true);
                } else {
                    equalizerUpdateListener.updateEqualizerStatus(false);
                    presetReverb.setEnabled(false);
                    virtualizer.setEnabled(false);
                }
            } catch (Exception e) {
                //Do nothing
            }
            try {
                // Virtualizer.Settings parses the toString form of the properties, which gives a
                // copy whose strength can be changed.
                virtualiserSettings = new Virtualizer.Settings(virtualizer.getProperties().toString());
            } catch (Exception e) {
                //Do nothing
            }

            // Zero is treated as nothing saved, and the bar keeps its default.
            if (storageUtil.getBassBoostProgress() > 0) {
                bass_bar.setProgress(storageUtil.getBassBoostProgress());
            }
            if (storageUtil.getVirtualizerProgress() > 0) {
                try {
                    // Stored progress runs 0 to 1000, the bar's max, so it fits in a short; for
                    // example, 750 becomes strength 750.
                    virtualiserSettings.strength = Short.parseShort(String.valueOf(storageUtil.getVirtualizerProgress()));
                    virtualizer.setProperties(virtualiserSettings);
                } catch (Exception e) {
                    //Do nothing
                }
                virtualization_bar.setProgress(storageUtil.getVirtualizerProgress());
            }
            if(storageUtil.getLoudnessProgress() > 0){
                try{
                    // Loudness is restored only from KitKat on, the same guard onProgressChanged
                    // uses before it calls setAmp.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        amp_seekbar.setProgress(storageUtil.getLoudnessProgress());
                    }
                }catch (Exception ex){
                    //Do nothing
                }
            }
        }
    }

    /**
     * Looks up every view, sets this activity as listener, applies the full-screen setting and
     * restores the equalizer switch. storageUtil must already exist, and equalizerUpdateListener
     * is taken from mediaPlayerService here.
     */
    private void initViews() {
        equalizerSwitch = findViewById(R.id.equalizerSwitch);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        radiogroup_one = findViewById(R.id.radiogroup_one);
        radiogroup_two = findViewById(R.id.radiogroup_two);
        // These field and id pairs match those used by radioClicks and initPresets; for example,
        // rb_shut_down fills largeHallRB.
        largeHallRB = findViewById(R.id.rb_shut_down);
        largeRoomRB = findViewById(R.id.rb_medium_room);
        mediumHallRB = findViewById(R.id.rb_medium_center_hall);
        mediumRoomRB = findViewById(R.id.rb_small_room);
        plateRB = findViewById(R.id.rb_large_room);
        smallRoomRB = findViewById(R.id.rb_large_auditorium);

        preset_type_tablayout = findViewById(R.id.preset_type_tablayout);
        preset_type_tablayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        preset_type_tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Set before any tab is added, so the tab selection made in initBands reaches
        // onTabSelected.
        preset_type_tablayout.setOnTabSelectedListener(this);

        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);
        seekBar3 = findViewById(R.id.seekBar3);
        seekBar4 = findViewById(R.id.seekBar4);
        seekBar5 = findViewById(R.id.seekBar5);
        amp_seekbar = findViewById(R.id.amp_seekbar);

        bass_bar = findViewById(R.id.bass_bar);
        // 1000 matches the 0 to 1000 Virtualizer strength scale used by virtualization_bar; the
        // bass value is passed to the service unchanged.
        bass_bar.setMax(1000);

        virtualization_bar = findViewById(R.id.virtualization_bar);
        virtualization_bar.setMax(1000);

        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        amp_seekbar.setOnSeekBarChangeListener(this);
        // The circular bars call the CircularSeekBar overloads of the same callback names.
        bass_bar.setOnSeekBarChangeListener(this);
        virtualization_bar.setOnSeekBarChangeListener(this);

        //FullScreen
        if (storageUtil.getFullScreenCheck()) {
            //FullScreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //No FullScreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Setting status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists only from Lollipop on.
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        try {
            // MediaPlayerService implements EqualizerInterface, so the service itself becomes the
            // listener.
            equalizerUpdateListener = mediaPlayerService;
        } catch (Exception e) {
            //Do nothing
        }

        // Restored before the listener is attached, so applying the saved state neither writes
        // storage nor toggles the effects again.
        if (storageUtil.getEqualizerStatus()) {
            equalizerSwitch.setChecked(storageUtil.getEqualizerStatus());
        }
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved first: the service reads it when it makes bass boost and loudness.
                storageUtil.setEqualizerStatus(isChecked);
                try {
                    // Same on/off sync as in initTuners, but triggered by the user.
                    if (isChecked) {
                        equalizerUpdateListener.updateEqualizerStatus(true);
                        presetReverb.setEnabled(true);
                        virtualizer.setEnabled(true);
                    } else {
                        equalizerUpdateListener.updateEqualizerStatus(false);
                        presetReverb.setEnabled(false);
                        virtualizer.setEnabled(false);
                    }
                } catch (Exception e) {
                    //Do nothing
                }
            }
        });
    }

    /**
     * Takes a View so it fits the click-handler signature; it closes the screen the way the back
     * key does.
     */
    public void goBackImageView(View v){
        onBackPressed();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // All effect and view setup waits for onServiceConnected, because it needs the service's
        // equalizer.
        super.onCreate(savedInstanceState);

        //Fabric for Crash Logging
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_equalizer);

        // Created before binding, since every init step reads it.
        storageUtil = new StorageUtil(this);

        //Binding this client to the AudioPlayer Service
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only for a LocalBinder from the same process.
                MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
                mediaPlayerService = binder.getService();
                serviceBound = true;

                if (mediaPlayerService != null) {
                    // Runs on every connection, including a reconnection after the service was
                    // lost.
                    initEverything();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        Intent playerIntent;
        if (!serviceBound) {
            playerIntent = new Intent(MusicanaEqualizer.this, MediaPlayerService.class);
            playerIntent.setAction("com.pelnotra.musicana.pro.EQUALIZER_SWITCH");
            // Flag 0 does not create the service, so the startService call below is what brings it
            // up; the binding connects once the service runs.
            bindService(playerIntent, serviceConnection, 0);
        }else{
            playerIntent = new Intent(MusicanaEqualizer.this, MediaPlayerService.class);
            playerIntent.setAction("com.pelnotra.musicana.pro.EQUALIZER_SWITCH");
        }
        // Sends the EQUALIZER_SWITCH action to the service whichever branch ran.
        startService(playerIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the binding made in onCreate and releases the player of initTuners. Reverb and
        // virtualizer stay on the service's session, where they keep the user's sound.
        unbindService(serviceConnection);
        try {
            // mp is null if the service never connected, and the catch covers that case.
            mp.release();
        } catch (Exception e) {
            //Do nothing
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (seekBar.getId() == R.id.seekBar1) {
                equalizerUpdateListener.updateBandLevels((short)0, progress);
            } else if (seekBar.getId() == R.id.seekBar2) {
                equalizerUpdateListener.updateBandLevels((short)1, progress);
            } else if (seekBar.getId() == R.id.seekBar3) {
                equalizerUpdateListener.updateBandLevels((short)2, progress);
            } else if (seekBar.getId() == R.id.seekBar4) {
                equalizerUpdateListener.updateBandLevels((short)3, progress);
            } else if (seekBar.getId() == R.id.seekBar5) {
                equalizerUpdateListener.updateBandLevels((short)4, progress);
            }
        } catch (Exception e) {
            //Do nothing
        }

        // A user move also saves all five positions as the "Current" set and jumps to tab 0.
        // presetSpinner is set to 0 first, so onTabSelected at tab 0 reloads the same values. A
        // move of amp_seekbar does this too.
        if (fromUser) {
            try {
                if (seekBar.getId() == R.id.seekBar1) {
                    equalizerUpdateListener.updateBandLevels((short)0, progress);
                } else if (seekBar.getId() == R.id.seekBar2) {
                    equalizerUpdateListener.updateBandLevels((short)1, progress);
                } else if (seekBar.getId() == R.id.seekBar3) {
                    equalizerUpdateListener.updateBandLevels((short)2, progress);
                } else if (seekBar.getId() == R.id.seekBar4) {
                    equalizerUpdateListener.updateBandLevels((short)3, progress);
                } else if (seekBar.getId() == R.id.seekBar5) {
                    equalizerUpdateListener.updateBandLevels((short)4, progress);
                }
            } catch (Exception e) {
                //Do nothing
            }
            //**************storing progress of the seek bars in case of not saving the preset**************//
            String progressValue = seekBar1.getProgress()+","+seekBar2.getProgress()+","+seekBar3.getProgress()+","+seekBar4.getProgress()+","+seekBar5.getProgress();
            storageUtil.storeEqualizerPresetProgressWhnNoSelect(progressValue);
            storageUtil.setPresetSpinner(0);
            preset_type_tablayout.getTabAt(0).select();

            // Loudness reaches the service only from KitKat on; the progress is saved for
            // initTuners.
            if (seekBar.getId() == R.id.amp_seekbar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mediaPlayerService.setAmp(amp_seekbar.getProgress());
                    storageUtil.setLoudnessProgress(progress);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        if (circularSeekBar.getId() == R.id.bass_bar) {
            if (fromUser) {
                mediaPlayerService.setBassProgress(progress);
                // The float is cut to an int when saved; for example, 512.8 is stored as 512.
                storageUtil.setBassBoostProgress((int) progress);
            }
        }
        if (circularSeekBar.getId() == R.id.virtualization_bar) {
            if (fromUser) {
                try {
                    virtualizer.setStrength((short) progress);
                    // Saves the strength the effect reports after the change, not the raw bar
                    // value.
                    storageUtil.setVirtualizerProgress((int) virtualizer.getRoundedStrength());
                } catch (Exception e) {
                    //Do nothing
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }

    /**
     * Loads the slider positions for the chosen tab in one of three ways, based on its position: a
     * built-in preset, the saved "Current" set, or a saved user preset.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        //******************Selecting preset and displaying it based on user's selection************//
        if(tab.getPosition() > 0 && tab.getPosition() <= numberOfPresets){
            storageUtil.setPresetSpinner(tab.getPosition());
            try {
                equalizerUpdateListener.setPresets((short) (tab.getPosition() - 1));
                // Band levels are read back after the preset is applied; for example, a lower
                // level of -1500 and a band level of 300 give progress 1800.
                short lowerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
                seekBar1.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) (0)) - lowerBandLevel);
                seekBar2.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) (1)) - lowerBandLevel);
                seekBar3.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) (2)) - lowerBandLevel);
                seekBar4.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) (3)) - lowerBandLevel);
                seekBar5.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) (4)) - lowerBandLevel);
            } catch (Exception e) {
                //Do nothing
            }
        }else if(tab.getPosition() == 0){
            // Tab 0 reloads only when presetSpinner is 0, and its values come from the first
            // stored "Current" entry.
            if(storageUtil.getPresetSpinner() == 0){
                String progressZeroValue =  storageUtil.loadEqualizerPresetProgressWhnNoSelect().get(0);
                // Commas become spaces before the split; for example, "1500,1800,1500,1200,1500"
                // gives five numbers for bands 0 to 4.
                progressZeroValue = progressZeroValue.replace(",", " ");
                progressZeroValue = progressZeroValue.trim();

                String[] progressZeroValues = progressZeroValue.split(" ");
                storageUtil.setPresetSpinner(0);
                seekBar1.setProgress(Integer.parseInt(progressZeroValues[0]));
                seekBar2.setProgress(Integer.parseInt(progressZeroValues[1]));
                seekBar3.setProgress(Integer.parseInt(progressZeroValues[2]));
                seekBar4.setProgress(Integer.parseInt(progressZeroValues[3]));
                seekBar5.setProgress(Integer.parseInt(progressZeroValues[4]));
            }
        } else{
            //******************Here we're accessing the user generated preset & displaying it based on user's selection************//
            int position = tab.getPosition() - (numberOfPresets + 1);
            String progressValue = storageUtil.loadEqualizerPresetProgressArray().get(position);
            progressValue = progressValue.replace(",", " ");
            progressValue = progressValue.trim();

            String[] progressValues = progressValue.split(" ");
            // The tab index is saved so initBands reselects this preset on the next visit.
            storageUtil.setPresetSpinner(tab.getPosition());
            seekBar1.setProgress(Integer.parseInt(progressValues[0]));
            seekBar2.setProgress(Integer.parseInt(progressValues[1]));
            seekBar3.setProgress(Integer.parseInt(progressValues[2]));
            seekBar4.setProgress(Integer.parseInt(progressValues[3]));
            seekBar5.setProgress(Integer.parseInt(progressValues[4]));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Clearing both groups and then checking the clicked button makes the two groups act as a
     * single choice. The chosen id is saved so initPresets can restore the same preset.
     */
    public void radioClicks(View view) {//Here we're checking if a RadioButton is selected or not
        radiogroup_one.clearCheck();
        radiogroup_two.clearCheck();
        ((AppCompatRadioButton)view).setChecked(true);
        if (view.getId() == R.id.rb_shut_down) {
            try {
                // Each id here sets the same preset as in initPresets; rb_shut_down, for example,
                // selects PRESET_LARGEHALL.
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
                //Do nothing
            }
            storageUtil.setReverbSpinner(R.id.rb_shut_down);
        } else if (view.getId() == R.id.rb_medium_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
                //Do nothing
            }
            storageUtil.setReverbSpinner(R.id.rb_medium_room);
        } else if (view.getId() == R.id.rb_medium_center_hall) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
                //Do nothing
            }
            storageUtil.setReverbSpinner(R.id.rb_medium_center_hall);
        } else if (view.getId() == R.id.rb_small_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
                //Do nothing
            }
            storageUtil.setReverbSpinner(R.id.rb_small_room);
        } else if (view.getId() == R.id.rb_large_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
                //Do nothing
            }
            storageUtil.setReverbSpinner(R.id.rb_large_room);
        } else if (view.getId() == R.id.rb_large_auditorium) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
                //Do nothing
            }
            storageUtil.setReverbSpinner(R.id.rb_large_auditorium);
        }
    }

    //**********To Save user's preset**********//
    public void savePresetIV(View view) {
        // Opens a name dialog; on OK the current slider positions are saved as a new user preset
        // whose tab goes last.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.playlist_name_input_dialogbox, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);

        final EditText text = dialogView.findViewById(R.id.userInputDialog);
        ImageView okImageButton = dialogView.findViewById(R.id.okImageButton);
        ImageView cancelImageButton = dialogView.findViewById(R.id.cancelImageButton);
        TextView dialogTextView = dialogView.findViewById(R.id.dialogTextView);
        dialogTextView.setText(R.string.enter_preset_name);

        final AlertDialog dialog = alert.create();
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
        // Set after show, which keeps the keyboard up while the dialog is open.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredPresetName = text.getText().toString();
                // An empty name is refused with a toast, and the dialog stays open.
                if (enteredPresetName.isEmpty()) {//cannot leave the text field empty!! There has to be some name which the preset can be saved as
                    Toast.makeText(MusicanaEqualizer.this, "Cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(enteredPresetName), preset_type_tablayout.getTabCount());
                    //*****Storing the preset's progress****//
                    String progressValue = seekBar1.getProgress()+","+seekBar2.getProgress()+","+seekBar3.getProgress()+","+seekBar4.getProgress()+","+seekBar5.getProgress();
                    // Stored before the tab is selected, because selecting it runs onTabSelected,
                    // which reads this entry by its position.
                    storageUtil.storeEqualizerPresetProgressArray(progressValue);
                    preset_type_tablayout.getTabAt(preset_type_tablayout.getTabCount()-1).select();//the new preset is the last tab, so its index is tabCount - 1
                    storageUtil.setPresetSpinner(preset_type_tablayout.getTabCount()-1);
                    //To save just the preset names and maintain a list
                    equalizerPresetName.add(enteredPresetName);
                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                    dialog.dismiss();
                }
            }
        });
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Hides the keyboard that the dialog kept visible.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                }
            }
        });
    }
}
