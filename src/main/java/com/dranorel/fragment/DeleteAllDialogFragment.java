/*
 * Builds a yes/no confirmation dialog for deleting everything and reports the answer through the
 * instance returned by CallBackAll.getInstance(). Yes passes true to yesDelete and No passes
 * false, then each button closes the dialog.
 */
package com.dranorel.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dranorel.R;
import com.dranorel.util.CallBackAll;

public class DeleteAllDialogFragment extends AlertDialog.Builder {

    /**
     * Taken from CallBackAll.getInstance() when the builder is created, so both buttons report to
     * that same instance.
     */
    private CallBackAll callBack = CallBackAll.getInstance();

    public DeleteAllDialogFragment(Context context) {
        super(context);
        this.setTitle(context.getString(R.string.delete_all));
        this.setMessage(context.getString(R.string.you_want_to_delete_all));
        this.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callBack.yesDelete(true);
                dialogInterface.dismiss();
            }
        });

        this.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callBack.yesDelete(false);
                dialogInterface.dismiss();
            }
        });

        // The back key and taps outside the dialog do not close it, so it is dismissed through one
        // of the two buttons, and each button reports its choice.
        this.setCancelable(false);


    }
}
