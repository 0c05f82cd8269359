/*
 * Intent action strings for the app's broadcasts, so senders and receivers match on one shared
 * value. An IntentFilter matches actions by exact string, so a receiver only gets an action if it
 * uses the same constant. All 22 values are distinct, and each one starts with the package name.
 */
package com.pelnotra.musicana.pro.utils;

public class ConstantsForBroadCast {
    public static final String ACTION_CHANGE_BACKGROUND = "com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND";
    public static final String ACTION_PLAY_PLAY_PAUSE = "com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE";
    public static final String ACTION_PLAY_PREVIOUS = "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS";
    public static final String ACTION_PLAY_NEXT = "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT";
    /**
     * The widget variants are separate strings, so a filter for ACTION_PLAY_NEXT does not receive
     * ACTION_PLAY_NEXT_WIDGET, and the same holds for the previous and slide play/pause pairs.
     */
    public static final String ACTION_PLAY_NEXT_WIDGET = "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET";
    public static final String ACTION_PLAY_PREVIOUS_WIDGET = "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET";
    public static final String ACTION_PLAY_SHARE = "com.pelnotra.musicana.pro.ACTION_PLAY_SHARE";
    public static final String ACTION_PLAY_SHUFFLE_ALL = "com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL";
    public static final String ACTION_PLAY_SEEKBAR = "com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR";
    /**
     * Differs from ACTION_PLAY_PLAY_PAUSE, so each needs its own filter entry.
     */
    public static final String ACTION_PLAY_SLIDE_PLAY_PAUSE = "com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE";
    public static final String ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET = "com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET";
    public static final String ACTION_KILL_APP = "com.pelnotra.musicana.pro.ACTION_KILL_APP";
    /**
     * Its string suffix is EQUALIZER_SWITCH without the ACTION_ part, so a retyped string built
     * from the constant's name would not match.
     */
    public static final String ACTION_EQUALIZER_SWITCH = "com.pelnotra.musicana.pro.EQUALIZER_SWITCH";
    /**
     * Carries no ACTION_ part in either its name or its value.
     */
    public static final String UPDATE_MAINACTIVITY_VIEWPAGER = "com.pelnotra.musicana.pro.UPDATE_MAINACTIVITY_VIEWPAGER";
    public static final String ACTION_SLIDE_UP = "com.pelnotra.musicana.pro.ACTION_SLIDE_UP";
    public static final String ACTION_SLIDE_DOWN = "com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN";
    public static final String ACTION_UPDATE_TABS = "com.pelnotra.musicana.pro.ACTION_UPDATE_TABS";
    public static final String ACTION_UPDATE_PLAYLIST_NAME = "com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME";
    public static final String ACTION_UPDATE_SONG_TAGS = "com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS";
    /**
     * The folder and duration filter updates are separate actions, so a receiver that reacts to
     * both must register both.
     */
    public static final String ACTION_UPDATE_SONG_FOLDER_FILTER = "com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER";
    public static final String ACTION_UPDATE_SONG_DURATION_FILTER = "com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER";
    public static final String ACTION_UPDATE_FAV = "com.pelnotra.musicana.pro.ACTION_UPDATE_FAV";
}
