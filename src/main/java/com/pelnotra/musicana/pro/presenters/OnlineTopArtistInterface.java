/*
 * Click callback carrying the chosen ArtistsModel and its adapter position.
 */
package com.pelnotra.musicana.pro.presenters;

import com.pelnotra.musicana.pro.models.ArtistsModel;

public interface OnlineTopArtistInterface {
    void onClickListener(ArtistsModel artistsModel, int AdapterPosition);
}
