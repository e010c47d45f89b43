/*
 * Shows the newcomer list in a vertical RecyclerView, with an ad banner and a plus banner.
 * onCreateView and the reload text start ThreadPoolAndBase.loadNewcomer; the static refresh then
 * fills the list from getNewcomerList through a Top50Adapter in mode 4, loads or hides the ad,
 * reruns frag_main_2.checkForNewcomer(2) and closes the dialog opened by
 * frag_main_2_placeholder.ShowNewcomer. timeOut is the other exit: it closes that dialog and hides
 * the list.
 */
package com.solletro.whb.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.solletro.whb.Adapter.Top50Adapter;
import com.solletro.whb.Adapter.frag_newcomer_adapter;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.labo.kaji.fragmentanimations.MoveAnimation;

public class frag_newcomer extends Fragment {

    /**
     * These static fields are set in onCreateView, which lets refresh and timeOut reach the latest
     * view; refresh does nothing while newComerList is null.
     */
    public static RecyclerView newComerList = null;
    public static frag_newcomer_adapter newComer_adap = null;
    public static AdView mAdView = null;
    public static TextView reload = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        View v = inflater.inflate(R.layout.frag_main_2_newcomer, container, false);

        newComerList = v.findViewById(R.id.newcomer_list);


        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        llm.setItemPrefetchEnabled(true);

        newComerList.setLayoutManager(llm);
        // Declares that item changes do not change the RecyclerView's own size, so it can skip a
        // full layout on each update.
        newComerList.setHasFixedSize(true);
        Log.e("FRAG NEWCOMER", "sd");

        mAdView = v.findViewById(R.id.adView);

        // Read once for the banner's visibility; the click handler reads the preference again, so
        // a later change is seen there.
        final boolean plusActive = (getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false));

        v.findViewById(R.id.plus_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The plus dialog opens only while the "plus" flag is false; otherwise a toast is
                // shown instead.
                if (!getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false)) {
                    // Custom Android Allert Dialog Class
                    final DialogPlus alert = new DialogPlus(getContext());
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    alert.setContentView(R.layout.plus);
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                    wmlp.copyFrom(alert.getWindow().getAttributes());
                    // Both dimensions set to MATCH_PARENT make the dialog fill the screen over the
                    // transparent background.
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    alert.getWindow().setAttributes(wmlp);
                    alert.setCancelable(true);
                    alert.start();


                    alert.show();

                }

                else {
                    Toast.makeText(getContext(), "PLUS schon aktiviert!", Toast.LENGTH_SHORT).show();

                }


            }
        });

        reload = v.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ThreadPoolAndBase.loadNewcomer(getContext());


            }
        });

        // Each new view starts a load, so the list fills through refresh once the data is ready.
        ThreadPoolAndBase.loadNewcomer(getContext());


        // The plus banner stays visible only when plus is off and getLanguage returns "DE".
        if((plusActive)||(!ThreadPoolAndBase.getLanguage().equals(("DE")))) {
            v.findViewById(R.id.plus_banner).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    static Top50Adapter newcomerAdapter = null;

    public static void refresh(){

        Log.e("REFRESH ", "NEWCOMER" + newComerList);

        if(newComerList!=null) {
            // A new adapter is built on each refresh from the current newcomer list, and 4 is the
            // mode passed to Top50Adapter.
            newcomerAdapter = new Top50Adapter(ThreadPoolAndBase.getNewcomerList(), 4);
            Log.e("REFRESH 2 ", "NEWCOMER" + ThreadPoolAndBase.getNewcomerList().size());

            newComerList.setAdapter(newcomerAdapter);


            boolean disabledAddS = FavoriteStore.isAdDisabled();

            if (!disabledAddS) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                // mAdView was set in the same onCreateView as newComerList, so the null check
                // above covers it too.
                mAdView.loadAd(adRequest);
            }
            else {
                mAdView.setVisibility(View.GONE);
            }


            // Also refreshes the overview's data, new label and thumbnail in mode 2, without a
            // dialog or full-screen view.
            frag_main_2.checkForNewcomer(2);

            if((frag_main_2_placeholder.newcomerdia!=null)&&(frag_main_2_placeholder.newcomerdia.isShowing()))
                frag_main_2_placeholder.newcomerdia.dismiss();
        }


    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Each enter and exit slides in from or out to the right over 300 ms.
        return MoveAnimation.create(MoveAnimation.RIGHT, enter, 300);
    }

    public static void timeOut(){

        frag_main_2_placeholder.closeProgressNewcomerDialog();
        // Requires onCreateView to have set newComerList; before that this call throws a
        // NullPointerException.
        newComerList.setVisibility(View.INVISIBLE);

    }

}
