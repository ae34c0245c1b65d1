/*
 * Runs the app's start-up end to end in one Robolectric test with native graphics, so screens can
 * be drawn into real bitmaps. It starts the replacement server, calls enableIme(true) and launches
 * the package's launcher activity, waiting until its theme list has items. It then creates the IME
 * service, starts input on an EditText in a plain activity, and places the input view under that
 * field. show() saves each screen as a PNG under target/screens and prints the visible texts and
 * key labels gathered by collectTexts(). The finally block stops the server whatever fails.
 */
package com.zalvilor.android.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.MarketTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import replacementserver.ReplacementServer;

/**
 * The app's start, with Robolectric as its Android host (README: mvn test -Dtest=AppStart). It does the
 * host's part only: the replacement server, the app from its manifest, the user's one-time enabling and
 * choosing of the keyboard, the launcher, then the keyboard for a text field; it saves each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        try {
            MarketTestSupport.enableIme(true);
            Context context = RuntimeEnvironment.getApplication();
            // The package's launch intent starts the market activity with the same intent a
            // launcher would use.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            final Activity market = Robolectric.buildActivity(ColorKeyCenterActivity.class, launcher).setup().get();
            // The theme list fills after setup returns, so the screen is saved only once it has at
            // least one item; otherwise the picture would show an empty list.
            MarketTestSupport.waitFor(() -> {
                ListView list = (ListView) market.findViewById(R.id.lv_theme);
                return list != null && MarketTestSupport.itemCount(list) > 0;
            });
            show(market, "market");

            // A bare activity holding one EditText is the app the keyboard types into.
            Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
            EditText field = new EditText(editor);
            LinearLayout screen = new LinearLayout(editor);
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.addView(field);
            editor.setContentView(screen);
            LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
            EditorInfo editorInfo = new EditorInfo();
            // The EditorInfo carries the editor's package name into startInput and later
            // onStartInputView.
            editorInfo.packageName = editor.getPackageName();
            ((InputMethod) ime.onCreateInputMethodInterface())
                    .startInput(field.onCreateInputConnection(editorInfo), editorInfo);
            // the keyboard's own window gets no token under Robolectric: it shows below the field
            screen.addView(ime.onCreateInputView(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // onStartInputView is called only after the input view is already in the layout under
            // the field.
            ime.onStartInputView(editorInfo, false);
            show(editor, "keyboard");
        } finally {
            ReplacementServer.stop();
        }
    }

    /** Saves a picture of the screen and prints where, with the texts it shows. */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Waits until the decor view is laid out, since Bitmap.createBitmap throws for a width or
        // height of 0.
        MarketTestSupport.waitFor(() -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The absolute path gives a printable location and a non-null parent directory to create.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + name + ": " + file + "\n  texts:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is invisible or gone is skipped together with everything under it, so only
        // shown text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        // A KeyboardView draws its keys itself rather than through child TextViews, so labels are
        // read from its keyboard's keys. A key without a label appends [null].
        if (view instanceof KeyboardView) {
            for (Keyboard.Key key : ((KeyboardView) view).getKeyboard().getKeys()) {
                texts.append(" [").append(key.label).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
