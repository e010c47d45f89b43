/*
 * Container that holds the category overview and swaps in the detail grid of a category.
 * ShowDetails keeps the chosen category in a static field and replaces the overview with
 * frag_category_detail on the back stack, so Back returns to the overview.
 */
package com.solletro.whb.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.R;

public class frag_main_1_placeholder extends Fragment{

    public static FragmentManager fr;
    public static Category_simple category_;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_main_1_placeholder, container, false);

        fr = getChildFragmentManager();

        // The overview goes in only while the container is empty, so a recreated host keeps an open
        // detail. commitAllowingStateLoss avoids an exception after state is saved.
        if (fr.findFragmentById(R.id.frag_main_1_placeholder_container) == null)
        fr.beginTransaction().replace(R.id.frag_main_1_placeholder_container,new frag_main_1()).commitAllowingStateLoss();

        return v;
    }

    /**
     * Needs fr from onCreateView; commitAllowingStateLoss lets the swap run even after state is
     * saved, at the risk of losing it.
     */
    public static void ShowDetails(Category_simple cat)
    {
        category_ = cat;

        fr.beginTransaction().replace(R.id.frag_main_1_placeholder_container,new frag_category_detail()).addToBackStack("SD").commitAllowingStateLoss();
    }
}
