/*
 * Describes one tab in a reorderable tab list: its name, whether it is the home tab, and whether
 * it is checked. The two flags are boxed Booleans, so they can be null, and unboxing a null one
 * throws. The class is Serializable so the whole list of tabs can be stored or passed as one
 * value.
 */
package com.pelnotra.musicana.pro.models;

import java.io.Serializable;

public class TabsReorderModel implements Serializable {

    private String tabName;
    private Boolean isHome;
    private Boolean isChecked;

    public TabsReorderModel(String tabName, Boolean isHome, Boolean isChecked) {
        this.tabName = tabName;
        this.isHome = isHome;
        this.isChecked = isChecked;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public Boolean getHome() {
        return isHome;
    }

    public String getTabName() {
        return tabName;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public void setHome(Boolean home) {
        isHome = home;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
