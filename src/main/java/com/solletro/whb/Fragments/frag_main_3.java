/*
 * Shows the favorites tab: a list view fed by frag_main_3_adapter built with the row layout, plus
 * a no-favorites text with its own font, both kept in static fields so other code can reach them
 * once the view exists.
 */
package com.solletro.whb.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solletro.whb.Adapter.frag_main_3_adapter;
import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.R;

public class frag_main_3 extends Fragment {


    /**
     * All three are set in onCreateView and stay null until then, and each new view replaces them.
     */
    public static frag_main_3_adapter adap_3 = null;
    public static ListView frag_main_3_listview = null;
    public static TextView no_favs = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_main_3, container, false);

        no_favs = v.findViewById(R.id.no_favorites);
        no_favs.setTypeface(DesignStore.getTypeFaces(getContext(),"cookie"));

        frag_main_3_listview = v.findViewById(R.id.frag_main_3_listview);
        // Only the context and the row layout are given here, so whatever rows the list shows come
        // from the adapter itself.
        adap_3 = new frag_main_3_adapter(getContext(), R.layout.fragment_main_3_content);

        frag_main_3_listview.setAdapter(adap_3);


        return v;
    }

}
