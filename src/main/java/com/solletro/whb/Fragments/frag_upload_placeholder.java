/*
 * Hosts the upload steps in one container and switches between them through static methods, so any
 * step can move the flow on without a reference to this fragment. onCreateView stores its child
 * FragmentManager in the static fr and shows frag_upload first. ShowDetails, ShowDisclaimer and
 * ShowFinal each replace the container and push a back-stack entry. The static images and quelle
 * fields carry data from one step to the next. Each Show method needs onCreateView to have run,
 * since fr is null until then.
 */
package com.solletro.whb.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.darsh.multipleimageselect.models.Image;
import com.solletro.whb.R;

import java.util.ArrayList;

public class frag_upload_placeholder extends Fragment {

    public static int sourceIsALink = 0;
    static String quelle = "";

    public static FragmentManager fr;

    static ArrayList<Image> images;

    public static int cat = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload_placeholder, container, false);

        // fr is overwritten on every onCreateView, so the static Show methods act on the child
        // manager of the most recently created placeholder view.
        fr = getChildFragmentManager();
        // The first step is not added to the back stack, so Back from a later step returns here
        // and not past it. A recreated host keeps the step its container holds.
        if (fr.findFragmentById(R.id.frag_upload_placeholder_container) == null)
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload()).commitAllowingStateLoss();


        return v;
    }

    public static void ShowDetails(ArrayList<Image> images){
        frag_upload_placeholder.images = images;
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload_details()).addToBackStack("SdG").commitAllowingStateLoss();
    }

    public static void ShowFinal(){
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload_final()).addToBackStack("SdddddddG").commitAllowingStateLoss();
    }

    public static void ShowDisclaimer(String quelle) {
        frag_upload_placeholder.quelle = quelle;
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload_disclaimer()).addToBackStack("SsddG").commitAllowingStateLoss();
    }
}
