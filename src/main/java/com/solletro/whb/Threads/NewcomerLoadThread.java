/*
 * Fetches the newcomer image list, splits off its first parsed entry as the picture of the day,
 * and hands the rest to the newcomer fragment. run() builds the request URL, asking for one more
 * entry when any plus option is active, and enqueues it on MainActivity's queue or, if that does
 * not exist yet, on the splash screen's. The listener turns each JSON entry into a PicObject,
 * registers each listed id with FavoriteStore, replaces ThreadPoolAndBase.newcomerList and calls
 * frag_newcomer.refresh(); a failed request calls frag_newcomer.timeOut() instead.
 */
package com.solletro.whb.Threads;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solletro.whb.Fragments.frag_newcomer;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Splashscreen;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewcomerLoadThread implements Runnable {

    boolean showNsfw ;

    @Override
    public void run() {
        String url = "http://backend.example/apps/F5x281OPEX/whb/getNewcomer.php?countryCode=" + ThreadPoolAndBase.getLanguage();
        // Without MainActivity.acti the plus check is skipped and the default list size is
        // requested.
        if(MainActivity.acti != null){
            if(ThreadPoolAndBase.isAnyPlusActivated(MainActivity.acti)) {
                // one extra entry, since the first image becomes the picture of the day
                url = "http://backend.example/apps/F5x281OPEX/whb/getNewcomer.php?countryCode=" + ThreadPoolAndBase.getLanguage() + "&limit=251";
            }
            showNsfw = MainActivity.acti.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("NSFW", true);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>(){


                    @Override
                    public void onResponse(JSONObject response) {

                        ArrayList<PicObject> picList = new ArrayList<PicObject>();

                        JSONObject mainObject = null;
                        try {
                            // The images value must be a JSON object of entries; an array or a
                            // missing key lands in the catch.
                            mainObject = new JSONObject(response.get("images").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // No list to read: it is shown empty, with the reload button.
                            mainObject = new JSONObject();
                        }

                        Iterator<String> iterator = mainObject.keys();
                        // Together with the empty-list check, this makes the first parsed entry
                        // the picture of the day: entries A, B, C give pic_of_day A and a list of
                        // B and C; with limit=251 the list can hold 250.
                        boolean picOfDayPending = true;

                        while (iterator.hasNext()) {

                            List<String> categories = new ArrayList<>();
                            JSONObject object = null;
                            try {
                                object = new JSONObject(mainObject.get(iterator.next()).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A non-object entry is skipped before the picture of the day is
                                // taken, so the next entry becomes it.
                                continue;
                            }


                            try {
                                // Missing or non-array Categories leave the image with an empty
                                // category list.
                                JSONArray catArray = new JSONArray(object.getString("Categories"));

                                for (int i = 0; i < catArray.length(); i++) {
                                    categories.add(catArray.get(i).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String picName = null;
                            try {
                                picName = object.get("Filename").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            boolean vip  = false ;
                            try {
                                // Only the exact text 1 counts as VIP; a missing vip key is also
                                // reported to Firebase crash reporting, unlike the other fields.
                                vip = object.get("vip").toString().equals("1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);
                            }


                            String url = null;
                            try {
                                url = object.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int newcomerscore = 0;
                            try {
                                newcomerscore = Integer.parseInt(object.get("newcomerscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            int topscore = 0;
                            try {
                                topscore = Integer.parseInt(object.get("topscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            String text = null;
                            try {
                                text = object.get("Source").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            int id = 0;
                            try {
                                // A missing or non-numeric ImageID leaves id at 0.
                                id = Integer.parseInt(object.get("ImageID").toString());

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            String date = null;
                            try {
                                // A missing Timestamp keeps the entry with a null date; no date
                                // check or time filter is done here.
                                date = object.get("Timestamp").toString();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                            if (picList.size() == 0 && picOfDayPending) {
                                if (showNsfw) {
                                    ThreadPoolAndBase.pic_of_day = new PicObject(id, url, picName, categories, text, date, vip,newcomerscore,topscore);
                                } else {
                                    ThreadPoolAndBase.pic_of_day = new PicObject(id, url, picName, categories, text, date, vip,newcomerscore,topscore);

                                }
                                picOfDayPending = false;
                            } else {

                                if (showNsfw) {
                                    picList.add(new PicObject(id, url, picName, categories, text, date, vip,newcomerscore,topscore));
                                } else {
                                    picList.add(new PicObject(id, url, picName, categories, text, date, vip,newcomerscore,topscore));

                                }
                                // Each listed id is passed to FavoriteStore.addNewComerTemp(); the
                                // picture of the day is not.
                                FavoriteStore.addNewComerTemp(id);

                            }
                        }

                        Log.e("NEWQ","SIZE"+picList.size());
                        // Replaces the shared list before refresh(), which must see the new one;
                        // the picture of the day was already set on ThreadPoolAndBase during the
                        // loop.
                        ThreadPoolAndBase.newcomerList = picList;
                        frag_newcomer.refresh();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("NEWCOMER","ERROR"+error);
                        // Uses MainActivity.context, which must be set for this toast; the shared
                        // list and picture of the day keep their previous values.
                        Toast.makeText(MainActivity.context, "Timeout! Trying again....", Toast.LENGTH_LONG).show();
                        frag_newcomer.timeOut();
                    }
                }
        );
        // 5000 ms first timeout, 5 retries, multiplier 2: the timeout triples each attempt, 5, 15,
        // 45, 135, 405 and 1215 seconds over six attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,5,2));

        // Lets the load run before MainActivity has created its queue, using the splash screen's
        // instead; one of the two must exist.
        if(MainActivity.queue != null){
            MainActivity.queue.add(request);
        }else {
            Splashscreen.queue.add(request);
        }
    }
}
