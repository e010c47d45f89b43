/*
 * A dialog offering the plus upgrade with three buttons: buy calls MainActivity.buyPlus, not calls
 * DialogPlus.close, and okay only closes. Each button dismisses this dialog after its action.
 */
package com.solletro.whb.Helper;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

public class DialogPlusHelp extends Dialog {

    public DialogPlusHelp(@NonNull Context context) {
        super(context);
    }

    /**
     * The buttons are looked up with findViewById, which returns null until a content view holding
     * these ids exists, so start must run after the dialog has its layout, normally after show().
     */
    public void start(){
        //Buy button
        findViewById(R.id.plus_help_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.buyPlus();
                dismiss();
            }
        });
        //Not
        findViewById(R.id.plus_help_not).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPlus.close();
                dismiss();
            }
        });
        //Ok
        findViewById(R.id.plus_help_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
