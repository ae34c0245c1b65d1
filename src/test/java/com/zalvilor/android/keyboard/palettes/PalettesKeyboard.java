package com.zalvilor.android.keyboard.palettes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.zalvilor.android.keyboard.R;

import org.robolectric.Robolectric;

/** Test aid: the keyboard service started for an EditText, as Android starts it for a focused field. */
public class PalettesKeyboard {
    public final EditText editText;
    public final LatinIME ime;
    public final View inputView;

    public PalettesKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(editText);
        activity.setContentView(screen);
        ime = Robolectric.buildService(LatinIME.class).create().get();
        EditorInfo editorInfo = new EditorInfo();
        InputMethod inputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        inputMethod.startInput(editText.onCreateInputConnection(editorInfo), editorInfo);
        editorInfo.packageName = activity.getPackageName();
        inputView = ime.onCreateInputView();
        // attached below the field: the input method window gets no token here, and pagers fill
        // their pages only when attached
        screen.addView(inputView);
        ime.onStartInputView(editorInfo, false);
    }

    /** The emoji key of the letters keyboard. */
    public View openPalettes() {
        ime.onCodeInput(LatinIME.CODE_EMOJI, -1, -1, false);
        layout();
        return shown();
    }

    /** Taps the bottom bar's tab of a PalettesCategory id. */
    public View tab(int categoryId) {
        ((ViewGroup) inputView.findViewById(R.id.palettes_action_bar)).getChildAt(categoryId).performClick();
        layout();
        return shown();
    }

    public View shown() {
        return ((ViewGroup) inputView.findViewById(R.id.palettes_content_frame)).getChildAt(0);
    }

    /** Taps a palette's top tab and returns the page shown for it. */
    public View page(View palette, int tabLayoutId, int position) {
        TabLayout tabs = (TabLayout) palette.findViewById(tabLayoutId);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        layout();
        return palette.findViewWithTag(position);
    }

    public String text() {
        return editText.getText().toString();
    }

    public void layout() {
        int width = ime.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4 * width, View.MeasureSpec.AT_MOST));
            inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        }
    }
}
