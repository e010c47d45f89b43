/*
 * Fetches the category index from the server, builds a map from category ID to Category_simple and
 * stores it in ThreadPoolAndBase.categories. On the first successful response after install, every
 * category is added to FavoriteStore's list and known set; later responses add only categories not
 * yet known. A non-empty map reports INDEX_DOWNLOAD_COMPLETED to the ThreadPoolAndBase instance.
 * If the first request fails, a snackbar is shown and a second request with longer timeouts is
 * queued. If that request also fails, Splashscreen.showCloseApp() is called, or the process exits
 * when no splash activity exists.
 */
package com.solletro.whb.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getIndexListThread implements Runnable{

    public getIndexListThread(){
        // Taken once at construction; both success listeners use it to report completion.
        mThreadPool = ThreadPoolAndBase.getInstance();

    }
    ThreadPoolAndBase mThreadPool;
    public void run()
    {
        // The same URL is reused by the second attempt in the error listener.
        String urlRequest = "http://server.example/apps/YOUR_APP_PATH/whb/getCategories.php?sort=1&countryCode="+ThreadPoolAndBase.getLanguage();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, urlRequest, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        HashMap<Integer, Category_simple> indexMap = new HashMap<Integer, Category_simple>();


                        SharedPreferences sharedPrefs = Splashscreen.acti.getSharedPreferences(
                                "START", Context.MODE_PRIVATE);
                        // "first" defaults to true on a fresh install. It is cleared only inside a
                        // successful response, so after a failed download the next successful one
                        // is still treated as the first run.
                        boolean firstStart = sharedPrefs.getBoolean("first", true);

                        boolean firstRun = false;
                        if(firstStart){
                            // apply() writes in the background; the local firstRun keeps the
                            // decision for the whole loop below.
                            sharedPrefs.edit().putBoolean("first", false).apply();
                            firstRun = true;
                        }

                        // values keep the previous entry's content when a field is missing
                        String imagePath = "", color = "";
                        int sort = 0;
                        JSONObject category = null;
                        // Each array element becomes one map entry keyed by its ID, so a duplicate
                        // ID replaces the earlier entry.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                category = response.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String catName = null;
                            int catID = 0;

                            try {
                                // parseInt works on the string form, so "ID":"12" and "ID":12 both
                                // give 12.
                                catID = Integer.parseInt(category.get("ID").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                catName = category.get("Name").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                imagePath = category.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                sort = Integer.parseInt(category.get("Sort").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                color = category.get("Color").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            indexMap.put(catID, new Category_simple(catID, catName, imagePath, sort, color));

                            // On the first run every ID goes into both the list and the known set.
                            // Afterwards only IDs that FavoriteStore does not report as known are
                            // added, so a known ID is never put back into the list here.
                            if(firstRun){
                                FavoriteStore.addCategoryToList(catID);
                                FavoriteStore.addCategoryToKnown(catID);
                            }else{
                                if(!FavoriteStore.isCategoryKnown(catID)){
                                    FavoriteStore.addCategoryToList(catID);
                                    FavoriteStore.addCategoryToKnown(catID);
                                }
                            }

                        }
                        // The map is stored even when empty, but completion is reported only for
                        // at least one category.
                        ThreadPoolAndBase.categories = indexMap;

                        if(indexMap != null && indexMap.size() > 0){
                            mThreadPool.handleState("INDEX_DOWNLOAD_COMPLETED");
                        }
                   }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The snackbar appears only when the splash activity is set. If its application
                // context is null, the method returns before the second attempt is queued.
                if(Splashscreen.acti != null) {
                    if(Splashscreen.acti.getApplicationContext() == null){
                        return;
                    }
                    Snackbar snackBar = Snackbar.make(Splashscreen.acti.findViewById(R.id.spash_container),"Server problems. Please stand by..", Snackbar.LENGTH_INDEFINITE);
                    snackBar.show();
                }

                // Repeats the success handling above step for step, including the first-run flag,
                // field defaults and FavoriteStore updates, so a change to one copy must be made
                // in both.
                JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, urlRequest, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                                HashMap<Integer,Category_simple> indexMap = new HashMap<Integer, Category_simple>();
                                SharedPreferences sharedPrefs = Splashscreen.acti.getSharedPreferences(
                                        "START", Context.MODE_PRIVATE);
                                boolean firstStart = sharedPrefs.getBoolean("first", true);
                                boolean firstRun = false;
                                if(firstStart){
                                    sharedPrefs.edit().putBoolean("first", false).apply();
                                    firstRun = true;
                                }

                                String imagePath = "", color = "";
                                int sort = 0;
                                JSONObject category = null;
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        category = response.getJSONObject(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    String catName = null;
                                    int catID = 0;

                                    try {
                                        catID = Integer.parseInt(category.get("ID").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        catName = category.get("Name").toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        imagePath = category.get("Imagepath").toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        sort = Integer.parseInt(category.get("Sort").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        color = category.get("Color").toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    indexMap.put(catID, new Category_simple(catID, catName,imagePath,sort,color));

                                    if(firstRun){
                                        FavoriteStore.addCategoryToList(catID);
                                        FavoriteStore.addCategoryToKnown(catID);
                                    }else{
                                        if(!FavoriteStore.isCategoryKnown(catID)){
                                            FavoriteStore.addCategoryToList(catID);
                                            FavoriteStore.addCategoryToKnown(catID);
                                        }
                                    }
                                }
                                ThreadPoolAndBase.categories = indexMap;


                                if(indexMap != null && indexMap.size() > 0){
                                    mThreadPool.handleState("INDEX_DOWNLOAD_COMPLETED");
                                }
                            }


                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A second failure ends startup: the splash screen handles closing when it
                        // exists, otherwise System.exit(0) ends the process.
                        if(Splashscreen.acti != null) {

                            Splashscreen.showCloseApp();
                        }else{
                            System.exit(0);
                        }
                    }
                });
                // 8000 ms first timeout, 3 retries, multiplier 2: timeouts grow 8000, 24000,
                // 72000, 216000 ms before the final error listener runs.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                        3, 2));
                Splashscreen.queue.add(jsonRequest);
                Log.e("CATS INDEX LIST SECOND", "ERROR"+error);
            }
        });

        // First attempt: 6000 ms, one retry with multiplier 1, so the retry waits up to 12000 ms
        // before the error listener starts the second attempt.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                1, 1));
        // Both attempts go to the splash screen's queue.
        Splashscreen.queue.add(jsonArrayRequest);

    }

}
