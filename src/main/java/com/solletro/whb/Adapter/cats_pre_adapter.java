/*
 * Lists every category from ThreadPoolAndBase.categories in ascending sortvalue order. Each row
 * has a checkbox that adds or removes the category's ID in FavoriteStore. The list is copied and
 * sorted once, when the adapter is built.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class cats_pre_adapter extends ArrayAdapter<String> {
    /**
     * Holds the last checkbox state from any row; all rows share it.
     */
    boolean checked = false;
    ArrayList<Category_simple> cat = new ArrayList<>(ThreadPoolAndBase.categories.values());

    public cats_pre_adapter(Context context, int resource) {
        super(context, resource);
        Collections.sort(cat, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                // Subtraction gives ascending order, e.g. values 3 and 7 give -4, so 3 sorts
                // first.
                return o1.getSortvalue()-o2.getSortvalue() ;
            }
        });
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.pre_list_content, null);
        // Setting an empty listener makes the row clickable but does nothing on tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        AppCompatCheckBox checkBox = view.findViewById(R.id.checkBox);
        // The stored state is applied before the listener is attached, so setting it does not
        // write back to FavoriteStore.
        checkBox.setChecked(FavoriteStore.isCatinList(cat.get(position).getID()));
        checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checked = b;
                if (checked) {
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
        // The count comes from the sorted copy, not from the ArrayAdapter's own items, to which
        // nothing is added here.
        if (cat != null)

            return cat.size();
        else return 0;


    }


}
