/*
 * A Realm-stored picture record with an indexed integer id, image URL, file name, one category
 * string and a text field; it carries none of PicObject's date, VIP or score data.
 */
package com.solletro.whb.Objects;

import io.realm.RealmObject;
import io.realm.annotations.Index;

public class RealmPicObject extends RealmObject {

    @Index
    int id;
    String url;
    String picName;
    /**
     * A single string, whereas PicObject holds a list of categories.
     */
    String category;
    String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RealmPicObject(int id, String url, String picName, String category, String text){
        super();
        this.url=url;
        this.picName=picName;
        this.category = category;
        this.text = text;
        this.id = id;
    }

    /**
     * Realm builds managed instances through this public no-argument constructor.
     */
    public RealmPicObject(){

    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
