/*
 * A plain picture record that the network loaders fill from one JSON entry each: id, image path,
 * file name, category list, source text, timestamp string, VIP flag and two scores. It implements
 * Serializable, so Java serialization of an instance works only while the stored category list is
 * itself serializable, as the ArrayList the loaders pass is.
 */
package com.solletro.whb.Objects;

import java.io.Serializable;
import java.util.List;

public class PicObject implements Serializable {

    String url;
    String picName;
    int id;
  /**
   * Public and false by default; neither constructor sets it, so it changes only through direct
   * access or its setter.
   */
  public boolean setIsSourceALink = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSetIsSourceALink() {
        return setIsSourceALink;
    }

    public void setSetIsSourceALink(boolean setIsSourceALink) {
        this.setIsSourceALink = setIsSourceALink;
    }

    int newcomerscore;
    int topscore;

    boolean vip = false;
    public int getNewcomerscore() {
        return newcomerscore;
    }

    public void setNewcomerscore(int newcomerscore) {
        this.newcomerscore = newcomerscore;
    }

    public int getTopscore() {
        return topscore;
    }

    public void setTopscore(int topscore) {
        this.topscore = topscore;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Kept as the raw Timestamp text, which the picture loader parses with the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    String date;
    List<String> category;
    String text;

    public PicObject(){

    }

    /**
     * Leaves setIsSourceALink at false; the list reference is stored as given, so later changes to
     * the caller's list show up here.
     */
    public PicObject(int id,String url, String picName, List<String> category, String text,String date, boolean vip, int newcomerscore, int topscore){
        super();
        this.url = url;
        this.picName = picName;
        this.category = category;
        this.text = text;
        this.id = id;
        this.date = date;
        this.vip = vip;
        this.newcomerscore = newcomerscore;
        this.topscore = topscore;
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

    public List<String> getCategory() {
        return category;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
