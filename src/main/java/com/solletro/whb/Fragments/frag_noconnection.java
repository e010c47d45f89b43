/*
 * Shows the screen used when the app cannot connect, offering a retry, a help mode that turns the
 * main button into a support-mail launcher, and, for German-language users, an offline entry. The
 * help toggle swaps the three text views and the main button's listener between two states tracked
 * by the static helpOn flag, which is flipped together with each setHelp or setBack call. The
 * offline entry needs the "plus" preference; with it, getPermissionFile checks storage permission
 * and, if both offline list files exist, sets the "offline" preference and calls
 * Splashscreen.refresh. Retry also goes through Splashscreen.refresh.
 */
package com.solletro.whb.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;
import com.labo.kaji.fragmentanimations.MoveAnimation;

import java.io.File;

public class frag_noconnection extends Fragment {

    /**
     * Assigned in onCreateView; setHelp and setBack rewrite their texts, so those may only run
     * after the view has been created.
     */
    TextView again,text,low_text;
    public static FragmentManager fr;
    public static String category_;
    /**
     * Static, so every instance shares it; onCreateView resets it to false so each new view starts
     * in the connection-check state.
     */
    static boolean helpOn = false;

    @Override
    public  View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container, @Nullable Bundle b){

        View v = inflater.inflate(R.layout.frag_noconnection,container,false);

        text = v.findViewById(R.id.nc_3);
        low_text = v.findViewById(R.id.nc_4);
        again = v.findViewById(R.id.try_again);
        LinearLayout help = v.findViewById(R.id.nc_1);
        helpOn = false;
        // Read once per view creation and captured by the listener below, so a purchase made while
        // this view is open is not seen until the view is rebuilt.
        boolean plus = getContext().getSharedPreferences("plus",Context.MODE_PRIVATE).getBoolean("plus",false);

        final String lang = ThreadPoolAndBase.getLanguage();
        // Only German-language users see the offline entry; the listener is still attached below,
        // but a GONE view receives no clicks.
        if(!lang.equals("DE")){
            v.findViewById(R.id.offl).setVisibility(View.GONE);
        }
        v.findViewById(R.id.offl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!plus){
                    Toast.makeText(getContext(),"Du benötigt die PLUS Version, um die App auch offline zu verwenden!",Toast.LENGTH_SHORT).show();
                }else{
                    getPermissionFile();
                }
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap alternates the state: the first shows help and the mail button, the
                // next restores the retry texts and listener.
                if(helpOn){
                    setBack();
                    helpOn = false;
                }else{
                    setHelp();
                    helpOn = true;
                }
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Splashscreen.refresh();
            }
        });
        return v;
    }

    /**
     * Without READ_EXTERNAL_STORAGE it only requests read and write access with request code 232;
     * this call does not go on to the file check after asking.
     */
    public void getPermissionFile() {
        if (ContextCompat.checkSelfPermission(Splashscreen.acti,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Splashscreen.acti,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},232);
        }else{
            File sdCard = Environment.getExternalStorageDirectory();
            // Both offline files are looked up in the hidden .Offline folder inside a directory
            // named after the app on external storage.
            File dir = new File(sdCard, getString(R.string.app_name)+"/.Offline/");

            File f_index = new File(dir,"IndexList.desire");
            File f_content = new File(dir,"ContentList.desire");

            // Offline mode is switched on only when both files exist; one missing file counts as
            // no offline data.
            if(f_index.exists() && f_content.exists()){
                getContext().getSharedPreferences("offline",Context.MODE_PRIVATE).edit().putBoolean("offline",true).apply();
                Splashscreen.refresh();
            }else{
                Toast.makeText(getContext(),"Keine Offlinedaten verfügbar! Gehe hierfür wenn du online bist in eine PLUS Mitgliedschaft und aktiviere den Offline Modus.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the retry listener, so while help is shown the button opens a mail chooser instead
     * of refreshing; setBack puts the refresh listener back.
     */
    private void setHelp(){
        again.setText(getContext().getString(R.string.mail));

        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with subject
                // and body prefilled.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@apps.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Problem mit 'Hintergründe für Whatsapp'");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hallo, mir ist Folgendes aufgefallen:");
                startActivity(Intent.createChooser(emailIntent, "Email-App..."));
            }
        });
        text.setText(Splashscreen.acti.getString(R.string.help_text));
        low_text.setText(Splashscreen.acti.getString(R.string.abort));

    }
    /**
     * Restores the texts and retry listener set up in onCreateView, keeping the button's behaviour
     * in step with helpOn.
     */
    private void setBack(){
        again.setText(Splashscreen.acti.getString(R.string.try_again));
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Splashscreen.refresh();
            }
        });
        text.setText(Splashscreen.acti.getString(R.string.check_connection));
        low_text.setText(Splashscreen.acti.getString(R.string.help));

    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides the fragment in or out from the left over 200 ms for both enter and exit.
        return MoveAnimation.create(MoveAnimation.LEFT, enter, 200);
    }
}
