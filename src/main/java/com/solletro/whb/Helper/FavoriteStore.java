/*
 * Persists small lists in separate named Realm files: FAV_ for favourite pictures, CAT_KNOWN and
 * CAT_ for category ids, AD_ for an ad flag and NEWCOMER_TEMP for the last seen newcomer ids. Each
 * method builds its own configuration and opens the Realm itself, so no state is shared beyond the
 * files, and each write runs in its own transaction on the calling thread. RealmPicObject and
 * Category also serve as generic rows: several stores set only the id, and the ad store uses just
 * the row count.
 */
package com.solletro.whb.Helper;

import android.util.Log;

import com.solletro.whb.Objects.Category;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Objects.RealmPicObject;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class FavoriteStore{


    /**
     * There is no duplicate check, so adding a picture twice stores two rows. getFavorites shows
     * them once through distinct, and removePicFromFavorites deletes both. incrementFavCounter
     * runs only after the commit.
     */
    public static void addPicToFavorites(PicObject pic){
        Log.e("TO FAV", "SONG"+pic.getId());
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("FAV_")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        RealmPicObject favorite = realm.createObject(RealmPicObject.class);
        // Categories are joined with commas and getFavorites splits them back, so [3, 12] is
        // stored as "3,12" and returns as ["3", "12"].
        favorite.setCategory(StringUtils.join(pic.getCategory(),","));
        favorite.setPicName(pic.getPicName());
        favorite.setText(pic.getText());
        favorite.setUrl(pic.getUrl());
        favorite.setId(pic.getId());
        realm.commitTransaction();

        ThreadPoolAndBase.incrementFavCounter(pic.getId());
    }

    public static boolean removePicFromFavorites(PicObject pic){
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("FAV_")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        // Deletes every row with this id, duplicates included. deleteAllFromRealm returns false
        // when nothing matched.
        boolean deleted = realm.where(RealmPicObject.class).equalTo("id", pic.getId()).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        return deleted;
    }

    public static ArrayList<PicObject> getFavorites(){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("FAV_")
                .build();
        realm = Realm.getInstance(config1);
        // distinct("id") keeps one row per picture, so duplicate favourite rows appear once.
        RealmResults<RealmPicObject> results =  realm.where(RealmPicObject.class).distinct("id");
        ArrayList<PicObject> pics = new ArrayList<>();
        for(RealmPicObject b : results){
            // Rebuilds a PicObject from the stored fields. The url is passed twice, and the last
            // three arguments are the constants false, 0 and 0, as the stored row has no fields
            // for them.
            pics.add(new PicObject(b.getId(), b.getUrl(), b.getPicName(), Arrays.asList(b.getCategory().split(",")), b.getText(), b.getUrl(), false, 0, 0));
        }
        return pics;
    }

    /**
     * Any row with the id counts, so duplicates still give true.
     */
    public static boolean isPicFavorite(PicObject pic){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("FAV_")
                .build();
        realm = Realm.getInstance(config1);
        RealmResults<RealmPicObject> results =  realm.where(RealmPicObject.class).equalTo("id", pic.getId()).findAll();
        if (results.size() > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * contains() is a substring match on the joined string, so "2" also finds "12,5"; a row counts
     * only when cat is one of its comma-separated entries. Duplicate rows are counted too.
     */
    public static int getFavoritesByCategory(String cat){
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("FAV_")
                .build();
        realm = Realm.getInstance(config1);
        RealmResults<RealmPicObject> candidates = realm.where(RealmPicObject.class).contains("category", cat).findAll();
        int count = 0;
        for (RealmPicObject fav : candidates) {
            if (Arrays.asList(fav.getCategory().split(",")).contains(cat)) count++;
        }
        return count;

    }


    //********** KNOWN CATS

    public static void addCategoryToKnown(int catId){
        // Reuses RealmPicObject with only the id set. There is no duplicate check, and
        // isCategoryKnown tests presence only.
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("CAT_KNOWN")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        RealmPicObject known = realm.createObject(RealmPicObject.class);
        known.setId(catId);
        realm.commitTransaction();
    }

    public static boolean isCategoryKnown (int cat){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("CAT_KNOWN")
                .build();
        realm = Realm.getInstance(config1);
        RealmResults<RealmPicObject> results =  realm.where(RealmPicObject.class).equalTo("id", cat).findAll();
        if (results.size() > 0){
            return true;
        }else {
            return false;
        }
    }

    //********** CATS

    public static void addCategoryToList(int catId){
        // Unlike the known-category store, this one skips an id already present by checking
        // isCatinList first.
        if(!isCatinList(catId)) {
            Realm realm;
            RealmConfiguration config1 = new RealmConfiguration.Builder()
                    .name("CAT_")
                    .build();
            realm = Realm.getInstance(config1);
            realm.beginTransaction();
            Category category = realm.createObject(Category.class);
            category.setID(catId);
            realm.commitTransaction();
        }
    }

    public static void removeCategoryFromList(int catId){
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("CAT_")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        // Category rows are queried on "ID", while the RealmPicObject stores use "id".
        realm.where(Category.class).equalTo("ID", catId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    public static boolean isCatinList(int cat){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("CAT_")
                .build();
        realm = Realm.getInstance(config1);
        RealmResults<Category> results =  realm.where(Category.class).equalTo("ID", cat).findAll();
        if (results.size() > 0){
            return true;
        }else {
            return false;
        }
    }

    //********** AD

    public static void disableAds(){
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("AD_")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        // Adds an empty Category row as a marker. isAdDisabled only checks that AD_ has any row,
        // and enableAds deletes them all, so repeated calls just add more markers.
        realm.createObject(Category.class);
        realm.commitTransaction();
    }

    public static boolean isAdDisabled(){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("AD_")
                .build();
        realm = Realm.getInstance(config1);
        RealmResults<Category> results =  realm.where(Category.class).findAll();
        if (results.size() > 0){
            return true;
        }else {
            return false;
        }
    }


    //********** NEW COMER

    public static void addNewComerTemp(int date){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("NEWCOMER_TEMP")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        RealmPicObject pic = realm.createObject(RealmPicObject.class);
        // The int goes into the id field, and isNewComerListNew reads NEWCOMER_TEMP rows only for
        // their ids.
        pic.setId(date);
        realm.commitTransaction();
    }

    /**
     * Returns true when nothing is stored, without storing anything. It also returns true when any
     * stored id is missing from serverResponse, and then replaces the store with serverResponse.
     * New server ids alone don't count: stored {5,6} with server [6,7] gives true and a store of
     * {6,7}, while stored {6} with server [6,7] gives false and leaves the store unchanged.
     */
    public static boolean isNewComerListNew(ArrayList<Integer> serverResponse){
        Realm realm; RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("NEWCOMER_TEMP")
                .build();
        realm = Realm.getInstance(config1);

        RealmResults<RealmPicObject> results =  realm.where(RealmPicObject.class).findAll();
        Log.e("LISTS NEWCOMER SHOW", "ArrayList_ "+serverResponse.toString()+results);
        if(results.size() == 0){
            return true;
        }else{
            for( Iterator<RealmPicObject> iter = results.iterator(); iter.hasNext(); ) {
                RealmPicObject element = iter.next();
                if (!serverResponse.contains(element.getId())) {
                    realm.beginTransaction();
                    // deleteAll empties the whole NEWCOMER_TEMP Realm before the server ids are
                    // written, all in one transaction. Returning right after the commit stops the
                    // loop over results the rewrite has just changed.
                    realm.deleteAll();
                    for (Integer i : serverResponse) {
                        realm.createObject(RealmPicObject.class).setId(i);
                    }
                    realm.commitTransaction();
                    return true;
                }
            }
        }
        return false;
    }

    //********** PLUS

    public static void enableAds(){
        Realm realm;
        RealmConfiguration config1 = new RealmConfiguration.Builder()
                .name("AD_")
                .build();
        realm = Realm.getInstance(config1);
        realm.beginTransaction();
        // Clearing AD_ makes isAdDisabled false again, however many markers disableAds added.
        realm.deleteAll();
        realm.commitTransaction();
    }
}
