/*
 * Last step of the upload flow. Its only button calls MainActivity.removeAdditionalScreen, the
 * same exit the disclaimer's abort button uses, rather than stepping back through the
 * placeholder's child back stack.
 */
package com.solletro.whb.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class frag_upload_final extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload_final, container, false);

        v.findViewById(R.id.frag_upload_final_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.removeAdditionalScreen();
            }
        });

        return v;
    }
}
