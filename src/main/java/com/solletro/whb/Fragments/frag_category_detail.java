/*
 * Shows the images of one category in a grid, together with a sort chooser and a banner ad.
 * onCreateView builds the localized sort labels, creates the grid adapter and restores the saved
 * sort index from the "sort" preferences, which also picks the label shown in sort_change. Tapping
 * that label opens showDialog. Choosing popularity or trend without the "plus" flag opens the PLUS
 * promotion, while any other choice is saved and passed to the adapter through changeSort. Grid,
 * adapter and ad view are static, so refresh and loadAdCat act on the view created last.
 */
package com.solletro.whb.Fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.TextView;

import com.solletro.whb.Adapter.frag_category_detail_adap;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.labo.kaji.fragmentanimations.MoveAnimation;

import java.text.ParseException;

import static android.content.Context.MODE_PRIVATE;

public class frag_category_detail extends Fragment{

    /**
     * Static so refresh and changeSort can reach the grid from elsewhere; null until the first
     * onCreateView.
     */
    public static GridView grid;
    public static com.solletro.whb.Adapter.frag_category_detail_adap adap;
    /**
     * Five sort labels whose index is the sort mode that is stored in preferences and handed to
     * the adapter, from 0 for popularity up to 4 for random.
     */
    CharSequence items[] = null;

    public static AdView mAdView;

    TextView sort_change;
    /**
     * Overwritten from preferences in onCreateView before any dialog can open.
     */
    int sortMode = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Any language value other than DE gives the English labels.
        if(ThreadPoolAndBase.getLanguage().equals("DE")) {
            items = new CharSequence[]{"Nach Beliebtheit","Nach Trends","Neueste zuerst", "\u00c4lteste zuerst", "Zuf\u00e4llig"};
        }
        else
        {
            items = new CharSequence[]{"By Popularity","By Trend","By Newest", "By Oldest", "Sort Random"};
        }

            View v = inflater.inflate(R.layout.frag_main_1_detail, container, false);
            grid = v.findViewById(R.id.frag_main_1_detail_grid);

            // If the constructor throws ParseException, only the trace is printed and the static
            // adap keeps its previous value, which is null on first use.
            try {
                adap = new frag_category_detail_adap(MainActivity.context, R.layout.frag_main_1_detail_content);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            grid.setAdapter(adap);

            mAdView = v.findViewById(R.id.adView);

             sort_change = v.findViewById(R.id.sort_change);

            // Defaults to 2 (newest first) when nothing has been saved; the value indexes items,
            // so it must lie between 0 and 4.
            sortMode = getContext().getSharedPreferences("sort",MODE_PRIVATE).getInt("sortmode",2);

            sort_change.setText(items[sortMode]);
            sort_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                showDialog();
                }
            });

            // Hide ads if premium is active

            if(FavoriteStore.isAdDisabled() == true || ThreadPoolAndBase.isPLUSActivated(getContext()) == true || ThreadPoolAndBase.isPLUSAppsActivated(getContext()) == true || ThreadPoolAndBase.isPLUSManualActivated(getContext()) == true)
            {
                // Any one of the four checks is enough to remove the banner from the layout.
                mAdView.setVisibility(View.GONE);
            }


        return v;
    }

    /**
     * The chooser preselects the current sortMode, and every branch of its click handler dismisses
     * it.
     */
    private void showDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setSingleChoiceItems(items, sortMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Read on every click, so a PLUS purchase made while the fragment lives counts at
                // the next choice.
                boolean pluse = getContext().getSharedPreferences("plus",MODE_PRIVATE).getBoolean("plus",false);

                // The sort_change text below is taken from items, which keeps the labels of the
                // device language.
                if(ThreadPoolAndBase.getLanguage().equals("DE"))
                items = new CharSequence[]{"Nach Beliebtheit","Nach Trends","Neueste zuerst", "\u00c4lteste zuerst", "Zuf\u00e4llig"};

                // Indices 0 and 1 are popularity and trend; without PLUS they leave sortMode, the
                // label and the stored preference unchanged.
                if((i == 0 || i == 1) && pluse == false)
                {
                    if(getContext().getSharedPreferences("plus",MODE_PRIVATE).getBoolean("plus",false) == true)
                    {
                            return;
                    }

                    // Full-screen PLUS dialog: no title, a transparent background and a
                    // MATCH_PARENT window so the plus layout covers the screen; start is called
                    // before show.
                    DialogPlus dialog = new DialogPlus(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    dialog.setContentView(R.layout.plus);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                    wmlp.copyFrom(dialog.getWindow().getAttributes());
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

                    dialog.getWindow().setAttributes(wmlp);

                    dialog.setCancelable(true);

                    dialog.start();
                    dialog.show();

                    // A second, plain alert explaining the restriction opens over the PLUS dialog.
                    // Its OK button is colored in the show listener because getButton returns the
                    // button only once the dialog is displayed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // Add the buttons
                    builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.dismiss();
                        }
                    });

                    builder.setTitle("Nur mit PLUS m\u00f6glich!");
                    builder.setMessage("Um Bilder nach \u201eBeliebt\u201c oder \u201eTrend\u201c sortieren zu k\u00f6nnen, ist es notwendig auf PLUS umzustellen. Mit PLUS hast noch einige zus\u00e4tzliche Vorteile!");

                    final AlertDialog dialog2 = builder.create();
                    dialog2.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        }
                    });

                    dialog2.show();



                    dialogInterface.dismiss();


                }
                else {
                    // The new mode is stored with apply, which writes asynchronously, and only
                    // then is the adapter re-sorted.
                    sortMode = i;

                    sort_change.setText(items[i]);

                    SharedPreferences.Editor ed = getContext().getSharedPreferences("sort",MODE_PRIVATE).edit();
                    ed.putInt("sortmode",i);
                    ed.apply();

                    changeSort(sortMode);
                    dialogInterface.dismiss();
                }
            }
        });

        AlertDialog dialog = b.create();
        dialog.show();
    }

    /**
     * The ad loads on every start, not only the first, after the delay set in loadAdCat.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadAdCat();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides in and out to the left over 200 ms.
        return MoveAnimation.create(MoveAnimation.LEFT, enter, 200);
    }

    /**
     * Does nothing until both grid and adapter exist; invalidateViews redraws the visible cells in
     * the new order.
     */
    public void changeSort(int sortMode)
    {
        if(grid != null && adap != null)
        {
            adap.changeSort(sortMode);
            grid.invalidateViews();
        }
    }

    /**
     * Builds a fresh adapter from the current data, but only after onCreateView has run once. A
     * ParseException from the constructor reaches the caller and leaves the old adapter in place.
     */
    public static void refresh() throws ParseException {
        if(grid != null && adap != null) {
            adap = new frag_category_detail_adap(MainActivity.context, R.layout.frag_main_1_detail_content);
            grid.setAdapter(adap);
            grid.invalidateViews();
        }
    }

    /**
     * The Handler binds to the looper of the calling thread, such as the main thread when called
     * from onStart. After 700 ms the ad loads unless the view is missing or FavoriteStore reports
     * ads as disabled.
     */
    public static void loadAdCat()
    {
        // Load Ad if ad not disabled
        Handler waitOnUI = new Handler();
        waitOnUI.postDelayed(new Runnable(){

            @Override
            public void run() {
                if(mAdView != null && FavoriteStore.isAdDisabled() == false)
                {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                }
            }

        },700);}

}
