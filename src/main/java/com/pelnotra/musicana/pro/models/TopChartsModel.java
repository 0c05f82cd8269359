/*
 * Pairs a chart's display name with an artwork string. The constructor sets both together, and
 * each can be replaced on its own afterwards.
 */
package com.pelnotra.musicana.pro.models;

public class TopChartsModel {

    private String chartName;
    private String artwork;

    public TopChartsModel(String chartName, String artwork) {
        this.chartName = chartName;
        this.artwork = artwork;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getChartName() {
        return chartName;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }
}
