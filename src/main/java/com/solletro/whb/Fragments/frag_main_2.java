/*
 * Drives the Discover overview: tiles for the picture of the day, the top list, newcomers, unseen
 * pictures and all pictures, each handing off to frag_main_2_placeholder's static Show methods,
 * MainActivity.showFullScreen or MainActivity.changeTabs. Its views and latest instance sit in
 * static fields, so static methods called from elsewhere can relabel the top tile, toggle the
 * unseen tile or the new label without holding the fragment. checkForNewcomer fetches the newcomer
 * JSON with Volley, stores the first entry as ThreadPoolAndBase.pic_of_day and the rest as
 * newcomerList, then sets the new label and redraws the day thumbnail. Mode 2 does this quietly;
 * mode 1 adds a progress dialog and opens the picture of the day full screen.
 */
package com.solletro.whb.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.SeenStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_main_2 extends Fragment {

    /**
     * Set by the constructor, so it points at the most recently constructed fragment;
     * changeTextToPlus and changeTextToNonPlus act only while it is non-null.
     */
    private static frag_main_2 instance = null;
    /**
     * These views are assigned in onCreateView and stay null until then, which is why hideUnseen,
     * showUnseen and the thumbnail update check them before use.
     */
    public static LinearLayout unseen = null;
    public static LinearLayout day = null;
    static ImageView day_right = null;


    public frag_main_2() {
        // Every new fragment overwrites the static reference, so an older fragment stops receiving
        // the static text changes.
        instance = this;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Frag main 2", "On Create");

        // Mode 2 refreshes the data and the thumbnail without a dialog or full-screen view; it can
        // start before onCreateView, so the response may find day_right still null.
        checkForNewcomer(2);



    }

    /**
     * Assigned in onCreateView; ShowNewLabel and HideNewLabel use newLabel without a null check.
     */
    static TextView top50Text ;
    public static TextView newLabel ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_main_2, container, false);
        final LinearLayout top50 = v.findViewById(R.id.cover_top50);
        LinearLayout newcomer = v.findViewById(R.id.cover_newcomer);
        unseen = v.findViewById(R.id.cover_unseen);
        day = v.findViewById(R.id.cover_day);
        day_right = v.findViewById(R.id.day_right);
        final TextView day_text = v.findViewById(R.id.frag_2_day);
        final TextView new_text = v.findViewById(R.id.frag_2_new);
        final TextView unseen_text = v.findViewById(R.id.frag_2_unseen);


        // When an earlier response already set the picture of the day, the thumbnail is drawn at
        // once; otherwise the update step in checkForNewcomer draws it when the response arrives.
        if(ThreadPoolAndBase.pic_of_day!=null) {

            // Same rounded-corner transformation as in checkForNewcomer's update step, so both
            // paths draw the thumbnail alike.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(300)
                    .oval(false)
                    .build();

            // The address is getUrl() + "/max300/" + getPicName(); for a url "u" and name "a.jpg"
            // Picasso loads "u/max300/a.jpg".
            Picasso.with(MainActivity.acti).load(ThreadPoolAndBase.pic_of_day.getUrl().concat("/max300/").concat(ThreadPoolAndBase.pic_of_day.getPicName())).transform(transformation).into(day_right);
        }

        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // newcomerList and pic_of_day are filled from the same response. If "images" is
                // empty, newcomerList becomes an empty list while pic_of_day keeps its previous
                // value, which may be none; then mode 1 loads again.
                if(ThreadPoolAndBase.newcomerList!=null && ThreadPoolAndBase.pic_of_day!=null) {
                    // PIK ALREADY LOADED NO DOWNLOAD

                    Log.e("PIC DAY AVAILABLE", "NOT LOADING AGAIN");
                    // showing and a one-element pic_day list are set before showFullScreen(7), in
                    // the same order as the mode 1 branch of checkForNewcomer's update step.
                    ThreadPoolAndBase.showing = ThreadPoolAndBase.pic_of_day;
                    ThreadPoolAndBase.pic_day = new ArrayList<PicObject>();
                    ThreadPoolAndBase.pic_day.add(ThreadPoolAndBase.pic_of_day);
                    MainActivity.showFullScreen(7);

                }


                else {

                    // Mode 1 shows a progress dialog, reloads, and then either opens the picture
                    // full screen or shows the "Server Error 1" toast.
                    checkForNewcomer(1);

                }



            }
        });

        final TextView all_pics = v.findViewById(R.id.discover_all);
        all_pics.setTypeface(DesignStore.getTypeFaces(getContext(),"geosans"));
        all_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The main list must hold at least one picture here; get(0) on an empty list
                // throws IndexOutOfBoundsException.
                ThreadPoolAndBase.showing = ThreadPoolAndBase.getMainList(getContext()).get(0);

                MainActivity.showFullScreen(1);




            }
        });



        top50Text = v.findViewById(R.id.frag_2_50);
        newLabel = v.findViewById(R.id.text_new);
        // The tile keeps the layout's text unless the "plus" flag in the "plus" preferences is
        // set; changeTextToNonPlus writes "TOP\n-50-" for the other case.
        if(getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false))
            top50Text.setText("TOP\n-250-");
        Typeface tf = DesignStore.getTypeFaces(getContext(),"londrina");
        top50Text.setTypeface(tf);
        new_text.setTypeface(tf);
        day_text.setTypeface(tf);
        Log.e("OnCreateView", "CREATE FRAG MAIN 2");
        unseen_text.setTypeface(tf);


        top50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // ShowTop50 opens a progress dialog and swaps frag_top50 into the placeholder
                // container with a back-stack entry.
                frag_main_2_placeholder.ShowTop50();

                // The tab title follows isAnyPlusActivated, while the tile text above follows the
                // "plus" preference.
                if(ThreadPoolAndBase.isAnyPlusActivated(getContext())) {
                    MainActivity.changeTabs(getContext().getResources().getString(R.string.top250),getContext().getResources().getString(R.string.back_discover) ,1);
                }
                else {
                    MainActivity.changeTabs(getContext().getResources().getString(R.string.top50),getContext().getResources().getString(R.string.back_discover) ,1);
                }



            }
        });

        newcomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ShowNewcomer opens its own progress dialog, which frag_newcomer.refresh or
                // timeOut later closes.
                frag_main_2_placeholder.ShowNewcomer();

                MainActivity.changeTabs(getContext().getResources().getString(R.string.newcomer),getContext().getResources().getString(R.string.back_discover) ,1);



            }
        });



        // Uniform auto-sizing lets the text shrink to fit the view's bounds instead of being cut
        // off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(all_pics, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);



        Typeface tf2 = DesignStore.getTypeFaces(getContext(),"londrina");
        top50Text.setTypeface(tf2);
        new_text.setTypeface(tf2);
        day_text.setTypeface(tf2);
        Log.e("OnCreateView", "CREATE FRAG MAIN 2");
        unseen_text.setTypeface(tf2);


        top50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                frag_main_2_placeholder.ShowTop50();

                if(ThreadPoolAndBase.isAnyPlusActivated(getContext())) {
                    MainActivity.changeTabs(getContext().getResources().getString(R.string.top250),getContext().getResources().getString(R.string.back_discover) ,1);
                }
                else {
                    MainActivity.changeTabs(getContext().getResources().getString(R.string.top50),getContext().getResources().getString(R.string.back_discover) ,1);
                }



            }
        });

        newcomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frag_main_2_placeholder.ShowNewcomer();

                MainActivity.changeTabs(getContext().getResources().getString(R.string.newcomer),getContext().getResources().getString(R.string.back_discover) ,1);



            }
        });

        unseen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loading and showing the unseen pictures is left to ThreadPoolAndBase.loadUnseen;
                // no tab change happens here.
                frag_main_2_placeholder.ShowUnseen();


            }
        });

        // The random unseen set is built off the UI thread, and SeenStore.unseenExist runs on the
        // UI thread only after that build has finished.
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {

                SeenStore.unseenExist();

                super.onPostExecute(o);
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                //Try to preload unseen
                ThreadPoolAndBase.createRandomUnseenWithCategories();


                return null;
            }
        }.execute();



        return v;
    }


    //CHANGES THE TEXT TO PLUS
    public static void changeTextToPlus(){

        Log.e("TEXT TO", "SD" + instance + top50Text);

        // instance.top50Text resolves to the same static field that is checked, so both checks
        // guard the one view.
        if((instance!=null)&&(top50Text!=null))
            instance.top50Text.setText("TOP\n-250-");

    }

    //CHANGES THE TEXT TO NON PLUS
    public static void changeTextToNonPlus(){

        if((instance!=null)&&(instance.top50Text!=null))
            instance.top50Text.setText("TOP\n-50-");

    }

    //HIDES THE UNSEEN SUGGESTION
    public static void hideUnseen(){

        // INVISIBLE hides the tile but keeps its space in the layout, so the other tiles do not
        // move.
        if(unseen!=null)
            unseen.setVisibility(View.INVISIBLE);

    }

    //SHOWS THE UNSEEN SUGGESTION
    public static void showUnseen(){

        if(unseen!=null)
            unseen.setVisibility(View.VISIBLE);

    }



    //Queries if the newcomer list is fresh
    public static void checkForNewcomer(final int mode){



        // Mode 1 is the day tile's path (dialog, then full screen or error toast); any other mode,
        // as the 2 used here and by frag_newcomer.refresh, only refreshes data, the new label and
        // the thumbnail.
        AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
            // Created only in onPreExecute for mode 1 and dismissed only in the mode 1 branch, so
            // other modes never touch it.
            ProgressDialog daydia ;

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                Log.e("FRAG MAIN 2", "asd"+mode+" "+ThreadPoolAndBase.newcomerList);

                // The dialog is dismissed after both branches, so a missing picture still closes
                // it before the toast stays on screen.
                if(mode==1) {
                    if(ThreadPoolAndBase.pic_of_day == null) {
                        Toast.makeText(MainActivity.acti, "Server Error 1", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Log.e("PIC DAY AVAILABLE", "LOADED");
                        ThreadPoolAndBase.showing = ThreadPoolAndBase.pic_of_day;
                        ThreadPoolAndBase.pic_day = new ArrayList<PicObject>();
                        ThreadPoolAndBase.pic_day.add(ThreadPoolAndBase.pic_of_day);
                        MainActivity.showFullScreen(7);
                    }

                    daydia.dismiss();

                }

                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(300)
                        .oval(false)
                        .build();

                // day_right is set only once onCreateView has run. Before that, just the data is
                // updated. Without a picture of the day the thumbnail stays as it is.
                if(day_right!=null && ThreadPoolAndBase.pic_of_day!=null)
                Picasso.with(MainActivity.acti).load(ThreadPoolAndBase.pic_of_day.getUrl().concat("/max300/").concat(ThreadPoolAndBase.pic_of_day.getPicName())).transform(transformation).into(day_right);



            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Without the dialog, mode 2 gives no visible sign while loading.
                if(mode==1) {
                    daydia = new ProgressDialog(MainActivity.acti);
                    daydia.setTitle("Loading...");
                    daydia.show();
                }
            }

            @Override
            protected Integer doInBackground(Integer... integers) {
                // GET list of JSON

                String url = "http://api.example/apps/YOUR_APP_PATH/whb/getNewcomer.php?countryCode=" + ThreadPoolAndBase.getLanguage();

                // Collects every parsed entry except the first and replaces newcomerList as a
                // whole, so entries from an earlier response never remain.
                final ArrayList<PicObject> tempList = new ArrayList<>();

                // doInBackground only queues this request and returns at once; the listeners run
                // later, and their publishProgress calls are what trigger onProgressUpdate.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Holds the ID of every entry whose body parsed, the picture of the day
                        // included, for the freshness check below.
                        ArrayList<Integer> ids = new ArrayList<Integer>();

                        JSONObject all = null;
                        try {
                            all = new JSONObject(response.get("images").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Nothing to list: only the UI step runs, as for a failed request.
                            publishProgress(2);
                            return;
                        }
                        Iterator<?> keys = all.keys();
                        // Only the first entry whose body parsed becomes the picture of the day:
                        // for keys k1, k2, k3, k1 goes to pic_of_day and k2, k3 fill tempList,
                        // leaving its size at 2.
                        boolean first = true;

                        while (keys.hasNext()) {
                            ArrayList<String> categories = new ArrayList<String>();
                            String key = (String) keys.next();

                            JSONObject pics = null;
                            try {
                                pics = new JSONObject(all.get(key).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An entry whose body is not an object is skipped completely: it
                                // becomes neither picture, is not stored as a temporary newcomer
                                // and is left out of ids.
                                continue;
                            }
                            try {
                                // Categories arrives as a string holding a JSON array; if it does
                                // not parse, the entry keeps an empty category list.
                                JSONArray cats = new JSONArray(pics.getString("Categories"));
                                for (int i = 0; i < cats.length(); i++) {
                                    categories.add(cats.get(i).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String fileName = null;
                            try {
                                fileName = pics.get("Filename").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String imagePath = null;
                            try {
                                imagePath = pics.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String source = null;
                            try {
                                source = pics.get("Source").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A missing or unreadable field leaves its default of 0, null or
                            // false, and the entry is still built.
                            int id = 0;
                            try {
                                id = Integer.parseInt(pics.get("ImageID").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            String timestamp = null;
                            try {
                                timestamp = pics.get("Timestamp").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            boolean vip = false;
                            try {
                                // Only a value whose text is exactly "1" marks the entry as vip: a
                                // number 1 or the string "1" does, "true" does not.
                                vip = "1".equals(pics.get("vip").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            int newScore = 0;
                            try {
                                // parseInt rejects text such as "12.5", and the score then stays
                                // 0.
                                newScore = Integer.parseInt(pics.get("newcomerscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            int topScore = 0;
                            try {
                                topScore = Integer.parseInt(pics.get("topscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (tempList.size() == 0 && first) {


                                ThreadPoolAndBase.pic_of_day = new PicObject(id, imagePath, fileName, categories, source, timestamp, vip, newScore,topScore);
                                first = false;

                            } else {
                                tempList.add(new PicObject(id, imagePath, fileName, categories, source, timestamp, vip, newScore,topScore));
                            }

                            // Every parsed entry is stored this way, including the one taken as
                            // the picture of the day.
                            FavoriteStore.addNewComerTemp(id);
                            ids.add(id);

                        }


                        Log.e("FRAG MAIN 2", " sad" + tempList.size());

                        ThreadPoolAndBase.newcomerList = tempList;

                        // The label is decided from the full ID list, so the picture of the day
                        // counts toward freshness too.
                        if (FavoriteStore.isNewComerListNew(ids)) {
                            ShowNewLabel();
                        } else HideNewLabel();


                        // The value 2 is not read; onProgressUpdate branches on mode alone.
                        publishProgress(2);

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        publishProgress(2);
                    }
                });
                // Without a queue nothing is sent and onProgressUpdate never runs. A failed request
                // leaves pic_of_day and newcomerList as they were; only the UI step runs, so mode
                // 1 closes its dialog.
                if (MainActivity.queue != null)
                    MainActivity.queue.add(jsonObjectRequest);




                // The task ends here, before the response; the work is finished by the listeners
                // and onProgressUpdate, and onPostExecute is not overridden.
                return null;
            }
        };

        task.execute(null, null, null);




    }

    //Makes a plus user btn to plus text
    public static void makePlus(){

        // Only switches the label to the 250 text; when the flag is false the label is left as it
        // is.
        if((top50Text!=null)&&(MainActivity.acti!=null))
        if(MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false))
            top50Text.setText("TOP\n-250-");

    }

    //hides new label
    private static void HideNewLabel() {

        Log.e("HIDE LABEL NEWCOMER", "LABEL");
        // Requires onCreateView to have set newLabel before the response arrives.
        newLabel.setVisibility(View.INVISIBLE);

    }

    //shows new label
    private static void ShowNewLabel() {
        Log.e("SHOW LABEL NEWCOMER", "LABEL");
        // Called only from the response handler, with the same precondition on newLabel as
        // HideNewLabel.
        newLabel.setVisibility(View.VISIBLE);
    }
}
