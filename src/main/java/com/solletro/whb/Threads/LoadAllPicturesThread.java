/*
 * Fetches the full picture list from the backend, keeps the images whose timestamp is not in the
 * future, and hands the result to the splash screen. run() captures the current time and the ids
 * saved on the previous load, then enqueues a GET on Splashscreen.queue; the listener turns each
 * JSON entry into a PicObject, filters by the NSFW setting, and collects images whose ids were not
 * saved before. Both lists replace static fields in ThreadPoolAndBase, a non-empty list triggers
 * Splashscreen.onPicturesLoaded(), and the ids of the kept list are saved for the next comparison.
 */
package com.solletro.whb.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Splashscreen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() only builds and enqueues a Volley request. Parsing happens in the listener, which Volley
 * delivers on the main thread, where the Toasts and Splashscreen.onPicturesLoaded() are called.
 */
public class LoadAllPicturesThread implements Runnable {

    boolean showNsfw;
    Context context;

    public LoadAllPicturesThread(Context context) {
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to true, so with no saved setting every image is shown; read once, so a later
        // change needs a new instance.
        this.showNsfw = pref.getBoolean("NSFW", true);
        this.context = context;
    }

    @Override
    public void run() {

        // Ids saved by the previous successful parse; empty on the first run, which makes no image
        // count as new below.
        final ArrayList<Integer> ids_old = loadSavedIds(context);
        final ArrayList<PicObject> newPics = new ArrayList<PicObject>();

        // The language from ThreadPoolAndBase is sent as the countryCode query parameter.
        String url= "http://backend.example/apps/F5x281OPEX/whb/getImages.php?countryCode="+  ThreadPoolAndBase.getLanguage();

        // Taken when the request is built, not when the response arrives; images stamped after
        // this moment are left out.
        final Date currentTime = Calendar.getInstance().getTime();
        // Must match the Timestamp format; it parses in the device's default time zone.
        final SimpleDateFormat dateFormatDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response) {

                    JSONObject mainObject = null;
                    try {
                        // The images value must be a JSON object whose values are the picture
                        // entries; an array or a missing key lands in the catch.
                        mainObject = new JSONObject(response.get("images").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // No list to read: the same notice as for a list with no usable picture,
                        // and the saved ids stay.
                        Toast.makeText(Splashscreen.acti,"Error 403, Restart, please and check your Internet!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ArrayList<PicObject> picList = new ArrayList<PicObject>();

                    Iterator<String> iterator = mainObject.keys();

                    while (iterator.hasNext()) {


                        List<String> categories = new ArrayList<>();
                        JSONObject object = null;
                        try {
                            // An entry that is not a JSON object is skipped.
                            object = new JSONObject(mainObject.get(iterator.next()).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }


                        try {
                            // Categories must be a JSON array or its text; otherwise the image is
                            // kept with an empty category list.
                            JSONArray catArray = new JSONArray(object.getString("Categories"));

                            for(int i = 0; i < catArray.length();i++){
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

                        String url = null;
                        try {
                            url = object.get("Imagepath").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String text = null;
                        try {
                            text = object.get("Source").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A missing or non-numeric ImageID leaves id at 0.
                        int id = 0;
                        try {
                            id = Integer.parseInt(object.get("ImageID").toString());
                        } catch (JSONException | NumberFormatException e) {
                             e.printStackTrace();
                        }

                        String date = null;
                        try {
                            date = object.get("Timestamp").toString();
                        } catch (JSONException e) {
                             e.printStackTrace();
                             continue;
                        }

                        // A missing or non-numeric NSFW value leaves 0, so the image counts as safe
                        // and is shown.
                        int nsfw = 0 ;
                        try {
                            nsfw = Integer.parseInt(object.get("NSFW").toString());
                        } catch (JSONException | NumberFormatException e) {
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

                        boolean vip = false;

                        try {
                            // Only the exact text 1 counts as VIP; true, 0 or any other value
                            // gives false.
                            vip = object.get("vip").toString().equals("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            newcomerscore = Integer.parseInt(object.get("newcomerscore").toString());
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            topscore = Integer.parseInt(object.get("topscore").toString());
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // A missing or unparsable Timestamp drops the image completely, from both
                        // lists.
                        try {
                            Date dateD = dateFormatDateAndTime.parse(date);
                            // Keeps a timestamp equal to or before currentTime: one an hour after
                            // run() started is dropped, one equal to it is kept.
                            if (!currentTime.before(dateD)) {
                                // With saved ids [3, 5], an image with id 7 goes into newPics and
                                // one with id 3 does not; with no saved ids nothing does.
                                if ((!ids_old.contains(id) && ids_old.size() != 0 )){
                                    newPics.add(new PicObject(id, url, picName, categories, text,date, vip,newcomerscore,topscore));
                                }
                                if(showNsfw){
                                    picList.add(new PicObject(id, url, picName, categories, text,date,vip,newcomerscore,topscore));
                                }else{
                                    // With the setting off, only an NSFW value of exactly 1 hides
                                    // the image; 2 or any other number still shows it.
                                    if(nsfw != 1){
                                        picList.add(new PicObject(id, url, picName, categories, text,date,vip,newcomerscore,topscore));
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each response replaces both shared lists outright, so readers elsewhere see
                    // only the latest load.
                    ThreadPoolAndBase.mainList = picList;
                    ThreadPoolAndBase.newImages = newPics;

                    // Only a non-empty list moves the splash screen on; an empty one shows the
                    // error notice and stays.
                    if(picList != null && picList.size() > 0){
                        Splashscreen.onPicturesLoaded();
                    }else{
                        Toast.makeText(Splashscreen.acti,"Error 403, Restart, please and check your Internet!", Toast.LENGTH_SHORT).show();
                    }

                    Log.e("ALL SONGS LIST","SONGS SIZE_ "+newPics.size()+ids_old.size());

                    // Runs even for an empty list, saving an empty id list, so on the next run no
                    // image counts as new again.
                    saveOffline(picList, context);
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    error.printStackTrace();
                    // Called when the request fails for good; the shared lists and the saved ids
                    // stay as they were.
                    Toast.makeText(Splashscreen.acti, "Timeout! Trying again....", Toast.LENGTH_LONG).show();
                }
            }
        );
        // 5000 ms first timeout, 3 retries, backoff multiplier 2: Volley grows the timeout by
        // twice itself each time, giving 5, 15, 45 and 135 seconds over the four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,3,2));

        // Splashscreen.queue must already exist when run() executes.
        Splashscreen.queue.add(request);
    }

    /**
     * Stores the ids of the given list, in list order, as a JSON array such as [3,5,7] under
     * pics_saved in the offline preferences; only kept images are recorded, so one hidden by the
     * NSFW setting is not among them. apply() writes in the background, and any exception is
     * printed and leaves the previous value.
     */
    public static void saveOffline(ArrayList<PicObject> picList, Context context){
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try{
            for (PicObject pic : picList){
                ids.add(pic.getId());
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("offline",Context.MODE_PRIVATE);

            Gson gson = new Gson();
            String jsonString = gson.toJson(ids);
            sharedPreferences.edit().putString("pics_saved", jsonString).apply();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Reads back what saveOffline stored; with no saved value Gson returns null for the missing
     * string and an empty list is returned instead.
     */
    public ArrayList<Integer> loadSavedIds(Context context){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences("offline",Context.MODE_PRIVATE);
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        ArrayList<Integer> list = gson.fromJson(sharedPreferences.getString("pics_saved", null),type);

        return (list == null) ? new ArrayList<Integer>() : list;
    }
}
