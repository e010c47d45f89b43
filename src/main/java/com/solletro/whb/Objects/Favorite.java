/*
 * Holds a single PicObject reference, set at construction and replaceable through the setter, with
 * no other state.
 */
package com.solletro.whb.Objects;

public class Favorite{
   PicObject picObj;

    public Favorite(PicObject picObj) {
        this.picObj = picObj;
    }

    public PicObject getPicObj() {
        return picObj;
    }

    public void setPicObj(PicObject picObj) {
        this.picObj = picObj;
    }
}
