package com.solletro.whb.Objects;

import java.io.Serializable;

/**
 * A category as the index list delivers it. Serializable, because the offline index is written
 * and read back as a HashMap of these.
 */
public class Category_simple implements Serializable {

    int ID;
    String name;
    String url;
    int sortvalue;
    String color;

    public Category_simple(int ID, String name, String url, int sortvalue, String color) {
        this.ID = ID;
        this.name = name;
        this.url = url;
        this.sortvalue = sortvalue;
        this.color = color;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    /**
     * The category's cover image.
     */
    public String getUrl() {
        return url;
    }

    public int getSortvalue() {
        return sortvalue;
    }

    /**
     * A "#RRGGBB" colour.
     */
    public String getColor() {
        return color;
    }
}
