/*
 * A plain Dialog subclass that adds nothing beyond passing the context to Dialog.
 */
package com.solletro.whb.Helper;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class DialogSettings extends Dialog {

    public DialogSettings(@NonNull Context context) {
        super(context);
    }
}
