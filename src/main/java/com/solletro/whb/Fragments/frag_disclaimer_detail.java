/*
 * Detail page of the legal section, placed over frag_disclaimer in the placeholder's container.
 * Creating its view sets detailsOn. Its back label asks the placeholder to restore the first page,
 * and three labels open fixed web pages through CallURL.
 */
package com.solletro.whb.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletro.whb.R;

public class frag_disclaimer_detail  extends Fragment {

    static FragmentManager fr ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_disclaimer_detail, container, false);

        Log.e("OCW","Frag disclaimer detail");

        TextView zurueck = v.findViewById(R.id.zurueck3);

        // Set here as well as in showDetailDisclaimer, so the flag is true whenever this page is
        // created, including when the system recreates it.
        frag_disclaimer_placeholder.detailsOn = true;

        zurueck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showDisclaimer replaces the container's content, which removes this page
                // together with the page beneath it.
                frag_disclaimer_placeholder.showDisclaimer();
            }
        });

        TextView Impressum = v.findViewById(R.id.HaftungsausschlussImpressum);
        TextView Privacy = v.findViewById(R.id.HaftungsausschlussDatenschutz);
        TextView License = v.findViewById(R.id.HaftungsausschlussLizensen);

        Impressum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallURL("http://site.example/imp/");
            }
        });

        Privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallURL("http://site.example/ds/");
            }
        });
        License.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallURL("http://site.example/lic/");
            }
        });

        return v;
    }

    /**
     * An ACTION_VIEW intent with an http URI is answered by a browser; startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    private void CallURL(String URL){

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URL));
        startActivity(i);
    }
}
