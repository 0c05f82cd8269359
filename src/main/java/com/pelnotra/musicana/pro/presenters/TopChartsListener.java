/*
 * Click callback carrying the chosen TopChartsModel and an int passed as Listion.
 */
package com.pelnotra.musicana.pro.presenters;

import com.pelnotra.musicana.pro.models.TopChartsModel;

public interface TopChartsListener {
    void onTopChartsClickedListener(TopChartsModel topChartsModel, int Listion);
}
