/*
 * Builds a title-less dialog from a custom layout. The Builder stores a title, a message, an
 * optional content view and three button texts with listeners. create() fills the layout, hides
 * the parts that were not set, and wires each button to its listener with the matching
 * DialogInterface constant. The buttons never dismiss the dialog themselves, so a listener that
 * wants the dialog closed must dismiss it.
 */
package com.zalvilor.android.keyboard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;

/**
 * Dialog with a title, a message or a content view, and up to three buttons; a button whose text
 * is null is not shown.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The setters only store values and return the builder for chaining; no view is touched until
     * create().
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private View mContentView;
        private String mPositiveText;
        private String mNegativeText;
        private String mNeutralText;
        /**
         * A listener may be null while its text is set; the button is then shown but a click does
         * nothing.
         */
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mNeutralListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            // This must come before setContentView, because window features can't be requested
            // once content is added; it removes the platform title bar, leaving the layout's own
            // title view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the layout_* attributes on the layout's root are not
            // applied.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
            ((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(mTitle);
            TextView message = (TextView) layout.findViewById(R.id.custom_dialog_message);
            // A null message hides its view, while a null title is still set and leaves the title
            // view empty.
            if (mMessage != null) {
                message.setText(mMessage);
            } else {
                message.setVisibility(View.GONE);
            }
            // addView throws if the view already has a parent, so one content view can go into
            // only one created dialog.
            if (mContentView != null) {
                ((ViewGroup) layout.findViewById(R.id.custom_dialog_content)).addView(mContentView);
            }
            setButton(dialog, (TextView) layout.findViewById(R.id.custom_dialog_positive), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (TextView) layout.findViewById(R.id.custom_dialog_negative), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            setButton(dialog, (TextView) layout.findViewById(R.id.custom_dialog_neutral), mNeutralText,
                    mNeutralListener, DialogInterface.BUTTON_NEUTRAL);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, TextView button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                // A null text hides the button with GONE, so it takes no space in the layout.
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the dialog and a BUTTON_* constant, as the platform
                        // DialogInterface contract expects.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
