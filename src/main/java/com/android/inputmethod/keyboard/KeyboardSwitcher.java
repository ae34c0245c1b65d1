/*
 * A single shared instance builds the input view and switches what it shows between the letters
 * keyboard, the expression palettes, the menu and the resize view. init must run first, since
 * onCreateInputView inflates with the LatinIME it stores and loads the layout from the split flag
 * that init reads. The views found at inflation are kept in fields; the show methods use them
 * without null checks, while setKeyboard and updateTheme return early before the view exists.
 * Height changes come back through the ResizeListener callbacks, which save the new scale, reload
 * the settings and rebuild the keyboard at the new height.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.palettes.ExpressionPalettes;
import com.zalvilor.android.keyboard.settingmenu.CommonMenu;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.view.KeyboardResizeView;

/**
 * Owns the input view: the letters keyboard, the palettes, the menu and the resize view.
 */
public final class KeyboardSwitcher implements KeyboardResizeView.ResizeListener {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the fields below
     * stay null until init and onCreateInputView run.
     */
    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private LatinIME mLatinIME;
    private View mInputView;
    private MainKeyboardView mKeyboardView;
    private ExpressionPalettes mExpressionPalettes;
    private CommonMenu mCommonMenu;
    private KeyboardResizeView mResizeView;
    /**
     * Read from the saved split preference in resetParamSplitValues; it picks between the split
     * and the plain qwerty layout in getkeyboardId.
     */
    private boolean mIsSplit;

    private KeyboardSwitcher() {
    }

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    /**
     * Must be called before onCreateInputView, which uses mLatinIME as the inflation context and
     * as the action listener of both the keyboard and the palettes.
     */
    public void init(final LatinIME latinIME) {
        mLatinIME = latinIME;
        resetParamSplitValues();
    }

    public LatinIME getLatinIME() {
        return mLatinIME;
    }

    public EditorInfo getEditorInfo() {
        return mLatinIME.getCurrentInputEditorInfo();
    }

    public CommonMenu getCommonMenu() {
        return mCommonMenu;
    }

    public KeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    public View onCreateInputView() {
        // Inflated with no parent, so the caller attaches the returned view; the wrapper applies
        // the keyboard style to every inflated child.
        mInputView = LayoutInflater.from(new ContextThemeWrapper(mLatinIME, R.style.KeyboardTheme))
                .inflate(R.layout.input_view, null);
        mKeyboardView = (MainKeyboardView) mInputView.findViewById(R.id.keyboard_view);
        // The IME receives key events from the letters keyboard and, through the next calls, from
        // the palettes too.
        mKeyboardView.setOnKeyboardActionListener(mLatinIME);
        mKeyboardView.setPreviewEnabled(false);
        mExpressionPalettes = (ExpressionPalettes) mInputView.findViewById(R.id.expression_palettes);
        mExpressionPalettes.setKeyboardActionListener(mLatinIME);
        mCommonMenu = (CommonMenu) mInputView.findViewById(R.id.common_menu);
        mResizeView = (KeyboardResizeView) mInputView.findViewById(R.id.keyboard_resize_view);
        // The switcher handles the resize callbacks itself, below.
        mResizeView.setResizeListener(this);
        // Uses mIsSplit, so the split preference must already have been read by init; the theme is
        // then drawn over the keys of that layout.
        setKeyboard(getkeyboardId());
        updateTheme();
        return mInputView;
    }

    /** The layout of the letters keyboard as the settings choose it. */
    public int getkeyboardId() {
        return mIsSplit ? R.xml.kbd_qwerty_split : R.xml.kbd_qwerty;
    }

    /** Loads the keyboard layout, its rows sized to the current keyboard height. */
    public void setKeyboard(final int keyboardId) {
        // Also reached from onChangeSize; before onCreateInputView there is no view, so nothing is
        // loaded.
        if (mKeyboardView == null) {
            return;
        }
        final Context context = mLatinIME;
        // A new Keyboard is built on each call so that a changed height scale in the current
        // settings takes effect; the width is always the default keyboard width.
        mKeyboardView.setKeyboard(new Keyboard(context, keyboardId, 0,
                ResourceUtils.getDefaultKeyboardWidth(context.getResources()),
                ResourceUtils.getKeyboardHeight(context.getResources(),
                        Settings.getInstance().getCurrent())));
    }

    /** The split layout can be chosen on every screen. */
    public boolean getIsSplitLayout() {
        return true;
    }

    public void resetParamSplitValues() {
        // Read once per call, so a changed split setting shows only after this runs again and the
        // keyboard is reloaded with setKeyboard(getkeyboardId()).
        mIsSplit = Settings.readSplitKeyboard(
                PreferenceManager.getDefaultSharedPreferences(ImeApplication.getInstance()));
    }

    /**
     * Selects the theme in the database (which saves it as the keyboard theme), loads it and shows
     * it when the keyboard is running.
     */
    public void switchThemeById(final int themeId) {
        final Context context = ImeApplication.getInstance();
        // Order matters: the selection is written first, so init reloads the newly selected theme
        // before updateTheme applies it.
        ThemeDbOperator.setSelected(context, themeId);
        SelfDefineTheme.getInstance().init(context);
        updateTheme();
    }

    private void updateTheme() {
        final SelfDefineTheme theme = SelfDefineTheme.getInstance();
        // Without a view, or with the self-defined theme off, nothing changes, so backgrounds set
        // by an earlier theme stay on the keyboard.
        if (mKeyboardView == null || !theme.mIsSelfEnable) {
            return;
        }
        final Drawable background = theme.getDrawableTheme().getMainKeyboardViewBackground();
        // A null background keeps the view's current one; the key drawables are handed over even
        // when null, which makes MainKeyboardView keep the framework's keys.
        if (background != null) {
            mKeyboardView.setBackground(background);
        }
        mKeyboardView.setKeyTheme(theme.getDrawableTheme().getMainKeyBackground(),
                theme.getDrawableTheme().getFunctionalKeyBackground(),
                theme.getDrawableTheme().getSpaceBarBackground(),
                theme.getColorTheme().getKeyTextColor(), theme.getColorTheme().getKeyFunctionalTextColor());
    }

    public void showLetters() {
        // The palettes are hidden and stopped before the letters are shown again.
        mExpressionPalettes.setVisibility(View.GONE);
        mExpressionPalettes.stopmExpressionPalette();
        mKeyboardView.setVisibility(View.VISIBLE);
    }

    /** Opens the palettes at the tab last used. */
    public void showPalettes() {
        mKeyboardView.setVisibility(View.GONE);
        mExpressionPalettes.setVisibility(View.VISIBLE);
        final SelfDefineTheme theme = SelfDefineTheme.getInstance();
        // The theme's key text colour goes to the palettes only when the self-defined theme is on;
        // otherwise 0 is passed.
        mExpressionPalettes.startPalettes(new KeyVisualAttributes(theme.mIsSelfEnable
                ? theme.getColorTheme().getKeyTextColor() : 0), new KeyboardIconsSet());
        mExpressionPalettes.changeToPalettesByCategoryPageId();
    }

    public void showCommonMenu() {
        mCommonMenu.showCommonMenu();
    }

    public void startKeyBoardResizeView() {
        mResizeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChangeSize(final float value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLatinIME);
        Settings.writeKeyboardHeightScale(prefs, value);
        Settings.getInstance().loadSettings(mLatinIME);
        setKeyboard(getkeyboardId());
    }

    @Override
    public void onResizeDone() {
        // Only hides the resize view; the scale was already saved by every onChangeSize call.
        mResizeView.setVisibility(View.GONE);
    }

    @Override
    public void onResizeDefault() {
    }
}
