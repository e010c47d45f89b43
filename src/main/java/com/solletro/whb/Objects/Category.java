/*
 * A Realm-stored category record with an indexed integer ID, a name, a URL and an integer sort
 * value, read and written only through plain getters and setters.
 */
package com.solletro.whb.Objects;

import io.realm.RealmObject;
import io.realm.annotations.Index;

public class Category extends RealmObject {

    @Index
    int ID;
    String url;
    String name;
    int sortvalue;

    public int getSortvalue() {
        return sortvalue;
    }

    public void setSortvalue(int sortvalue) {
        this.sortvalue = sortvalue;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Category(int ID,String name, String url, int sortvalue){
        super();
        this.name = name;
        this.ID = ID;
        this.url = url;
        this.sortvalue = sortvalue;
    }



    /**
     * Realm creates managed instances through this empty constructor, so it must stay public and
     * take no arguments.
     */
    public Category(){

    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
