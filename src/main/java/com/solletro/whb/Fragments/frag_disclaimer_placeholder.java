/*
 * Container fragment that switches between the first disclaimer page and the detail page in its
 * child fragment manager. The manager is kept in a static field so that the static show methods,
 * called from those pages, can change the container and the action bar title. onCreateView must
 * run before either show method is called.
 */
package com.solletro.whb.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class frag_disclaimer_placeholder extends Fragment{

    public static FragmentManager fr;
    public static boolean detailsOn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_disclaimer_placeholder, container, false);

        fr = getChildFragmentManager();

        Log.e("ONCREATEVIEW FRAG","DISCLAIMER"+ fr);

        // commitAllowingStateLoss does not throw if state was already saved, at the cost of
        // possibly losing this transaction. A recreated view keeps the page its container holds.
        if (fr.findFragmentById(R.id.disclaimer_container) == null)
        fr.beginTransaction().add(R.id.disclaimer_container,new frag_disclaimer()).commitAllowingStateLoss();

        return v;
    }

    public static void showDetailDisclaimer()
    {
        MainActivity.acti.getSupportActionBar().setTitle("Haftungsausschluss & Rechtliches");

        // add puts the detail page on top of the first page in the same container, without a back
        // stack entry; commit throws if the state has already been saved.
        fr.beginTransaction().add(R.id.disclaimer_container,new frag_disclaimer_detail()).commit();
        detailsOn = true;
    }

    public static void showDisclaimer()
    {
        MainActivity.acti.getSupportActionBar().setTitle("Rechtliches & Infos zur App");

        // replace removes every fragment in the container, both pages, and adds a new first page.
        fr.beginTransaction().replace(R.id.disclaimer_container,new frag_disclaimer()).commit();
        detailsOn = false;
    }
}
