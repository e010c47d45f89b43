/*
 * Dialog fragment that lists categories through dialog_category_adapter and has one confirm
 * button. On confirm, if the NSFW setting read at creation is false, category-11 favorites are
 * removed. Then, if the static changed flag is set, the user's categories are rebuilt, all images
 * are reloaded and MainActivity is reloaded; otherwise the dialog simply closes.
 */
package com.solletro.whb.Helper;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solletro.whb.Adapter.dialog_category_adapter;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class category_dialog extends DialogFragment {

    /**
     * Static and reassigned on every onCreateView, so it points at the button of the most recently
     * created view.
     */
    public static TextView go;
    public static boolean changed = false;
    boolean checked = false;

    public category_dialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_category, container, false);

        ListView catList = view.findViewById(R.id.cat_pre_list);
        catList.setAdapter(new dialog_category_adapter(MainActivity.context, R.layout.dialog_category_content));

        // Defaults to true when the setting was never written, so an unset preference keeps
        // category-11 favorites on confirm.
        checked = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("NSFW", true);

        go = view.findViewById(R.id.cat_pre_go);
        go.setTypeface(DesignStore.getTypeFaces(MainActivity.context, "geosans"));
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checked) {
                    //remove NSFW favs (category 11)
                    FavoriteStore.removeCategoryFromList(11);
                }

                if (changed) {
                    ThreadPoolAndBase.createUserCategories();
                    ThreadPoolAndBase.getAllImages(MainActivity.context);
                    MainActivity.reload();
                } else dismiss();
            }
        });

        return view;
    }
}
