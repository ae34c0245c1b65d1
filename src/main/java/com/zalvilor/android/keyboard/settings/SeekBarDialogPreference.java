/*
 * Edits an integer setting in a dialog with a seek bar, and reads, formats and stores the value
 * through a caller-supplied ValueProxy. setInterface must run before the dialog opens, because
 * showDialog reads the stored value through the proxy. The bar's progress runs from 0 to max minus
 * min and is mapped back to a value, which clipValue clamps and step-aligns before it is shown,
 * fed back or saved. OK saves the clipped value, the default button restores the proxy's default,
 * and cancel leaves the setting as it was.
 */
package com.zalvilor.android.keyboard.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;

public final class SeekBarDialogPreference extends DialogPreference
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * Keeps storage and text formatting out of this class: every read, write and label goes
     * through it.
     */
    public interface ValueProxy {

        String getValueText(int newValue);
        int readValue(String key);
        int readDefaultValue(String key);

        void writeValue(int value, String key);
        void writeDefaultValue(String key);


        void feedbackValue(int value);
    }

    private final int mMaxValue;
    private final int mMinValue;
    private final int mStepValue;

    private ValueProxy mValueProxy;

    private SeekBar mSeekBar;
    private TextView mValueView;
    private String mDisplayName;
    private SettingsDialog mDialog;
    private String mPositive;
    private String mNegative;
    private String mNeutral;

    public SeekBarDialogPreference(
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SeekBarDialogPreference, 0, 0);
        mMaxValue = a.getInt(R.styleable.SeekBarDialogPreference_maxValue, 0);
        mMinValue = a.getInt(R.styleable.SeekBarDialogPreference_minValue, 0);
        mStepValue = a.getInt(R.styleable.SeekBarDialogPreference_stepValue, 0);
        a.recycle();
        mPositive = getContext().getResources().getString(android.R.string.ok);
        mNegative = getContext().getResources().getString(android.R.string.cancel);
        mNeutral = getContext().getResources().getString(R.string.button_default);
    }

    /**
     * Also sets the summary to the stored value's text and caches the title as the dialog heading,
     * so the preference's title must be set before this call.
     */
    public void setInterface(final ValueProxy proxy) {
        mValueProxy = proxy;
        int settingsValue = mValueProxy.readValue(getKey());
        setSummary(mValueProxy.getValueText(settingsValue));
        getTitle();
        mDisplayName = getTitle().toString();
    }

    @Override
    protected void showDialog(final Bundle state) {
        // Built first because it assigns mSeekBar and mValueView, which the next lines use.
        final View contentView = onCreateDialogView();
        final String key = getKey();
        final int savedValue = mValueProxy.readValue(key);
        final int clippedValue = clipValue(savedValue);
        mValueView.setText(mValueProxy.getValueText(savedValue));
        mSeekBar.setProgress(getProgressFromValue(clippedValue));

        // A SettingsDialog is shown instead of the base dialog, and the key is captured once so
        // every button acts on the same setting.
        mDialog = new SettingsDialog(getContext(), contentView, mDisplayName,  mNeutral, mNegative, mPositive) {
            @Override
            public void dialogDismiss() {

            }
        };
        mDialog.setOnDiaLogListener(new SettingsDialog.OnDialogListener() {
            @Override
            public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
                final int newValue = getClippedValueFromProgress(mSeekBar.getProgress());
                setSummary(mValueProxy.getValueText(newValue));
                mValueProxy.writeValue(newValue, key);
            }

            @Override
            public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {
            }

            @Override
            public void dialogNeutralListener(View customView, DialogInterface dialogInterface, int which) {
                // The summary shows the value from readDefaultValue, while storing it is left to
                // writeDefaultValue.
                final int defaultValue = mValueProxy.readDefaultValue(key);
                setSummary(mValueProxy.getValueText(defaultValue));
                mValueProxy.writeDefaultValue(key);
            }
        });
        mDialog.showDialog();

    }

    @Override
    protected View onCreateDialogView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.seek_bar_dialog, null);
        mSeekBar = (SeekBar)view.findViewById(R.id.seek_bar_dialog_bar);
        // Progress is offset by the minimum: with min 10 and max 60 the bar spans 0 to 50, and
        // progress 20 means value 30.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        mValueView = (TextView)view.findViewById(R.id.seek_bar_dialog_value);
        return view;
    }

    private int getProgressFromValue(final int value) {
        return value - mMinValue;
    }

    private int getValueFromProgress(final int progress) {
        return mMinValue + progress;
    }

    /**
     * Clamps into min..max and then, when the step is above 1, rounds down to a multiple of the
     * step: with min 0, max 100 and step 5, 103 becomes 100 and 37 becomes 35.
     */
    private int clipValue(final int value) {
        final int clippedToRange = Math.min(mMaxValue, Math.max(mMinValue, value));
        if (mStepValue <= 1) {
            return clippedToRange;
        }
        return clippedToRange - (clippedToRange % mStepValue);
    }

    private int getClippedValueFromProgress(final int progress) {
        return clipValue(getValueFromProgress(progress));
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        final int clippedValue = getClippedValueFromProgress(progress);
        mValueView.setText(mValueProxy.getValueText(clippedValue));
        // Snap progress set from code to the clipped, step-aligned value.
        if (!fromUser) {
            mSeekBar.setProgress(getProgressFromValue(clippedValue));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Only the value where the drag ends goes to feedbackValue, not each position passed on
        // the way.
        mValueProxy.feedbackValue(getClippedValueFromProgress(seekBar.getProgress()));
    }

    @Override
    public void onActivityDestroy() {
        // The dialog on screen is this SettingsDialog rather than the one DialogPreference
        // manages, so it is closed here before the base cleanup.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onActivityDestroy();
    }
}
