/*
 * Shows an update prompt through a lazily created shared manager. show builds a non-cancelable
 * dialog, displays it and colors its buttons; release dismisses it and drops the shared instance,
 * so the next getInstance makes a fresh one. The positive button hands the app's package name to
 * AppUtils, and in mode 2 the cancel button is hidden so only the positive button remains.
 */
package com.zalvilor.android.keyboard.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.ViewUtils;

public class UpdateDialogManager {

    private static UpdateDialogManager sInstance;
    private AlertDialog mAlertDialog;

    private UpdateDialogManager(){

    }

    public static UpdateDialogManager getInstance(){
        if (sInstance == null){
            sInstance = new UpdateDialogManager();
        }
        return sInstance;
    }

    public void show(final Context context, int updateMode){

        // No dialog is built when ViewUtils reports the context as unattached.
        if (ViewUtils.currentContextIsUnAttach(context)) {
            return;
        }

        mAlertDialog = new Builder().create(context);
        mAlertDialog.show();

        // AlertDialog creates its buttons during show, so they are fetched only afterwards.
        Button cancelButton = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button ensureButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        cancelButton.setTextColor(context.getResources().getColor(R.color.keyboard_update_cancel_color));
        ensureButton.setTextColor(context.getResources().getColor(R.color.keyboard_update_ensure_color));

        // 强制更新时隐藏取消按钮
        if (updateMode == 2){
            cancelButton.setVisibility(View.GONE);
        }

    }

    public void release(){
        // The reference is cleared only when the dialog was showing; the shared instance is
        // dropped either way.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        sInstance = null;
    }

    public static class Builder{

        public AlertDialog create(final Context context){


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.keyboard_update_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Even with an empty listener this button closes the dialog, since AlertDialog
            // dismisses on button clicks.
            builder.setNegativeButton(R.string.keyboard_update_cancel,new  DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(R.string.keyboard_update_ensure,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.visitGoogle(context,context.getPackageName()) ;
                }
            });

            builder.setView(layout);


            AlertDialog dialog = builder.create();
            // The title feature is requested before show, while the window content is not yet set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps are ignored, so only the buttons close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }

}
