/*
 * Inflates the splash screen, installs a bouncing-dots loading drawable and reveals an offline
 * label and a PLUS badge according to the "offline" and "plus" shared preferences. The offline
 * label is kept in a static field so offlineMode can show it from outside the fragment once a view
 * exists.
 */
package com.solletro.whb.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solletro.whb.R;
import com.github.ybq.android.spinkit.style.ThreeBounce;

public class frag_splash extends Fragment {

    /**
     * Public and static so other code can reach the spinner; it always points at the bar of the
     * most recently created view.
     */
    public static ProgressBar progressBar;
    static TextView offline;

    @Override
    public  View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container, @Nullable Bundle b){

        View v = inflater.inflate(R.layout.frag_splashscreen,container,false);
        boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus",false);
        SharedPreferences offline_data = getContext().getSharedPreferences("offline", Context.MODE_PRIVATE);
        offline = v.findViewById(R.id.offline);

        // Any failure while installing the drawable is only logged, so the splash still appears
        // with the bar as inflated.
        try{
            ThreeBounce threeBounce = new ThreeBounce();
            progressBar = v.findViewById(R.id.progressBar4);
            progressBar.setIndeterminateDrawable(threeBounce);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(offline_data.getBoolean("offline",false)){
            offline.setVisibility(View.VISIBLE);
        }

        if(plus) {
            v.findViewById(R.id.pls_Splash).setVisibility(View.VISIBLE);
        }
        return v;
    }

    public static void offlineMode(){
        // Before the first onCreateView the field is null and the call does nothing.
        if(offline != null) {
            offline.setVisibility(View.VISIBLE);
        }
    }
}
