/*
 * Formats millisecond durations as minutes:seconds text.
 */
package com.pelnotra.musicana.pro.utils;

import com.pelnotra.musicana.pro.models.ArtistsModel;

import java.util.ArrayList;

public class Utility {
    private static ArrayList<ArtistsModel> ArtistsList = new ArrayList<>();

    /**
     * Truncates to whole seconds, so 125999 ms gives 125 s, which becomes 2 min 5 s and the text
     * "2:05". Minutes are not wrapped into hours.
     */
    public static String convertDuration(long duration) {
        duration = (duration / 1000);
        long minutes = (duration / 60);
        long seconds = (duration % 60);

        return String.format("%d:%02d", minutes, seconds);
    }
}
