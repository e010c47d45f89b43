/*
 * Records which pictures the user has seen in a Realm database named "SEEN_", keyed by picture id.
 * setPicObjSeen calls isPicObjSeen first so that an id already stored is not added again, then
 * copies the picture's fields into a new RealmPicObject inside a write transaction. getUnseenList
 * filters a picture list against every stored row. unseenExist registers a listener that toggles
 * the unseen section of frag_main_2 according to the size of ThreadPoolAndBase.unseenList.
 */
package com.solletro.whb.Helper;

import android.util.Log;

import com.solletro.whb.Fragments.frag_main_2;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Objects.RealmPicObject;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SeenStore {

    public static void setPicObjSeen(PicObject pic) {

        if (pic == null) return;

        if (!isPicObjSeen(pic)) {
            //pic hinzufügen
            Log.e("ADDED TO SEEN", "TO SEEN" + pic.getId());
            Realm mRealm;
            RealmConfiguration conf = new RealmConfiguration.Builder().name("SEEN_").build();
            mRealm = Realm.getInstance(conf);
            mRealm.beginTransaction();
            RealmPicObject myRealmObj = mRealm.createObject(RealmPicObject.class);
            // Categories are flattened into one comma-joined string, so categories 3 and 7 are
            // stored as "3,7".
            myRealmObj.setCategory(StringUtils.join(pic.getCategory(), ","));
            myRealmObj.setPicName(pic.getPicName());
            myRealmObj.setText(pic.getText());
            myRealmObj.setUrl(pic.getUrl());
            myRealmObj.setId(pic.getId());
            mRealm.commitTransaction();
        }
    }

    public static boolean isPicObjSeen(PicObject pic) {

        if (pic == null) return false;

        RealmConfiguration conf = new RealmConfiguration.Builder().name("SEEN_").build();
        Realm mRealm = Realm.getInstance(conf);
        // Matching is by id only, so a changed name, text or url on the same picture still counts
        // as seen.
        RealmResults<RealmPicObject> allSeen = mRealm.where(RealmPicObject.class).equalTo("id", pic.getId()).findAll();

        Log.w("isPIC Seen", "SEEN?: " + (allSeen.size() > 0));

        return allSeen.size() > 0;
    }

    /**
     * Returns a copy of pics without every element whose id matches a stored row. The input list
     * is left unchanged. An empty store returns a full copy.
     */
    public static ArrayList<PicObject> getUnseenList(ArrayList<PicObject> pics) {

        RealmConfiguration conf = new RealmConfiguration.Builder().name("SEEN_").build();
        Realm mRealm = Realm.getInstance(conf);
        ArrayList<PicObject> unseen = new ArrayList<>(pics);

        RealmResults<RealmPicObject> allSeen = mRealm.where(RealmPicObject.class).findAll();


        // Each stored row is checked against every input picture, so the cost grows with rows
        // times pictures. Removing from the copy while iterating the original avoids a concurrent
        // modification error.
        for (RealmPicObject seen : allSeen) {
            for (PicObject pic : pics) {
                if (pic.getId() == seen.getId()) {
                    unseen.remove(pic);
                }
            }
        }

        Log.w("OBJ SEEN", "Nr_: " + pics.size() + " | " + unseen.size());

        return unseen;
    }

    public static boolean unseenExist() {

        RealmConfiguration conf = new RealmConfiguration.Builder().name("SEEN_").build();
        Realm mRealm = Realm.getInstance(conf);

        // findAllAsync returns at once. The listener fires when the query completes and again
        // after later writes to this store, so the visibility follows subsequent setPicObjSeen
        // calls.
        final RealmResults<RealmPicObject> seenResults = mRealm.where(RealmPicObject.class).findAllAsync();
        seenResults.addChangeListener(new RealmChangeListener<RealmResults<RealmPicObject>>() {
            @Override
            public void onChange(RealmResults<RealmPicObject> element) {
                // unseenList is built only when it is null; once it is set, this callback reuses
                // it as it is.
                if (ThreadPoolAndBase.unseenList == null)
                    ThreadPoolAndBase.unseenList = ThreadPoolAndBase.createRandomUnseenWithCategories();

                Log.e("do unseen exist? ", "SEEN?: " + (ThreadPoolAndBase.unseenList.size() == 0 ? "genauso" :
                        "anders+" + ThreadPoolAndBase.unseenList.size() + " s " + seenResults.size()));

                if (ThreadPoolAndBase.unseenList.size() == 0)
                    frag_main_2.hideUnseen();
                else
                    frag_main_2.showUnseen();
            }
        });

        // Returns true immediately; the actual answer arrives later through the listener's show or
        // hide call.
        return true;
    }


}
