/*
 * Screen offered before leaving the app. One button ends the process, and PLUS users also get a
 * button that switches to offline mode. Offline mode needs storage permission and two files saved
 * earlier in a hidden folder named after the app on external storage. When both files exist, the
 * "offline" preference is set and Splashscreen.refresh takes over.
 */
package com.solletro.whb.Fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;
import com.labo.kaji.fragmentanimations.MoveAnimation;

import java.io.File;

import static android.content.Context.MODE_PRIVATE;

public class frag_closeapp extends Fragment {

    public static FragmentManager fr;
    public static String category_;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_closeapp, container, false);

        v.findViewById(R.id.textView32).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // System.exit ends the whole process at once, without finishing activities
                // normally.
                System.exit(0);
            }
        });

        // The offline button is made visible only when the stored plus flag is true; otherwise it
        // keeps the visibility set in the layout.
        if(getContext().getSharedPreferences("plus",MODE_PRIVATE).getBoolean("plus",false) == true)
        v.findViewById(R.id.textView33).setVisibility(View.VISIBLE);

        v.findViewById(R.id.textView33).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissionFile();
            }
        });

        return v;
    }

    /**
     * Works in two steps: without read permission it only requests read and write access and
     * returns, so the user must tap again after granting.
     */
    public void getPermissionFile()
    {
        if (ContextCompat.checkSelfPermission(Splashscreen.acti, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The request goes through Splashscreen.acti, so the answer arrives in that activity's
            // permission callback with request code 232.
            ActivityCompat.requestPermissions( Splashscreen.acti,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    232);

        } else {

            // Load file
            File folder =  new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/.Offline/");

            File offlineIndexList =  new File(folder, "IndexList.desire");

            File offlineContentList =  new File(folder, "ContentList.desire");

            // Both files are required; if either is missing, the offline flag stays untouched and
            // only a toast appears.
            if(offlineIndexList.exists() == true && offlineContentList.exists() == true) {

                // apply writes the flag asynchronously, and refresh is called right away.
                getContext().getSharedPreferences("offline", MODE_PRIVATE).edit().putBoolean("offline", true).apply();

                Splashscreen.refresh();
            }
            else
            {
                Toast.makeText(getContext(), "Keine Offlinedaten verf\u00fcgbar! Gehe hierf\u00fcr wenn du online bist in eine PLUS Mitgliedschaft und aktiviere den Offline Modus.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides toward the right over 200 ms.
        return MoveAnimation.create(MoveAnimation.RIGHT, enter, 200);
    }
}
