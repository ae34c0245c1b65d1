package com.zalvilor.android.keyboard.market.theme;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PreviewEditText extends EditText {
    public PreviewEditText(Context context) {
        super(context);
    }

    public PreviewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Back key goes to the hosting activity before the IME can consume it
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean handled =false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	((Activity) getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
        	// Reporting Back as handled keeps the IME from also consuming it to close itself.
        	handled = true;
        }else
        	handled = super.dispatchKeyEventPreIme(event);
        // Every key except Back takes the usual pre-IME path, so the keyboard still gets it.
        return handled;
    }

}
