/*
 * Collects details for the image being uploaded in two steps behind one button: first a source
 * type from a radio group and a category from a spinner, then a name or link text. Choices are
 * written straight into frag_upload_placeholder's static sourceIsALink and cat fields, which the
 * upload request reads later, while the flags selected, selected_cat and second track progress
 * between taps. On the second step, text longer than four characters is handed to
 * frag_upload_placeholder.ShowDisclaimer and the keyboard is hidden.
 */
package com.solletro.whb.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class frag_upload_details extends Fragment {


    /**
     * second marks that the text step is showing; selected and selected_cat record that the radio
     * group and the spinner each have a real choice.
     */
    boolean second = false,selected = false,selected_cat = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v =  inflater.inflate(R.layout.frag_upload_details,container,false);
        second = false;
        ImageView cover = v.findViewById(R.id.frag_upload_details_cover);
        // Reads the first of frag_upload_placeholder.images, so that list must be filled before
        // this view is created.
        Log.e("ORIGINAL PATH","UPLOAD"+frag_upload_placeholder.images.get(0).path);
        Picasso.with(MainActivity.context).load("file://"+frag_upload_placeholder.images.get(0).path).into(cover);

        final RadioGroup rg = v.findViewById(R.id.frag_upload_details_rg);
        final EditText edit = v.findViewById(R.id.frag_upload_details_edit);
        final TextView thanks = v.findViewById(R.id.frag_upload_details_thanks);
        final TextView next = v.findViewById(R.id.frag_upload_details_button);
        final LinearLayout hider = v.findViewById(R.id.upload_hider);
        edit.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }

        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit.setHintTextColor(Color.WHITE);

        // Categories are copied from the shared map and ordered by ascending sort value; the
        // spinner positions index into this same list.
        final ArrayList<Category_simple> array = new ArrayList<>(ThreadPoolAndBase.categories.values());

        Collections.sort(array, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple category_simple, Category_simple t1) {
                // Subtraction compare; e.g. sort values 3 and 7 give -4, so 3 comes first.
                return category_simple.getSortvalue()-t1.getSortvalue();
            }
        });

        final ArrayList<String> categoryNames = new ArrayList<String>();

        // The prompt takes position 0, which the spinner shows first, so no category counts as
        // chosen until the user picks one.
        categoryNames.add("Wähle eine Kategorie");

        for(int i= 0 ; i < array.size();i++){
            categoryNames.add(array.get(i).getName());
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Stores the checked button's index within the group, e.g. 0 for the first and 1
                // for the second, and marks the source step done.
                frag_upload_placeholder.sourceIsALink =  radioGroup.indexOfChild(v.findViewById(radioGroup.getCheckedRadioButtonId()));
                selected = true;
            }
        });


        final Spinner categorySpinner = v.findViewById(R.id.frag_upload_details_spinner);
        ArrayAdapter<String> category_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, categoryNames);
        category_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(category_adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(categoryNames.get(position) != "Wähle eine Kategorie") {
                    // Any real category sets cat; picking the prompt again clears selected_cat but
                    // leaves the previous cat value in place.
                    selected_cat = true;
                    // position 0 is the placeholder entry, so categories are shifted by one
                    frag_upload_placeholder.cat = array.get(position - 1).getID();

                } else selected_cat = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both choices must exist before either step proceeds; otherwise the same toast is
                // shown.
                if(selected && selected_cat) {
                    // First tap: hides the radio group and the hider layout, shows the text field
                    // and swaps the header and button labels.
                    if (!second) {
                        rg.setVisibility(View.GONE);
                        edit.setVisibility(View.VISIBLE);
                        hider.setVisibility(View.GONE);
                        thanks.setText(getContext().getString(R.string.upload_details_header_2));
                        next.setText(getContext().getString(R.string.sendImage));
                        edit.requestFocus();
                        second = true;
                    } else {
                        if (selected && selected_cat) {

                            // Needs at least five characters; e.g. "abcd" is refused, "abcde"
                            // passes.
                            if(edit.getText().length() > 4) {

                                frag_upload_placeholder.ShowDisclaimer(edit.getText().toString());


                                // The keyboard is closed after the hand-off, since the text step
                                // is finished.
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

                            }else{
                                Toast.makeText(getContext(),"Bitte gebe deinen Name/Link ein!",Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getContext(), "Wähle bitte eine Option aus!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(), "Wähle bitte eine Option aus!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return v;
    }


}
