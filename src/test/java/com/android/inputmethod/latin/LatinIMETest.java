/*
 * Robolectric tests that start LatinIME as the framework would for a focused EditText in an
 * activity. They drive its KeyboardView with synthetic touches at key centres and check the
 * field's text, the key sounds, themed rendering, split and resized layouts, and the palettes that
 * the market preview opens. Each test gets a fresh activity and service through startKeyboardOn.
 * The theme test draws the keyboard view into a bitmap under native graphics and samples colours
 * at computed key positions. The sound manager singleton is cleared before each test and
 * ReplacementServer is stopped after it.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.font.CoolFont;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.palettes.sticker.StickerPalettesView;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import replacementserver.ReplacementServer;

/** J18: the keyboard service from the manifest, typing into an EditText. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatinIMETest {
    private EditText mEditText;
    private LatinIME mIme;
    private View mInputView;

    @Before
    public void startKeyboard() {
        // the sound manager keeps the first context it is given; a test's process outlives its app
        ReflectionHelpers.setStaticField(CustomSoundManager.class, "sCustomSoundManager", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        startKeyboardOn(editText);
    }

    /** As Android starts the keyboard for a focused field. */
    private void startKeyboardOn(EditText editText) {
        mEditText = editText;
        // create() runs only onCreate, and the rest of the input start is done by hand below.
        mIme = Robolectric.buildService(LatinIME.class).create().get();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = editText.getContext().getPackageName();
        ((InputMethod) mIme.onCreateInputMethodInterface())
                .startInput(mEditText.onCreateInputConnection(editorInfo), editorInfo);
        mInputView = mIme.onCreateInputView();
        // the field's window stands in for the keyboard's own window
        ((Activity) editText.getContext()).addContentView(mInputView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called last, once the input view is attached to the activity's window.
        mIme.onStartInputView(editorInfo, false);
    }

    private KeyboardView keyboardView() {
        return (KeyboardView) mInputView.findViewById(R.id.keyboard_view);
    }

    private Keyboard.Key key(int code) {
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            // Matches on the primary code only, and the first key whose codes[0] matches wins.
            if (key.codes[0] == code) {
                return key;
            }
        }
        // Throws so that a missing key fails the test instead of returning null.
        throw new AssertionError("no key " + code);
    }

    private void tap(int code) {
        Keyboard.Key key = key(code);
        // Touches the key's centre; for example, a key at x 100 with width 60 is hit at x 130.
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        keyboardView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and then an up at the same point 50 ms later make a single tap.
        keyboardView().onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void typingAndDeleteChangeTheText() {
        tap('h');
        tap('i');
        // -1 is Keyboard's shift code; one shift tap capitalises only the next letter, giving hiO.
        tap(-1);
        tap('o');
        assertEquals("hiO", mEditText.getText().toString());
        tap(Keyboard.KEYCODE_DELETE);
        assertEquals("hi", mEditText.getText().toString());

        // one delete takes a whole styled letter or emoji (a surrogate pair)
        CoolFont.getInstance().switchToCoolFont("Bold");
        // With the Bold font, each letter is committed as a surrogate pair, so a, shift and c give
        // two pairs.
        tap('a');
        tap(-1);
        tap('c');
        // The font goes back to the default before the check, so later taps are plain.
        CoolFont.getInstance().switchToCoolFont("");
        assertEquals("hi\uD835\uDC1A\uD835\uDC02", mEditText.getText().toString());
        tap(Keyboard.KEYCODE_DELETE);
        // One delete removes both halves of the last pair, not a single char.
        assertEquals("hi\uD835\uDC1A", mEditText.getText().toString());
        // Committed as text, so the two deletes that follow remove it and the bold letter, leaving
        // hi.
        mIme.onTextInput("\uD83D\uDE00");
        tap(Keyboard.KEYCODE_DELETE);
        tap(Keyboard.KEYCODE_DELETE);
        assertEquals("hi", mEditText.getText().toString());
    }

    @Test
    public void keySoundFollowsTheSetting() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clicks");
        folder.mkdirs();
        // Empty files are enough, because the test checks only which path the SoundPool was asked
        // to play.
        for (String name : new String[]{"voice_writer", "voice_delete", "voice_enter", "voice_space"}) {
            new File(folder, name + ".ogg").createNewFile();
        }
        SoundInfo sound = new SoundInfo();
        sound.setId(1001);
        sound.setFilePath(folder.getPath());
        // Stores the folder as sound 1001 and selects it, so key clicks resolve to files in it.
        SoundDbOperator.insert(mIme, sound);
        CustomSoundManager manager = CustomSoundManager.getVoiceManagerInstances(mIme);
        manager.switchSoundById(1001);
        // Reads the manager's private SoundPool so its shadow can report the paths played.
        SoundPool pool = ReflectionHelpers.getField(manager, "mSoundPool");
        String writer = folder.getPath() + "/voice_writer.ogg";

        tap('a');
        assertTrue(shadowOf(pool).wasPathPlayed(writer));

        shadowOf(pool).clearPlayed();
        // Turning the keypress sound setting off must silence the next tap.
        Settings.writeKeypressSoundEnabled(PreferenceManager.getDefaultSharedPreferences(mIme), false);
        tap('a');
        assertFalse(shadowOf(pool).wasPathPlayed(writer));
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void switchingTheThemeChangesTheBackgroundAndKeys() throws Exception {
        ReplacementServer.start(); // builds the theme packages
        // The currently selected theme id is kept so the test can switch back to it at the end.
        int slate = ThemeDbOperator.querySelectedTheme(mIme).getId();
        int before = backgroundColor();
        // The stock rendering is kept for comparison at the end.
        Bitmap stock = render();
        KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();

        switcher.switchThemeById(downloaded("desert", 2001));
        assertEquals(2001, ThemeDbOperator.querySelectedTheme(mIme).getId());
        assertNotEquals(before, backgroundColor());
        Bitmap keys = render();
        // The expected colours are exact ARGB values sampled above each label, while shows() looks
        // for the label colour anywhere on the key.
        assertEquals(0xFFD8BC7A, pixel(keys, 'q'));
        assertTrue(shows(keys, 'q', 0xFF202020));
        assertEquals(0xFFA8894A, pixel(keys, Keyboard.KEYCODE_DELETE));
        assertTrue(shows(keys, Keyboard.KEYCODE_DELETE, 0xFF4A3410));
        assertEquals(0xFFE2CB92, pixel(keys, ' '));
        // a pressed key shows the pressed image
        Keyboard.Key q = key('q');
        long now = SystemClock.uptimeMillis();
        keyboardView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                q.x + q.width / 2f, q.y + q.height / 2f, 0));
        // Sampled while the key is still held down; the up event only follows after.
        assertEquals(0xFFEAD9B0, pixel(render(), 'q'));
        keyboardView().onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                q.x + q.width / 2f, q.y + q.height / 2f, 0));

        switcher.switchThemeById(downloaded("forest", 2002));
        keys = render();
        // The second theme's colours fully replace the first's.
        assertEquals(0xFF3F7F37, pixel(keys, 'q'));
        assertTrue(shows(keys, 'q', 0xFFFFFFFF));
        assertEquals(0xFF1F401B, pixel(keys, Keyboard.KEYCODE_DELETE));
        assertTrue(shows(keys, Keyboard.KEYCODE_DELETE, 0xFFD5EDD1));

        // the built-in theme gives no key images: the keys keep the framework's look
        switcher.switchThemeById(slate);
        keys = render();
        for (int code : new int[]{'q', Keyboard.KEYCODE_DELETE, ' '}) {
            // Each sampled key matches its stock rendering at the sample point.
            assertEquals(pixel(stock, code), pixel(keys, code));
        }
    }

    /** A theme package from the replacement server, stored as the market stores a download. */
    private int downloaded(String name, int id) throws Exception {
        ImeApplication app = ImeApplication.getInstance();
        // Copies the package that ReplacementServer built into the app's skin directory as
        // name.apk.
        File apk = new File(app.mSkinDexPath, name + ".apk");
        Files.copy(new File("target/server/files/theme/" + name + ".apk").toPath(), apk.toPath());
        ThemeInfo theme = new ThemeInfo();
        theme.setId(id);
        theme.setNetId(id);
        theme.setName(name);
        theme.setPackageName("com.zalvilor.theme." + name);
        theme.setFilePath(apk.getPath());
        theme.setPreviewFilePath(new File(app.mSkinDexPath, name + "/preview.png").getPath());
        theme.setInstallType(2);
        // The id is returned so that switchThemeById can select the stored row.
        ThemeDbOperator.insert(mIme, theme);
        return id;
    }

    private int backgroundColor() {
        Bitmap bitmap = ((BitmapDrawable) keyboardView().getBackground()).getBitmap();
        // Samples the centre of the background bitmap, which is enough to tell themes apart.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private Bitmap render() {
        // Drains the main looper first so the theme switch has reached the view.
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardView view = keyboardView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view's own draw paints into an ARGB_8888 bitmap, which holds real pixels under
        // native graphics mode.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A key's colour above its label. */
    private int pixel(Bitmap keys, int code) {
        Keyboard.Key key = key(code);
        // Key coordinates lie inside the padding, hence the offsets; a key at y 0 with height 50
        // is sampled at the top padding plus 10.
        return keys.getPixel(keyboardView().getPaddingLeft() + key.x + key.width / 2,
                keyboardView().getPaddingTop() + key.y + key.height / 5);
    }

    /** Whether the key shows the colour (its label's). */
    private boolean shows(Bitmap keys, int code, int color) {
        Keyboard.Key key = key(code);
        for (int x = key.x; x < key.x + key.width; x++) {
            for (int y = key.y; y < key.y + key.height; y++) {
                int pixel = keys.getPixel(keyboardView().getPaddingLeft() + x, keyboardView().getPaddingTop() + y);
                // A summed channel difference below 24 counts as a match, so anti-aliased label
                // edges still match; alpha is ignored.
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void splitLayoutAndResizedHeightAreUsed() {
        // Before splitting, y sits within the left 55% of the keyboard's width.
        int width = keyboardView().getKeyboard().getMinWidth();
        assertTrue(key('y').x < width * 0.55);
        int height = keyboardView().getKeyboard().getHeight();

        Settings.writeSplitKeyboard(PreferenceManager.getDefaultSharedPreferences(mIme), true);
        KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
        // The split parameters are reset and the current keyboard rebuilt so the stored setting
        // takes effect.
        switcher.resetParamSplitValues();
        switcher.setKeyboard(switcher.getkeyboardId());
        assertTrue(key('y').x > width * 0.55);
        // Records every key's label, x and width for comparison with a fresh start.
        String chosen = keyPlaces();
        // a keyboard started afresh with split stored places its keys as the one chosen
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        startKeyboardOn(field);
        shadowOf(Looper.getMainLooper()).idle();
        // The new view keeps the same width, so key positions can be compared directly.
        assertEquals(width, keyboardView().getWidth());
        assertEquals(chosen, keyPlaces());

        switcher.startKeyBoardResizeView();
        View resize = mInputView.findViewById(R.id.keyboard_resize_view);
        assertEquals(View.VISIBLE, resize.getVisibility());
        long now = SystemClock.uptimeMillis();
        // Dragging from y 300 to y 260 moves the handle up by 40 pixels, which the test expects to
        // make the keyboard taller.
        resize.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        resize.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 260, 0));
        resize.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 260, 0));
        // resize_done hides the resize view, and the height change is then checked.
        mInputView.findViewById(R.id.resize_done).performClick();
        assertEquals(View.GONE, resize.getVisibility());
        assertTrue(keyboardView().getKeyboard().getHeight() > height);
        // The split layout survives the resize.
        assertTrue(key('y').x > width * 0.55);
    }

    private String keyPlaces() {
        StringBuilder places = new StringBuilder();
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            places.append(key.label).append(' ').append(key.x).append(' ').append(key.width).append(", ");
        }
        return places.toString();
    }

    /** J13: the market's preview opens the keyboard on the emoji (type 2) or sticker (type 3) palette. */
    @Test
    public void previewOpensTheKeyboardOnThePalettes() {
        // The palettes stay hidden when the keyboard starts on a plain field.
        assertEquals(View.GONE, mInputView.findViewById(R.id.expression_palettes).getVisibility());
        int[] types = {PreviewKeyboardActivity.EMOJI_NUM, PreviewKeyboardActivity.STICKER_NUM};
        Class<?>[] palettes = {EmojiPalettesView.class, StickerPalettesView.class};
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewKeyboardActivity.class)
                    .putExtra(PreviewKeyboardActivity.THEME_TYPE, types[i]);
            Activity preview = Robolectric.buildActivity(PreviewKeyboardActivity.class, intent).setup().get();
            // The preview activity's field is the one focused, so the keyboard starts in the
            // preview's context with the type passed in the intent.
            startKeyboardOn((EditText) preview.findViewById(R.id.et_review_keyboard));
            assertEquals(View.VISIBLE, mInputView.findViewById(R.id.expression_palettes).getVisibility());
            assertEquals(View.GONE, keyboardView().getVisibility());
            ViewGroup content = (ViewGroup) mInputView.findViewById(R.id.palettes_content_frame);
            // The first child of the content frame is the palette for that type.
            assertTrue(palettes[i].isInstance(content.getChildAt(0)));
        }
    }
}
