/*
 * A plain holder for one app entry: its URL, names in German and English, an id, start and end
 * color strings and an icon URL. Nothing is parsed or checked here, and the colors stay as text.
 */
package com.solletro.whb.Objects;

public class PlusApp {
    String AppURL;
    String AppNameDE;
    String AppNameEN;
    String AppID;
    String ColorStart;
    String ColorEnd;
    String IconURL;

    /**
     * The app URL comes last in the parameter list although it is declared first, so arguments
     * must follow this order, not the field order; all seven are strings, so a swapped pair still
     * compiles.
     */
    public PlusApp(String appNameDE, String appNameEN, String appID, String colorStart, String colorEnd, String iconURL, String appURL) {
        AppNameDE = appNameDE;
        AppNameEN = appNameEN;
        AppID = appID;
        ColorStart = colorStart;
        ColorEnd = colorEnd;
        IconURL = iconURL;
        AppURL = appURL;
    }

    public String getAppURL() {
        return AppURL;
    }

    public void setAppURL(String appURL) {
        AppURL = appURL;
    }

    public String getAppNameDE() {
        return AppNameDE;
    }

    public void setAppNameDE(String appNameDE) {
        AppNameDE = appNameDE;
    }

    public String getAppNameEN() {
        return AppNameEN;
    }

    public void setAppNameEN(String appNameEN) {
        AppNameEN = appNameEN;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getColorStart() {
        return ColorStart;
    }

    public void setColorStart(String colorStart) {
        ColorStart = colorStart;
    }

    public String getColorEnd() {
        return ColorEnd;
    }

    public void setColorEnd(String colorEnd) {
        ColorEnd = colorEnd;
    }

    public String getIconURL() {
        return IconURL;
    }

    public void setIconURL(String iconURL) {
        IconURL = iconURL;
    }
}
