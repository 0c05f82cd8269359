/*
 * Tests the equalizer screen against the service's audio effects and the values StorageUtil keeps.
 * The screen is opened from the side menu, the tab menu or the now-playing overflow and works on
 * the bound MediaPlayerService, so each test checks the effect objects, some taken from private
 * fields by reflection, as well as the stored preset, bar and effect values. Values stored before
 * start must be applied when the service and screen come up, and a null music folder boots without
 * a library.
 */
package com.pelnotra.musicana.pro.views.activity;

import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.thisisdjmcee.player.pro.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import phone.Phone;

/**
 * Bar progress and band level differ by 1500 in every check here, so progress 2000 is level 500
 * and 1500 is level 0.
 */
public class MusicanaEqualizerTest extends Phone.Sandbox {

    private final StorageUtil stored = new StorageUtil(RuntimeEnvironment.getApplication());

    /**
     * music may be null for a run with no library; the actions are applied in order after the
     * picker.
     */
    private static Phone start(File music, String... actions) throws Exception {
        Phone p = Phone.boot(music);
        p.act("tap:Continue");
        for (String a : actions) p.act(a);
        return p;
    }

    /** A finger's tap on a spot of the view, given as fractions of its width and height. */
    private static void touch(Phone p, View v, float fx, float fy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same spot 50 ms apart make one tap, and on a seek bar the tap moves
        // the thumb to that fraction of its length.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy, 0));
        p.idle(300);
    }

    private static short[] bands(MediaPlayerService s) {
        short[] b = new short[5];
        // The five levels come from the service's equalizer, in millibels as Android's Equalizer
        // reports them.
        for (short k = 0; k < 5; k++) b[k] = s.equalizer.getBandLevel(k);
        return b;
    }

    @Test
    public void sideMenuEqualizerDrivesTheServiceEffectsAndStoresEachChange() throws Exception {
        Phone p = start(null, "menu:up", "tap:Equalizer");
        MusicanaEqualizer eq = (MusicanaEqualizer) p.top();
        assertTrue(p.screen().contains("60Hz  #textView1\n230Hz  #textView2\n910Hz  #textView3\n3600Hz  #textView4\n14KHz"));
        MediaPlayerService svc = eq.mediaPlayerService;

        p.act("tap:equalizerSwitch");
        BassBoost bass = ReflectionHelpers.getField(svc, "bassBoost");
        LoudnessEnhancer loud = ReflectionHelpers.getField(svc, "loudnessEnhancer");
        assertTrue(svc.equalizer.getEnabled() && bass.getEnabled() && loud.getEnabled());
        assertTrue(eq.presetReverb.getEnabled() && eq.virtualizer.getEnabled() && stored.getEqualizerStatus());

        p.act("tap:Classical");
        // Classical's levels 500, 300, -200, 400, 400 make progress 2000, 1800, 1300, 1900, 1900
        // on the bars.
        assertEquals("[500, 300, -200, 400, 400]", java.util.Arrays.toString(bands(svc)));
        assertEquals(2000, eq.seekBar1.getProgress());
        assertEquals(2, stored.getPresetSpinner());

        // Moving a band makes the bars the "Current" preset.
        touch(p, eq.seekBar3, 0.5f, 0.5f);
        // The middle of the bar is progress 1500, which is level 0.
        assertEquals(0, svc.equalizer.getBandLevel((short) 2));
        assertEquals(0, eq.preset_type_tablayout.getSelectedTabPosition());
        assertEquals(0, stored.getPresetSpinner());
        // Only the third value has changed, 1300 to 1500; the other four are still Classical's.
        assertEquals("2000,1800,1500,1900,1900", stored.loadEqualizerPresetProgressWhnNoSelect().get(0));

        // Near the right end; only a positive strength, stored as it is, is asserted.
        touch(p, eq.findViewById(R.id.bass_bar), 0.97f, 0.5f);
        assertTrue(bass.getRoundedStrength() > 0);
        assertEquals(bass.getRoundedStrength(), (int) stored.getBassBoostProgress());
        touch(p, eq.findViewById(R.id.virtualization_bar), 0.5f, 0.97f);
        assertTrue(eq.virtualizer.getRoundedStrength() > 0);
        assertEquals(eq.virtualizer.getRoundedStrength(), (int) stored.getVirtualizerProgress());
        touch(p, eq.findViewById(R.id.amp_seekbar), 0.5f, 0.5f);
        assertTrue(loud.getTargetGain() > 0);
        assertEquals((int) loud.getTargetGain(), (int) stored.getLoudnessProgress());
        // rb_shut_down gives PRESET_LARGEHALL, and the stored reverb value is the button's view
        // id.
        p.act("tap:rb_shut_down");
        assertEquals(PresetReverb.PRESET_LARGEHALL, eq.presetReverb.getPreset());
        assertEquals(R.id.rb_shut_down, stored.getReverbSpinner());

        p.act("tap:equalizerSwitch");
        assertFalse(svc.equalizer.getEnabled() || bass.getEnabled() || loud.getEnabled());
        assertFalse(eq.presetReverb.getEnabled() || eq.virtualizer.getEnabled() || stored.getEqualizerStatus());
    }

    @Test
    public void storedValuesAreAppliedWhenTheServiceStartsAndTheScreenOpens() throws Exception {
        // All stored before the boot, so the service and the screen have to read them as they come
        // up.
        stored.setEqualizerStatus(true);
        stored.storeEqualizerPresetProgressWhnNoSelect("2000,1500,1500,1500,1000");
        stored.setPresetSpinner(0);
        stored.setBassBoostProgress(600);
        stored.setVirtualizerProgress(700);
        stored.setLoudnessProgress(40);
        stored.setReverbSpinner(R.id.rb_large_room);
        Phone p = start(null, "menu:up", "tap:Equalizer");
        MusicanaEqualizer eq = (MusicanaEqualizer) p.top();
        MediaPlayerService svc = eq.mediaPlayerService;
        assertTrue(svc.equalizer.getEnabled());
        // Stored progress 2000, 1500, 1500, 1500, 1000 gives levels 500, 0, 0, 0, -500.
        assertEquals("[500, 0, 0, 0, -500]", java.util.Arrays.toString(bands(svc)));
        assertEquals(600, ReflectionHelpers.<BassBoost>getField(svc, "bassBoost").getRoundedStrength());
        assertEquals(40, (int) ReflectionHelpers.<LoudnessEnhancer>getField(svc, "loudnessEnhancer").getTargetGain());
        assertEquals(700, eq.virtualizer.getRoundedStrength());
        // The stored id rb_large_room gives PRESET_PLATE.
        assertEquals(PresetReverb.PRESET_PLATE, eq.presetReverb.getPreset());
        assertTrue(p.screen().contains("[x]   #equalizerSwitch"));
        assertEquals(2000, eq.seekBar1.getProgress());
    }

    @Test
    public void tabMenuEqualizerSavesAUserPresetUnderANameButNotAnEmptyOne() throws Exception {
        Phone p = start(null, "menu:Equalizer", "tap:Dance");
        MusicanaEqualizer eq = (MusicanaEqualizer) p.top();
        // The new preset is added after the existing tabs, so its index is this count.
        int tabs = eq.preset_type_tablayout.getTabCount();
        // The button is found by its string resource, so the tap works in any language.
        p.act("tap:" + eq.getString(R.string.enter_preset_name));
        p.act("tap:okImageButton");
        assertTrue(p.screen().contains("[toast] Cannot be empty"));
        // The refused name adds no tab.
        assertEquals(tabs, eq.preset_type_tablayout.getTabCount());

        p.act("type:userInputDialog=Mine");
        p.act("tap:okImageButton");
        assertEquals(tabs, stored.getPresetSpinner());
        assertEquals("Mine", stored.loadEqualizerPresetArray().get(tabs));
        // The saved bars are Dance's as it stood: 2100 is level 600.
        assertEquals("2100,1500,1700,1900,1600", stored.loadEqualizerPresetProgressArray().get(0));

        // Left, the screen lets the service go and releases its player.
        MediaPlayer mp = ReflectionHelpers.getField(eq, "mp");
        p.act("back");
        // The screen's own service connection must be among those unbound.
        assertTrue(shadowOf(eq.getApplication()).getUnboundServiceConnections().contains(ReflectionHelpers.getField(eq, "serviceConnection")));
        // END is the player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

        // Opened again, the screen selects the saved preset and sets the bars and the equalizer from it.
        p.act("menu:Equalizer");
        eq = (MusicanaEqualizer) p.top();
        assertEquals("Mine", eq.preset_type_tablayout.getTabAt(eq.preset_type_tablayout.getSelectedTabPosition()).getText());
        assertEquals(2100, eq.seekBar1.getProgress());
        // Progress 2100, 1500, 1700, 1900, 1600 gives levels 600, 0, 200, 400, 100.
        assertEquals("[600, 0, 200, 400, 100]", java.util.Arrays.toString(bands(eq.mediaPlayerService)));
    }

    @Test
    public void nowPlayingMenuOpensTheEqualizerOfThePlayingService() throws Exception {
        File music = Files.createTempDirectory("eq").toFile();
        song(new File(music, "Tone.wav"), 30);
        Phone p = start(music, "tap:Tone", "tap:overflow_menu", "pick:Equalizer");
        MusicanaEqualizer eq = (MusicanaEqualizer) p.top();
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // The screen binds the very service that is playing, not a second one.
        assertEquals(MediaPlayerService.instance, eq.mediaPlayerService);
    }

    @Test
    public void systemChoiceAsksForTheSystemEqualizerAndSaysWhenThereIsNone() throws Exception {
        Phone p = start(null, "menu:up", "tap:Settings", "tap:settingsGeneral", "tap:Choose equalizer",
                "pick:Built-in equalizer");
        // Choice 0 is the built-in equalizer that was just picked.
        assertEquals(0, stored.getEqualizerChoice());
        p.act("back");
        p.act("back");
        p.act("menu:up");
        p.act("tap:Equalizer");
        // With none available, Equalizer in the side menu leaves MainActivity on top and says so
        // in a toast.
        assertTrue(p.top() instanceof MainActivity);
        assertTrue(p.screen().contains("[toast] No built-in equalizer found"));
    }
}
