/*
 * Wraps CustomDialog to show either a plain message or a caller-supplied content view with up to
 * three buttons. Each call to showDialog builds and shows a fresh dialog and keeps it for a later
 * dismiss. Each button closes the dialog and then, if a listener is set, reports the click along
 * with the content view; any dismissal also calls the abstract dialogDismiss, which subclasses
 * must implement.
 */
package com.zalvilor.android.keyboard.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zalvilor.android.keyboard.view.CustomDialog;

public abstract class SettingsDialog {
    private CustomDialog mCustomDialog;
    private String mDialogTitle;
    private String mDialogMessage;
    private String mPositiveText;
    private String mNegativeText;
    private String mNeutralText;
    private Context mContext;
    private View mDialogView;
    private int mCustomeLayoutId;
    private OnDialogListener mListener;

    /**
     * Content-view form: the message stays null, so showDialog uses the view.
     */
    public SettingsDialog(Context context, View view, String dialogTitle, String neutralText, String negativeText, String positiveText) {
        mContext = context;
        mCustomeLayoutId = mCustomeLayoutId;
        mDialogTitle = dialogTitle;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
        mNeutralText = neutralText;
        mDialogView = view;
    }

    /**
     * Message form: showDialog uses the message, no view is set, and the neutral text stays null.
     */
    public SettingsDialog(Context context, String dialogMessage, String dialogTitle, String positiveText, String negativeText) {
        mContext = context;
        mDialogTitle = dialogTitle;
        mDialogMessage = dialogMessage;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
    }

    public View getDialogView() {
        return mDialogView;
    }

    public void setDialogView(View dialogView) {
        mDialogView = dialogView;
    }

    public void showDialog() {
        CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
        dialog.setTitle(mDialogTitle);
        // Exactly one of message or view goes in, chosen by whether a message was given.
        if (mDialogMessage != null) {
            dialog.setMessage(mDialogMessage);
        } else {
            dialog.setContentView(mDialogView);
        }
        mCustomDialog = dialog.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each button both closes the dialog, which also reaches dialogDismiss through the
                // dismiss listener set below, and reports the click.
                dialogInterface.dismiss();
                if (mListener != null) {
                    mListener.dialogPositiveListener(mDialogView, dialogInterface, i);
                }
            }
        }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (mListener != null) {
                    mListener.dialogNegativeListener(mDialogView, dialogInterface, i);
                }
            }
        }).setNeutralButton(mNeutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (mListener != null) {
                    mListener.dialogNeutralListener(mDialogView, dialogInterface, i);
                }
            }

        }).create();
        mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogDismiss();
            }
        });
        mCustomDialog.show();
    }

    /**
     * Returns this for chaining; the listener is read at click time, so it may be set before or
     * after showDialog.
     */
    public SettingsDialog setOnDiaLogListener(OnDialogListener listener) {
        mListener = listener;
        return this;
    }

    public abstract void dialogDismiss();

    /**
     * Does nothing until showDialog has created a dialog; after that it closes the most recent
     * one.
     */
    public void dismiss() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    public interface OnDialogListener {
        void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which);

        void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which);

        void dialogNeutralListener(View customView, DialogInterface dialogInterface, int which);

    }

}
