/*
 * Shows the disclaimer step of the upload flow. Next bumps a per-device upload counter, passes the
 * image held in frag_upload's static field to frag_upload.encodeImagetoString, then asks
 * frag_upload_placeholder to swap in the final step. The abort button leaves through
 * MainActivity.removeAdditionalScreen instead.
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

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class frag_upload_disclaimer extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload_disclaimer, container, false);
        v.findViewById(R.id.frag_upload_disclaimer_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // upload reads getActivity(), so it is called before ShowFinal queues the
                // replacement of this fragment.
                upload();
                frag_upload_placeholder.ShowFinal();
            }
        });

        v.findViewById(R.id.frag_upload_details_button_abort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.removeAdditionalScreen();
            }
        });

        return v;
    }

    private void upload(){
        //Verwaltungs Counter
        SharedPreferences prefs = getActivity().getSharedPreferences("Uploads", Context.MODE_PRIVATE);
        // Read-modify-write of daily_upload in the private Uploads preferences: a missing key
        // reads as 0, so the first upload stores 1. apply() writes in the background.
        int toWrite = prefs.getInt("daily_upload", 0);
        toWrite = toWrite + 1;
        prefs.edit().putInt("daily_upload", toWrite).apply();
        frag_upload.encodeImagetoString(frag_upload.image);

    }
}
