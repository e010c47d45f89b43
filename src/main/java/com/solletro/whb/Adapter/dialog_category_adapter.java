/*
 * Fills a category picker dialog with every category from ThreadPoolAndBase.categories, sorted by
 * ascending sortvalue. Each row's checkbox mirrors and updates FavoriteStore membership by ID. Any
 * toggle marks category_dialog.changed and, when its go button exists, relabels that button with
 * the confirm string.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Helper.category_dialog;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class dialog_category_adapter extends ArrayAdapter<String> {

    /**
     * Copied once when the adapter is created; later changes to the map are not seen.
     */
    ArrayList<Category_simple> cat = new ArrayList<>(ThreadPoolAndBase.categories.values());

    public dialog_category_adapter(Context context, int resource) {
        super(context, resource);
        Collections.sort(cat, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                // Ascending order, e.g. sortvalues 5 and 2 give 3, so 2 comes first.
                return o1.getSortvalue() - o2.getSortvalue();
            }
        });
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated fresh on each call, using parent for layout params without attaching to it.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_category_content, parent, false);


        CheckBox checkBox = view.findViewById(R.id.checkBox);
        // The checked state is set before the listener is attached, so it does not trigger a
        // FavoriteStore write.
        checkBox.setChecked(FavoriteStore.isCatinList(cat.get(position).getID()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                category_dialog.changed = true;
                // go may be null, in which case the label change is skipped.
                if (category_dialog.go != null) {
                    category_dialog.go.setText(MainActivity.context.getString(R.string.confirm));
                }


                if (b) {
                    FavoriteStore.addCategoryToList(cat.get(position).getID());
                } else {
                    FavoriteStore.removeCategoryFromList(cat.get(position).getID());
                }
            }
        });

        TextView name = view.findViewById(R.id.cats_pre_name);

        name.setText("" + cat.get(position).getName());

        return view;
    }

    @Override
    public int getCount() {
        if (cat != null)

            return cat.size();
        else return 0;


    }


}
