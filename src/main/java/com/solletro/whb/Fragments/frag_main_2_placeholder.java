/*
 * Hosts the Discover tab as a child-fragment container whose content is swapped between the
 * overview (frag_main_2), the top list and the newcomer list. The child FragmentManager and the
 * progress dialogs are static, so the overview tiles and the list fragments can call the Show
 * methods and close the dialogs without a reference to this fragment; the dialogs opened here are
 * left open for the shown list to dismiss.
 */
package com.solletro.whb.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class frag_main_2_placeholder extends Fragment {

    /**
     * Null until onCreateView has run; every Show method except ShowUnseen dereferences it, so
     * none of them may run before the host view exists.
     */
    public static FragmentManager fr = null;
    /**
     * Opened by ShowNewcomer and closed by closeProgressNewcomerDialog or frag_newcomer.refresh.
     */
    public static ProgressDialog newcomerdia = null;
    public static ProgressDialog top50dia = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_main_2_placeholder, container, false);

        fr = getChildFragmentManager();
        // The overview goes in without a back-stack entry, and only while the container is empty, so
        // a recreated host keeps its page. The Show methods add one, so Back returns here.
        if (fr.findFragmentById(R.id.frag_main_2_placeholder_container) == null)
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_main_2()).commitAllowingStateLoss();


        return v;
    }


    public static void closeProgressNewcomerDialog(){

        // Checking isShowing keeps a second close, such as from both refresh and timeOut, from
        // dismissing the dialog twice.
        if((newcomerdia!=null)&&(newcomerdia.isShowing()))
            newcomerdia.dismiss();

    }

    public static void ShowGeneral(){

        // Unlike the first overview placed in onCreateView, this one goes onto the back stack, so
        // Back leaves it for the previous page.
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_main_2()).addToBackStack("SG").commitAllowingStateLoss();

    }

    public static void ShowTop50(){

        //progressdialog
        top50dia = new ProgressDialog(MainActivity.acti);
        top50dia.setTitle("Loading...");
        top50dia.show();




        // The dialog opened above is left open here; closing it is up to the shown fragment.
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_top50()).addToBackStack("TOp50").commitAllowingStateLoss();

    }

    public static void ShowNewcomer(){


        //progressdialog
        newcomerdia = new ProgressDialog(MainActivity.acti);
        newcomerdia.setTitle("Loading...");
        newcomerdia.show();


        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_newcomer()).addToBackStack("NWC").commitAllowingStateLoss();

    }

    public static void ShowUnseen(){

        // No fragment is swapped in here, so the container keeps the overview.
        ThreadPoolAndBase.loadUnseen();

    }

}
