/*
 * First page of the legal and info section, shown inside the container of
 * frag_disclaimer_placeholder. Its three taps open the detail page through the placeholder's
 * static method, close the section through MainActivity, or hand a prepared email to an app the
 * user chooses.
 */
package com.solletro.whb.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class frag_disclaimer extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_disclaimer, container, false);

        TextView legalDetails = v.findViewById(R.id.disclaimer_detail);
        legalDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the placeholder having stored its static fragment manager in its own
                // onCreateView.
                frag_disclaimer_placeholder.showDetailDisclaimer();
            }
        });

        TextView zurueck = v.findViewById(R.id.zurueck2);

        zurueck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.removeAdditionalScreen();
            }
        });

        TextView Kontaktieren = v.findViewById(R.id.KontaktiereUns);

        Kontaktieren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps; the subject and
                // a greeting are prefilled.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@apps.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Wallpaper f\u00fcr Whatsapp");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hallo, ");
                // createChooser asks the user which app to use every time.
                startActivity(Intent.createChooser(emailIntent, "Email-App..."));
            }
        });

        return v;
    }
}
