/*
 * Home list of the user's categories, with an optional horizontal row of new images above it.
 * onCreate keeps the child fragment manager in a static field. onCreateView binds both lists to
 * data held in static fields of ThreadPoolAndBase, so that data must be loaded before the view is
 * created. The discover_all title opens MainActivity's full-screen view number 1.
 */
package com.solletro.whb.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletro.whb.Adapter.FragCategoryAdapter;
import com.solletro.whb.Adapter.NewImageAdapter;
import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class frag_main_1 extends Fragment {

    /**
     * Static so other classes can reach the list; it always refers to the view created last.
     */
    public static RecyclerView frag_main_1_listview;
    static FragmentManager fr;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fr = getChildFragmentManager();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only logs the main list on each resume; nothing is reloaded here.
        Log.e("ON RESUME","RES"+ ThreadPoolAndBase.getMainList(getContext()));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_main_1, container, false);

        frag_main_1_listview = v.findViewById(R.id.frag_main_1_listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Prefetch lets the layout manager prepare rows just before they scroll into view.
        layoutManager.setItemPrefetchEnabled(true);

        frag_main_1_listview.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // which saves a full layout pass.
        frag_main_1_listview.setHasFixedSize(true);

        frag_main_1_listview.setAdapter(new FragCategoryAdapter(ThreadPoolAndBase.user_categories));

        // The toolbar holding the new-images row is removed when there are no new images.
        if(ThreadPoolAndBase.newImages == null || ThreadPoolAndBase.newImages.size() == 0)
        {
            v.findViewById(R.id.toolbar).setVisibility(View.GONE);

            Log.e("SD","SSS");

        }
        else
        {
            // It is also removed on API 21 and below, so the horizontal row appears only from API
            // 22 on.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            {
                // Hide new Images
                v.findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
            else {

                LinearLayoutManager horizontal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                RecyclerView new_recycler = v.findViewById(R.id.new_recycler);
                new_recycler.setLayoutManager(horizontal);
                new_recycler.setAdapter(new NewImageAdapter(ThreadPoolAndBase.newImages));
            }
        }

        TextView title = v.findViewById(R.id.discover_all);

        title.setTypeface(DesignStore.getTypeFaces(getContext(),"geosans"));

        // Uniform auto-sizing scales the title text to fit its bounds.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(title, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFullScreen(1);
            }
        });

        return v;
    }
}
