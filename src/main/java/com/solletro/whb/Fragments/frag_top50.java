/*
 * Shows a vertical list of the top 50 items with a banner ad and, for non-PLUS German-language
 * users, a PLUS purchase banner that opens a full-screen dialog. Loading starts through
 * ThreadPoolAndBase.loadTop50 on every view creation and on each reload tap. The static refresh
 * fills the list from ThreadPoolAndBase.getTop50List, loads or hides the ad and dismisses
 * frag_main_2_placeholder.top50dia. The list, ad and reload views sit in static fields so refresh
 * can reach them without an instance.
 */
package com.solletro.whb.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.solletro.whb.Adapter.frag_top50_adapter;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.labo.kaji.fragmentanimations.MoveAnimation;

public class frag_top50 extends Fragment {


    public static frag_top50_adapter top50_adap;
    /**
     * Static references set in onCreateView; refresh always works on the widgets of the most
     * recently created view.
     */
    public static RecyclerView top50List;
    public static FragmentManager fr;
    public static TextView reload_50;
    public static AdView mAdView;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_main_2_top50,container,false);

        top50List = v.findViewById(R.id.top50_list);

        boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus",false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        mLayoutManager.setItemPrefetchEnabled(true);
        top50List.setLayoutManager(mLayoutManager);
        // Fixed size tells RecyclerView that adapter changes never resize the list itself, so it
        // can skip a full layout pass.
        top50List.setHasFixedSize(true);
        mAdView = v.findViewById(R.id.adView);
        reload_50 = v.findViewById(R.id.reload_50);

        v.findViewById(R.id.plus_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time rather than reusing the outer value, so a purchase made
                // after the view was built is picked up.
                boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus",false);
                if(plus){
                    Toast.makeText(getContext(),"PLUS schon aktiviert",Toast.LENGTH_SHORT).show();
                }else{
                    final DialogPlus dia = new DialogPlus(getContext());
                    dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The translucent status bar, together with the MATCH_PARENT width and height
                    // set below, makes the dialog cover the whole screen over a transparent
                    // background.
                    dia.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    dia.setContentView(R.layout.plus);

                    Window window = dia.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                    // Copies the window's current attributes first so that only width and height
                    // change.
                    wlp.copyFrom(dia.getWindow().getAttributes());
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dia.getWindow().setAttributes(wlp);
                    dia.setCancelable(true);

                    dia.start();
                    dia.show();
                }

            }
        });

        // The banner is hidden for PLUS users and for every language other than German.
        if(plus || (!ThreadPoolAndBase.getLanguage().equals("DE"))){
            v.findViewById(R.id.plus_banner).setVisibility(View.GONE);
        }

        reload_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("Top 50","CLICK");
                ThreadPoolAndBase.loadTop50(getContext());
            }
        });

        // Starts a load on each view creation; the list stays empty until refresh runs.
        ThreadPoolAndBase.loadTop50(getContext());

        return v;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public static void refresh(){
        // Does nothing unless both the list and the placeholder's dialog exist, so a call made
        // before the view is built is dropped instead of throwing.
        if(top50List != null && frag_main_2_placeholder.top50dia != null) {
            // A new adapter is created on every refresh, replacing whatever list was shown before.
            top50List.setAdapter(new Top50Adapter(ThreadPoolAndBase.getTop50List(),5));
            // Ads are requested only when FavoriteStore does not report them disabled; otherwise
            // the ad view is removed from the layout.
            if (!FavoriteStore.isAdDisabled()) {
                AdRequest adReq = new AdRequest.Builder().build();
                mAdView.loadAd(adReq);
            }else{
                mAdView.setVisibility(View.GONE);
            }
            frag_main_2_placeholder.top50dia.dismiss();
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides the fragment down over 300 ms on enter and exit.
        return MoveAnimation.create(MoveAnimation.DOWN, enter, 300);
    }
}
